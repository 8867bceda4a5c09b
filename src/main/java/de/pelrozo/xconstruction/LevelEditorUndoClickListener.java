/*
 * Button handler that calls the level editor activity's undo on every click; the clicked view is
 * not used.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorUndoClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorUndoClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.undo();
    }
}
