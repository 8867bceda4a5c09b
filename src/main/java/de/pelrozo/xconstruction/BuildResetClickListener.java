package de.pelrozo.xconstruction;

import android.view.View;

final class BuildResetClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildResetClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.zoomOut(activity);
	}

}
