/*
 * Handles a pick in the difficulty choice dialog: the picked index becomes the activity's
 * difficulty, the difficulty view is refreshed, and the dialog is then cancelled.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class CrossConstructDifficultyChoiceListener implements DialogInterface.OnClickListener {
    final CrossConstruct activity;

    CrossConstructDifficultyChoiceListener(CrossConstruct paramCrossConstruct)
    {
        this.activity = paramCrossConstruct;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // paramInt is the position of the chosen item, passed on unchanged.
        this.activity.setDifficulty(paramInt);
        this.activity.updateDifficultyView();
        paramDialogInterface.cancel();
    }
}
