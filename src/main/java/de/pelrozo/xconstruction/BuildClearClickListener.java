package de.pelrozo.xconstruction;

import android.view.View;

final class BuildClearClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildClearClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectConcreteMode(activity);
	}
}
