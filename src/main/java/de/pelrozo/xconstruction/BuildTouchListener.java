/*
 * Forwards every touch on the bound view, with its activity, to the static BuildAct.handleTouch,
 * whose result tells Android whether the touch was consumed.
 */
package de.pelrozo.xconstruction;

import android.view.MotionEvent;
import android.view.View;

final class BuildTouchListener implements View.OnTouchListener {
    final BuildAct activity;

	BuildTouchListener(BuildAct paramBuildAct)
	{
		this.activity = paramBuildAct;
	}
	
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      return BuildAct.handleTouch(this.activity, paramMotionEvent);
    }
    
}
