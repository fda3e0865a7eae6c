package com.talbeza.android.nfbookreader.rendering;

/**
 * Result of drawing a page: the quality it was drawn in.
 */
public class DrawResult {
    /**
     * Final, so a result cannot change after it is returned.
     */
    public final ImageQuality imageQuality;

    public DrawResult(ImageQuality imageQuality) {
        this.imageQuality = imageQuality;
    }
}
