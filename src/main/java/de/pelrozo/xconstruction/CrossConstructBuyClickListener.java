package de.pelrozo.xconstruction;

import android.view.View;

/**
 * Buy button listener; it holds the activity only to call openMarket.
 */
final class CrossConstructBuyClickListener implements View.OnClickListener {
    final CrossConstruct activity;

    CrossConstructBuyClickListener(CrossConstruct paramCrossConstruct)
    {
        this.activity = paramCrossConstruct;
    }

    /**
     * Forwards the buy button press to the store page.
     */
    public final void onClick(View paramView)
    {
        this.activity.openMarket();
    }
}
