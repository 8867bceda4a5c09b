package de.pelrozo.xconstruction;

import android.view.View;

final class DeveloperCClickListener implements View.OnClickListener {
    final DeveloperAct activity;

    DeveloperCClickListener(DeveloperAct paramDeveloperAct)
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
