/*
 * Button handler that asks the simulation activity to submit the score on each click, ignoring the
 * clicked view.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class SimulationSubmitClickListener implements View.OnClickListener {
    final SimulationAct activity;

    SimulationSubmitClickListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    public final void onClick(View view)
    {
        activity.submitScore();
    }
}
