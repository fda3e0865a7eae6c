/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.CacheManager of the maker's own browser
 * engine: only the cache entry that CacheLoader loads from.
 */
package com.talbeza.android.nflifebrowser.webkit;

import java.io.InputStream;

public final class CacheManager {
    private CacheManager() {
    }

    public static class CacheResult {
        public int httpStatusCode;
        public long contentLength;
        public String mimeType;
        public String encoding;
        public String location;
        public String expiresString;
        public String contentdisposition;
        public String crossDomain;
        public InputStream inStream;
    }
}
