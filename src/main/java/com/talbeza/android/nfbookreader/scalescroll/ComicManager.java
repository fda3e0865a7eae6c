package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.PointF;

/**
 * Holds the state shared by the comic components: the top-left of the visible area in the
 * scroll space at scale 1.
 */
public final class ComicManager {
    private static final ComicManager sInstance = new ComicManager();

    private final PointF mScrollOffset = new PointF();

    private ComicManager() {
    }

    public static ComicManager getInstance() {
        return sInstance;
    }

    /**
     * Both coordinates change together under the instance lock. They are in scroll-space pixels at
     * scale 1.
     */
    public synchronized void setScrollOffset(float left, float top) {
        mScrollOffset.set(left, top);
    }
}
