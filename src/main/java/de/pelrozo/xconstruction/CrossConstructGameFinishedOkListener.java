package de.pelrozo.xconstruction;

import android.view.View;

/**
 * OK button of the game-finished dialog. Each focus change of the dialog attaches a new instance.
 */
final class CrossConstructGameFinishedOkListener implements View.OnClickListener {
    final CrossConstructGameFinishedDialog dialog;

    CrossConstructGameFinishedOkListener(CrossConstructGameFinishedDialog paramCrossConstructSecondDialog)
    {
        this.dialog = paramCrossConstructSecondDialog;
    }

    /**
     * Cancels rather than dismisses, so any cancel listener on the game-finished dialog runs too.
     */
    public final void onClick(View paramView)
    {
        this.dialog.cancel();
    }
}
