/*
 * Holds decoded bitmaps, each wrapped with its Size2D in BitmapData, in two string-keyed LruCaches
 * limited by entry count, and recycles any bitmap that leaves a cache. Either add method first
 * removes the key from the second cache, which recycles the bitmap stored there. trim() lowers the
 * first cache's limit by one per call down to a floor.
 */
package com.talbeza.android.nfbookreader.commic;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.Size2D;

/// <summary>
/// 画像のキャッシュクラス
/// </summary>
public class BitmapCache {

    /**
     * The default LruCache sizeOf counts each entry as 1, so the size passed here is a maximum
     * number of entries.
     */
    private static class BitmapLruCache extends LruCache<String, BitmapData> {
        public BitmapLruCache(int size) {
            super(size);
        }
        @Override
        public void entryRemoved(boolean evicted, String key, BitmapData oldValue,
                BitmapData newValue) {
            Log.d("entryRemoved()");
            // Runs on eviction, explicit remove and replacement by put; the isRecycled check makes
            // a second removal of the same bitmap harmless.
            if (!oldValue.mBitmap.isRecycled()) {
                oldValue.mBitmap.recycle();
                Log.d("recycle() done");
            }
        }
    }

    /**
     * Starts at 5 entries; trim() never goes below mMinCacheSize.
     */
    private int mCacheSize = 5;
    private int mMinCacheSize = 3;
    private BitmapLruCache mMemoryCache = new BitmapLruCache(mCacheSize);
    private BitmapLruCache mMemoryCache2 = new BitmapLruCache(mCacheSize );

    /// <summary>
    /// ビットマップをキャッシュに追加します。
    /// </summary>
    /// <param name="key">キー</param>
    /// <param name="bitmap">ビットマップ</param>
    public void addBitmapToMemoryCache(String key, Bitmap bitmap, Size2D size) {
        long startTime = System.currentTimeMillis();
        mMemoryCache2.remove(key);
        // If the key is already in the primary cache, the new bitmap is not stored and the
        // existing entry is kept; get() also marks that entry as most recently used.
        if (getBitmapFromMemCache(key) == null) {
            BitmapData bd = new BitmapData(bitmap, size);
            mMemoryCache.put(key, bd);
            Log.d("mMemoryCache.maxSize() = " + mMemoryCache.maxSize());
        }
        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        if (diffTime >= 10) {
            Log.d("addBitmapToMemoryCache() : "+diffTime);
        }

    }

    /// <summary>
    /// ビットマップをキャッシュに追加します。
    /// </summary>
    /// <param name="key">キー</param>
    /// <param name="bitmap">ビットマップ</param>
    public void addBitmapToMemoryCache2(String key, Bitmap bitmap, Size2D size) {
        mMemoryCache2.remove(key);
        // The key was just removed, so this lookup always misses and the new bitmap is always
        // stored.
        if (getBitmapFromMemCache2(key) == null) {
            BitmapData bd = new BitmapData(bitmap, size);
            mMemoryCache2.put(key, bd);
            Log.d("mMemoryCache.maxSize() = " + mMemoryCache.maxSize());
        }
    }

    /// <summary>
    /// ビットマップを持っている場合は、ビットマップを返します。
    /// </summary>
    /// <param name="key">キー</param>
    /// <returns>ビットマップ</returns>
    public BitmapData getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /// <summary>
    /// ビットマップを持っている場合は、ビットマップを返します。
    /// </summary>
    /// <param name="key">キー</param>
    /// <returns>ビットマップ</returns>
    public BitmapData getBitmapFromMemCache2(String key) {
        return mMemoryCache2.get(key);
    }

    /// <summary>
    /// キャッシュ数を取得します。
    /// </summary>
    /// <returns>キャッシュ数</returns>
    public int getCacheSize() {
        return mCacheSize;
    }

    public void trim() {
        Log.d("BitmapCache.trim()");
        // Example: successive calls resize 5 to 4 to 3, and later calls do nothing. Only
        // mMemoryCache is resized, and resize() evicts least recently used entries beyond the new
        // limit, which recycles them.
        if (mCacheSize > mMinCacheSize) {
            mCacheSize--;

            mMemoryCache.resize(mCacheSize);

            Log.d("mMemoryCache.resize(" + mCacheSize + ")");
            System.gc();
        }
    }

}
