package de.pelrozo.xconstruction;

import android.view.View;

final class BuildUnitClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildUnitClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.undo(activity);
	}

}
