/*
 * Button handler that calls the level editor activity's redo on every click, without using the
 * clicked view.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorRedoClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorRedoClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.redo();
    }
}
