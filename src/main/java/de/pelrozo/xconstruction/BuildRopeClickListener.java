/*
 * Click handler that passes its build activity to the static BuildAct.selectRopeMode on every tap.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildRopeClickListener implements View.OnClickListener {
	final BuildAct activity;

	BuildRopeClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectRopeMode(activity);
	}
}
