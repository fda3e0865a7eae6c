package com.talbeza.android.nfbookreader;

import java.util.EventListener;

/**
 * Interface to notify when OutOfMemoryError occurs.
 */

public interface OutOfMemoryErrorHandler extends EventListener {
    /**
     * The error is passed as an argument, so the handler can log or inspect it.
     */
    public void onOutOfMemoryError(OutOfMemoryError error);
}
