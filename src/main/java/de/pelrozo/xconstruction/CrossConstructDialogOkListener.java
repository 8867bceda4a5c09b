package de.pelrozo.xconstruction;

import android.view.View;

final class CrossConstructDialogOkListener implements View.OnClickListener {
    final CrossConstructDialog dialog;

    CrossConstructDialogOkListener(CrossConstructDialog paramCrossConstructDialog)
    {
        this.dialog = paramCrossConstructDialog;
    }

    /**
     * Cancels rather than dismisses, so any cancel listener also runs.
     */
    public final void onClick(View paramView)
    {
        this.dialog.cancel();
    }
}
