/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.LoadListener of the maker's own browser
 * engine: receives the status of a load.
 */
package com.talbeza.android.nflifebrowser.webkit;

public interface LoadListener {
    void status(int majorVersion, int minorVersion, int code, String reasonPhrase);
}
