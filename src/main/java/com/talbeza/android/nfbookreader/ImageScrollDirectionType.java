package com.talbeza.android.nfbookreader;

/**
 * 【Internal use】ImageScrollDirectionType
 * Scroll direction for image book
 */
public enum ImageScrollDirectionType{
    /**
     * Horizontal scroll
     */
    HORIZONTAL,
    /**
     * Vertical scroll
     */
    VERTICAL,
    /**
     * No scroll
     */
    NOT_SCROLL,
}
