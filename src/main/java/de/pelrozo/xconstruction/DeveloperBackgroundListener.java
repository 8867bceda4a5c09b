/*
 * Choice-dialog handler that looks up the picked position in the same choices array the dialog was
 * built from and sets that entry as the developer activity's background.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperBackgroundListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final String[] choices;

    DeveloperBackgroundListener(DeveloperAct paramDeveloperAct, String[] choices) {
        this.activity = paramDeveloperAct;
        this.choices = choices;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // The dialog is dismissed before the background changes; an index outside choices would
        // throw at the lookup.
        paramDialogInterface.dismiss();
        this.activity.setBackground(choices[paramInt]);
    }
}
