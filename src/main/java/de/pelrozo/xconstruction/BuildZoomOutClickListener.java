/*
 * Click handler that calls the static BuildAct.zoomOut with its stored build activity on every
 * tap.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildZoomOutClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildZoomOutClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.zoomOut(activity);
	}

}
