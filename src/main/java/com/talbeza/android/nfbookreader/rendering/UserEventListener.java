package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;

import java.util.EventListener;

/**
 * Receives the taps on the content (links, highlights, plain taps).
 */
public interface UserEventListener extends EventListener {
    /**
     * Receives each confirmed single tap on the book content.
     */
    void onSingleTapConfirmed(BookContentMotionEvent event);
}
