/*
 * Click handler that starts the simulation through the static BuildAct.startSimulation, passing
 * the activity it was built with.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildRunSimulationClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildRunSimulationClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.startSimulation(activity);
	}

}
