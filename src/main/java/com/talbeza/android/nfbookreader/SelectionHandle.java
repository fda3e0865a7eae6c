package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * Base Interface of a selection handle
 */
public interface SelectionHandle {
    /**
     * Perform a hitTest using the input coordinates.
     *
     * @param point Point to be hitTest
     * @param param Variables required for drawing
     * @return Returns true if the point hits the handle, else false
     */
    public boolean hitTest(PointF point, SelectionHandleParameters param );

    /**
     * Draw the item to be displayed.
     *
     * @param canvas Canvas to be drawn
     * @param param Variables required for drawing
     */
    public void draw(Canvas canvas, SelectionHandleParameters param );
}
