package de.pelrozo.xconstruction;

import android.view.View;

final class BuildActButtonListener implements View.OnClickListener {
    final BuildAct activity;

	BuildActButtonListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectRailMode(activity);
	}
}
