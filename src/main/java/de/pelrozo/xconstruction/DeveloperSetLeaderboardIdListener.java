/*
 * Ignores which dialog button fired: any click copies the field's current text onto the developer
 * activity's level.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;
import android.widget.EditText;

final class DeveloperSetLeaderboardIdListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final EditText input;

    DeveloperSetLeaderboardIdListener(DeveloperAct paramDeveloperAct, EditText input)
    {
        this.activity = paramDeveloperAct;
        this.input = input;
    }

    /**
     * The typed text becomes the level's leaderboard id.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Unlike the number listeners, nothing is parsed here, so any text, empty included, is
        // accepted as it stands.
        this.activity.level.setLeaderboardId(input.getText().toString());
    }
}
