/*
 * Click handler that hands its build activity to the static BuildAct.selectConcreteMode each time
 * the bound view is tapped.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildConcreteClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildConcreteClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectConcreteMode(activity);
	}
}
