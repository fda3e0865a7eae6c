package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A touch event with its position moved to unscaled sheet coordinates.
 */
public class RelocatedMotionEvent {
    public final MotionEvent motionEvent;
    /**
     * The point to use to find what was touched on the sheet.
     */
    public final PointF sheetPosition;

    public RelocatedMotionEvent(MotionEvent motionEvent, PointF sheetPosition) {
        this.motionEvent = motionEvent;
        this.sheetPosition = sheetPosition;
    }
}
