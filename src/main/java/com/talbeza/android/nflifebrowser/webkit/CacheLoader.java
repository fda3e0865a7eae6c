/*
 * Replays a cached response through a StreamLoader. Headers are rebuilt from the CacheResult
 * fields, and the cached input stream and length are handed over along with the stored HTTP
 * status.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.net.http.Headers;
import android.text.TextUtils;

/**
 * An EventHandler for loading data from the cache.
 */
public class CacheLoader extends StreamLoader {

	public CacheManager.CacheResult mCacheResult;

	/**
	 * Constructor for CacheLoader.
	 * @param loadListener LoadListener to post results to.
	 * @param result The CacheResult to load.
	 */
	public CacheLoader(LoadListener loadListener, CacheManager.CacheResult result) {
		super(loadListener);
		mCacheResult = result;
	}

	@Override
	public void buildHeaders(Headers headers) {
		// The Content-Type value is the MIME type, with the encoding appended after a semicolon
		// when there is one; "text/html" and "utf-8" give "text/html;utf-8".
		StringBuilder lengthString = new StringBuilder(mCacheResult.mimeType);
		if (!TextUtils.isEmpty(mCacheResult.encoding)) {
			lengthString.append(';');
			lengthString.append(mCacheResult.encoding);
		}
		headers.setContentType(lengthString.toString());

		// Null or empty fields are skipped, so only headers with stored values are set.
		if (!TextUtils.isEmpty(mCacheResult.location)) {
			headers.setLocation(mCacheResult.location);
		}
		if (!TextUtils.isEmpty(mCacheResult.expiresString)) {
			headers.setExpires(mCacheResult.expiresString);
		}
		if (!TextUtils.isEmpty(mCacheResult.contentdisposition)) {
			headers.setContentDisposition(mCacheResult.contentdisposition);
		}
		if (!TextUtils.isEmpty(mCacheResult.crossDomain)) {
			headers.setXPermittedCrossDomainPolicies(mCacheResult.crossDomain);
		}
	}

	@Override
	public boolean setupStreamAndSendStatus() {
		mDataStream = mCacheResult.inStream;
		mContentLength = mCacheResult.contentLength;
		// The stored status code is always reported with the reason "OK", whatever the code is.
		mLoadListener.status(1, 1, mCacheResult.httpStatusCode, "OK");
		return true;
	}
}
