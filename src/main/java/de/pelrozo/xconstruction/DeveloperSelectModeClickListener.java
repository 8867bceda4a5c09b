/*
 * Click handler for the developer activity: any click, whatever view is passed in, calls its
 * enterSelectMode on the activity stored at construction.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperSelectModeClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperSelectModeClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    /**
     * Switches the developer screen to select mode.
     */
    public final void onClick(View paramView)
    {
        this.activity.enterSelectMode();
    }
}
