/*
 * Any click, whichever view it comes from, zooms the developer activity in through its zoomIn,
 * using the activity stored at construction.
 */
package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperZoomInClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperZoomInClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    /**
     * Zooms the developer view in.
     */
    public final void onClick(View paramView)
    {
        this.activity.zoomIn();
    }
}
