/*
 * Pinch-zoom handler for the build activity's view: each scale step multiplies the camera zoom by
 * the gesture's scale factor and then redraws the view.
 */
package de.pelrozo.xconstruction;

import android.view.ScaleGestureDetector;

final class BuildScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final BuildAct activity;
	 
    BuildScaleListener(BuildAct paramBuildAct)
    {
        this.activity = paramBuildAct;
    }

    public final boolean onScale(ScaleGestureDetector detector)
    {
        // Zoom compounds multiplicatively, e.g. a zoom of 2.0 with a factor of 1.1 becomes 2.2.
        this.activity.buildView.getCamera().setZoom(
            this.activity.buildView.getCamera().getZoom() * detector.getScaleFactor());
        this.activity.buildView.invalidate();
        // Returning true makes the detector treat this factor as used, so the next factor is
        // measured from the current span.
        return true;
    }

    public final boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning true lets the detector go on delivering scale events for this gesture.
        return true;
    }

    public final void onScaleEnd(ScaleGestureDetector detector)
    {
        super.onScaleEnd(detector);
    }

}
