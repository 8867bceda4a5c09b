package de.pelrozo.xconstruction;

import android.view.View;

final class CrossConstructShowDialogListener implements View.OnClickListener {
    final CrossConstruct activity;

    CrossConstructShowDialogListener(CrossConstruct paramCrossConstruct)
    {
        this.activity = paramCrossConstruct;
    }

    public final void onClick(View paramView)
    {
        // The difficulty dialog's id is handed to the activity's managed-dialog mechanism.
        this.activity.showDialog(CrossConstruct.dialogDifficulty);
    }
}
