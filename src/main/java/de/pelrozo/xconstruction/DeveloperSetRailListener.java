/*
 * Ignores which dialog button fired: any click parses the field's text as a decimal int into the
 * developer activity's level.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;
import android.widget.EditText;

final class DeveloperSetRailListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final EditText input;

    DeveloperSetRailListener(DeveloperAct paramDeveloperAct, EditText input)
    {
        this.activity = paramDeveloperAct;
        this.input = input;
    }

    /**
     * The typed number becomes the level's rail budget.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Empty or non-numeric text makes parseInt throw NumberFormatException before the setter
        // runs.
        this.activity.level.setAvailableRail(Integer.parseInt(input.getText().toString()));
    }
}
