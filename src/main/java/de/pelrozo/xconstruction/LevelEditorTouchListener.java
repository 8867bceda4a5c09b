/*
 * Passes each touch on the bound view to the level editor activity's handleTouch, whose return
 * value tells Android whether the touch was consumed.
 */
package de.pelrozo.xconstruction;

import android.view.MotionEvent;
import android.view.View;

final class LevelEditorTouchListener implements View.OnTouchListener {
    final LevelEditorAct activity;

    LevelEditorTouchListener(LevelEditorAct act)
    {
        this.activity = act;
    }

    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      return this.activity.handleTouch(paramMotionEvent);
    }

}
