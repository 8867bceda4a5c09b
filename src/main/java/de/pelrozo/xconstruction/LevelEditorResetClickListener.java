/*
 * Button handler that calls the level editor activity's reset on every click; the view argument is
 * ignored.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class LevelEditorResetClickListener implements View.OnClickListener {
    final LevelEditorAct activity;

	LevelEditorResetClickListener(LevelEditorAct paramLevelEditorAct)
	{
		this.activity = paramLevelEditorAct;
	}
	
    public final void onClick(View paramView)
    {
      this.activity.reset();
    }
}
