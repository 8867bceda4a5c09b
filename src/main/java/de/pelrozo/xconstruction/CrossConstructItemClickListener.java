/*
 * List item handler that opens the level at the tapped position; the row view and row id are
 * ignored, so the position alone is used as the level index.
 */
package de.pelrozo.xconstruction;

import android.view.View;
import android.widget.AdapterView;

final class CrossConstructItemClickListener implements AdapterView.OnItemClickListener {
    final CrossConstruct activity;

    CrossConstructItemClickListener(CrossConstruct paramCrossConstruct)
    {
        this.activity = paramCrossConstruct;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        this.activity.openLevel(paramInt);
    }
}
