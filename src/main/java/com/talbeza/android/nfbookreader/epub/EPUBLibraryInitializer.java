package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nflifebrowser.webkit.WebViewCore;

/** EPUB ライブラリ フォルダの設定を扱う。 */
public final class EPUBLibraryInitializer {
    /**
     * Static-only class; it is never instantiated.
     */
    private EPUBLibraryInitializer() {
        // 利用不可
    }

    /** Returns the alternate location for EPUB library directory. */
    public static String getAlternateLibraryDirectory() {
        // The path is held by WebViewCore; this class stores nothing itself and only delegates.
        return WebViewCore.getAlternateLibraryDirectoryPath();
    }

    /**
     * Sets the alternate location of EPUB library directory on the device.
     */
    public static void setAlternateLibraryDirectory(String alternateLibraryPath) {
        WebViewCore.setAlternateLibraryDirectoryPath(alternateLibraryPath);
    }
}
