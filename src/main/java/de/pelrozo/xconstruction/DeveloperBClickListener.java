package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperBClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperBClickListener(DeveloperAct paramDeveloperAct)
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
