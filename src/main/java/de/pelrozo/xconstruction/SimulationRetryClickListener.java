/*
 * Retry button handler: stops the current simulation, then starts a new one on the same activity.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class SimulationRetryClickListener implements View.OnClickListener {
    final SimulationAct activity;

    SimulationRetryClickListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    public final void onClick(View view)
    {
        activity.stopSimulation();
        activity.startSimulation();
    }
}
