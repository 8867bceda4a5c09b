/*
 * Each click, from whichever view, opens the developer activity's entity picker through
 * showEntityPicker; the activity is set once at construction.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperAddEntityClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperAddEntityClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    public final void onClick(View paramView)
    {
        this.activity.showEntityPicker();
    }
}
