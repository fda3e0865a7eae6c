package com.talbeza.android.nfbookreader;

import android.view.View;

/**
 * 【External use】
 *
 * Link Area View Controller
 */
public interface LinkAreaHighlightViewProvider {

    /**
     * Get views that highlights link areas
     * @param linkHighlightArea individual link area
     * @return View object for link area highlighting
     */
    View getLinkAreaHighlightView(LinkHighlightArea linkHighlightArea);

    /**
     * Start animation for link area highlighting
     * @param linkHighlightAreas link highlight area
     */
    void startAnimation(LinkHighlightArea[] linkHighlightAreas);

    /**
     * Stop animation for link area highlighting
     * @param linkAreaHighlights link highlight area
     */
    void stopAnimation(LinkHighlightArea[] linkAreaHighlights);
}
