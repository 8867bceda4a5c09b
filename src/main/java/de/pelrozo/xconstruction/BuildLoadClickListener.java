package de.pelrozo.xconstruction;

import android.view.View;

final class BuildLoadClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildLoadClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.zoomIn(activity);
	}

}
