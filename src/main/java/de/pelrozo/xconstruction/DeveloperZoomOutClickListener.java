/*
 * Button handler that forwards each tap to the developer activity's zoomOut, ignoring the clicked
 * view.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperZoomOutClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperZoomOutClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    /**
     * Zooms the developer view out.
     */
    public final void onClick(View paramView)
    {
        this.activity.zoomOut();
    }
}
