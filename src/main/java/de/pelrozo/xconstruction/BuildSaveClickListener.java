package de.pelrozo.xconstruction;

import android.view.View;

final class BuildSaveClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildSaveClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectDeleteMode(activity);
	}

}
