/*
 * Click handler that calls the static BuildAct.selectRailMode with its stored build activity
 * whenever tapped.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildRailClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildRailClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectRailMode(activity);
	}
}
