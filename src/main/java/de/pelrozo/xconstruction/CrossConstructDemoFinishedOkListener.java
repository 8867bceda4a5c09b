/*
 * OK-button handler that cancels the dialog it was built for; cancelling also fires any cancel
 * listener set on that dialog.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class CrossConstructDemoFinishedOkListener implements View.OnClickListener {
    final CrossConstructDemoFinishedDialog dialog;

    CrossConstructDemoFinishedOkListener(CrossConstructDemoFinishedDialog paramCrossConstructDialog)
    {
        this.dialog = paramCrossConstructDialog;
    }

    public final void onClick(View paramView)
    {
        this.dialog.cancel();
    }
}
