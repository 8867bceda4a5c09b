/*
 * Click handler that switches the build activity into girder mode through the static
 * BuildAct.selectGirderMode on each tap.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class BuildGirderClickListener implements View.OnClickListener {
    final BuildAct activity;

	BuildGirderClickListener(BuildAct act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		BuildAct.selectGirderMode(activity);
	}
}
