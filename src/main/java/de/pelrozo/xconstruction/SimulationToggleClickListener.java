/*
 * Button handler that calls the simulation activity's toggle on every click; the clicked view is
 * not used.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class SimulationToggleClickListener implements View.OnClickListener {
    final SimulationAct activity;

    SimulationToggleClickListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    public final void onClick(View paramView)
    {
        this.activity.toggle();
    }
}
