/*
 * Sends each click to BuildAct.zoomIn for the activity given at construction; the clicked view is
 * ignored.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildZoomInClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildZoomInClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.zoomIn(activity);
	}

}
