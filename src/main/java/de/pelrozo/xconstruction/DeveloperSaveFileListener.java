package de.pelrozo.xconstruction;

import android.content.DialogInterface;
import android.widget.EditText;

final class DeveloperSaveFileListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final EditText input;

    DeveloperSaveFileListener(DeveloperAct paramDeveloperAct, EditText input)
    {
        this.activity = paramDeveloperAct;
        this.input = input;
    }

    /**
     * Saves the level under the typed name, and a PNG screenshot of it beside it.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        String fileName = input.getText().toString();
        this.activity.saveLevel(fileName);
        // The name is used as typed; "bridge" is saved as the level "bridge" with the screenshot
        // "bridge.png" in the save-game directory.
        this.activity.saveScreenshot(Filesystem.getSaveGameDir() + fileName + ".png");
    }
}
