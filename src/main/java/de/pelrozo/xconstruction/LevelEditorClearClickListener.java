/*
 * Button handler that calls the level editor activity's clear on every click, ignoring the clicked
 * view.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorClearClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorClearClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.clear();
    }
}
