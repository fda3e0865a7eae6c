/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.StreamLoader of the maker's own browser
 * engine: loads a response from a stream; subclasses give the stream, its length and headers.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.net.http.Headers;

import java.io.InputStream;

public abstract class StreamLoader {
    protected final LoadListener mLoadListener;
    protected InputStream mDataStream;
    protected long mContentLength;

    protected StreamLoader(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    /** Opens the stream and reports the status; false if there is nothing to load. */
    public abstract boolean setupStreamAndSendStatus();

    public abstract void buildHeaders(Headers headers);
}
