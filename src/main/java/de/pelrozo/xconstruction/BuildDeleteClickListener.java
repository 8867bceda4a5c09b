/*
 * Click handler that passes its build activity to the static BuildAct.selectDeleteMode on every
 * tap, ignoring the view argument.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildDeleteClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildDeleteClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectDeleteMode(activity);
	}

}
