package de.pelrozo.xconstruction;

import android.view.View;

final class BuildRedoClickListener implements View.OnClickListener {
	final BuildAct activity;

	BuildRedoClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectRopeMode(activity);
	}
}
