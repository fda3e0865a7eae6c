package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;

/**
 * The scroll and fling computation of the comic scroller (the framework's).
 */
public class Scroller extends android.widget.Scroller {
    /**
     * This adds nothing to the framework scroller; every call behaves as the framework's.
     */
    public Scroller(Context context) {
        super(context);
    }
}
