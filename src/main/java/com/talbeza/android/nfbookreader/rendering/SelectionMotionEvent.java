package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A touch event during text selection, in unscaled sheet coordinates, with whether it hit the
 * start or the end handle.
 */
public class SelectionMotionEvent extends RelocatedMotionEvent {
    /**
     * Both are false when the touch hit neither handle.
     */
    public final boolean onStartHandle;
    public final boolean onEndHandle;

    public SelectionMotionEvent(MotionEvent motionEvent, PointF sheetPosition, boolean onStartHandle, boolean onEndHandle) {
        super(motionEvent, sheetPosition);
        this.onStartHandle = onStartHandle;
        this.onEndHandle = onEndHandle;
    }
}
