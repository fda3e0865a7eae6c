/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.WebViewCore of the maker's own browser
 * engine: it keeps the alternate directory of the engine's native library, which the
 * android.webkit.WebView based stand-in does not need.
 */
package com.talbeza.android.nflifebrowser.webkit;

public final class WebViewCore {
    private static String sAlternateLibraryDirectoryPath;

    private WebViewCore() {
    }

    public static synchronized String getAlternateLibraryDirectoryPath() {
        return sAlternateLibraryDirectoryPath;
    }

    public static synchronized void setAlternateLibraryDirectoryPath(String path) {
        sAlternateLibraryDirectoryPath = path;
    }
}
