/*
 * Button handler that calls the level editor activity's save on every click, ignoring the view
 * argument.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorSaveClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorSaveClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.save();
    }
}
