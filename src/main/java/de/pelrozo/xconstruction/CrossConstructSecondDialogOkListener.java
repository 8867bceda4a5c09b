package de.pelrozo.xconstruction;

import android.view.View;

final class CrossConstructSecondDialogOkListener implements View.OnClickListener {
    final CrossConstructSecondDialog dialog;

    CrossConstructSecondDialogOkListener(CrossConstructSecondDialog paramCrossConstructSecondDialog)
    {
        this.dialog = paramCrossConstructSecondDialog;
    }

    /**
     * Cancels rather than dismisses, so any cancel listener on the second dialog runs too.
     */
    public final void onClick(View paramView)
    {
        this.dialog.cancel();
    }
}
