package de.pelrozo.xconstruction;

import android.view.MotionEvent;
import android.view.View;

final class DeveloperTouchListener implements View.OnTouchListener {
    final DeveloperAct activity;

    DeveloperTouchListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    /**
     * The developer screen's return value decides whether this touch event counts as consumed.
     */
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
        // A false return leaves the event to the view's own touch handling. On ACTION_DOWN it also
        // stops the rest of that gesture from reaching this listener.
        return this.activity.handleTouch(paramMotionEvent);
    }
}
