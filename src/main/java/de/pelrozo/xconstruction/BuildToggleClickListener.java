package de.pelrozo.xconstruction;

import android.view.View;

final class BuildToggleClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildToggleClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.startSimulation(activity);
	}

}
