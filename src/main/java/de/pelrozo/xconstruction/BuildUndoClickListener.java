/*
 * Click handler that passes its build activity to the static BuildAct.undo on each tap.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildUndoClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildUndoClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.undo(activity);
	}

}
