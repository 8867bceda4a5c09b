/*
 * Cancel button handler: sets result code 0, the value of Activity.RESULT_CANCELED, then finishes
 * the simulation activity so its caller receives that code.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class SimulationCancelClickListener implements View.OnClickListener {
    final SimulationAct activity;

    SimulationCancelClickListener(SimulationAct paramSimulationActivity)
    {
        this.activity = paramSimulationActivity;
    }

    public final void onClick(View paramView)
    {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
