/*
 * Load-file dialog handler: dismisses the dialog, loads the level file at the picked position,
 * then records that name as the current level file.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperLoadFileListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final String[] choices;

    DeveloperLoadFileListener(DeveloperAct paramDeveloperAct, String[] choices) {
        this.activity = paramDeveloperAct;
        this.choices = choices;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
        this.activity.loadLevel(choices[paramInt]);
        // Set only after loadLevel returns, so if loading throws the previous file name stays.
        this.activity.levelFileName = choices[paramInt];
    }
}
