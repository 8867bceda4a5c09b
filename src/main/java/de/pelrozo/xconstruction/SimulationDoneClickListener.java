/*
 * Done button handler that reports the simulation's outcome to the caller, notifies Version, and
 * closes the activity.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class SimulationDoneClickListener implements View.OnClickListener {
    final SimulationAct activity;

    SimulationDoneClickListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    public final void onClick(View paramView)
    {
        int i;
        SimulationAct simAct = this.activity;
        // finished true gives -1 (Activity.RESULT_OK); false gives 0 (RESULT_CANCELED).
        if (simAct.finished) {
            i = -1;
        } else  {
            i = 0;
        }
        simAct.setResult(i);
        Version.onLeaveSimulation();
        this.activity.finish();
    }
}
