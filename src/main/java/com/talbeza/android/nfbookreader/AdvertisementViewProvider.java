package com.talbeza.android.nfbookreader;

import android.view.View;

/**
 * 【External use】
 *
 * Advertisement View Controller
 */
public interface AdvertisementViewProvider {
    /**
     * Get advertisement views by ID
     * @param id    AD ID
     * @param width AD width
     * @param height AD height
     * @return AD view
     */
    View getAdvertisementView(String id, int width, int height);


}
