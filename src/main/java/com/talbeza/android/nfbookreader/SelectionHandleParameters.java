package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

/**
 * Values a {@link SelectionHandle} needs to draw itself and to be hit: the rectangle of the
 * character it is attached to.
 */
public class SelectionHandleParameters {
    public RectF mCharPos;

    public SelectionHandleParameters(RectF charPos) {
        mCharPos = charPos;
    }

    /**
     * Returns the stored rectangle itself, so changing it changes what the handle uses.
     */
    public RectF getCharacterPosition() {
        return mCharPos;
    }
}
