/*
 * Button handler that calls the level editor activity's load on every click; the clicked view is
 * not used.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorLoadClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorLoadClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.load();
    }
}
