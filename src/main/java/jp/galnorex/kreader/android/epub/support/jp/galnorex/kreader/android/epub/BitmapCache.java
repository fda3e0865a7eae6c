/*
 * Keeps decoded bitmaps keyed by URL in a single static, lazily created LRU cache of at most four
 * entries. putBitmap and getBitmap create the cache on first use through getCache. removeBitmap
 * and containsBitmap return early while no cache exists. clearCache evicts everything and drops
 * the instance, so the next put starts a fresh cache.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;

public class BitmapCache
{
    /**
     * Null until getCache first runs, and null again after clearCache; every static method reads
     * this one shared instance.
     */
    private static LruCache<String, Bitmap> cache;

    public static void removeBitmap(String url) {
        try {
            if (cache == null) {
                return;
            }

            cache.remove(url);
        } catch (CacheException3 e) {}
    }

    private static synchronized LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            // The capacity of 4 counts entries, because the inherited sizeOf gives each entry a
            // size of one.
            cache = new LruCache<String, Bitmap>(4) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    try {
                        return super.sizeOf(key, value);
                    } catch (CacheException3 e) {
                        return 0;
                    }
                }

                @Override
                protected void entryRemoved (boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    try {
                        // Runs on eviction, explicit removal and replacement alike; the evicted
                        // flag tells these cases apart.
                        onEntryEvicted(evicted, key, oldValue, newValue);
                    } catch (CacheException3 e) {}
                }

                // does nothing
                public void onEntryEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {}
            };
        }
        return cache;
    }

    public static void clearCache() {
        try {
            if (cache == null) {
                return;
            }
            cache.evictAll();
            // Nulling the field lets the next getCache build a new, empty cache.
            cache = null;
        } catch (CacheException3 e) {}
    }

    public static void putBitmap(String url, Bitmap bmp) {
        getCache().put(url, bmp);

        if (AppLog.DEBUG) {
            AppLog.logDebug(String.format(StringDecryptor.regionMatches("", 4),
                    BitmapCache.class.getSimpleName(), getCache().snapshot().keySet()));
        }
    }

    public static boolean containsBitmap(String url) {
        try {
            if (cache == null) {
                return false;
            }

            // Checks a snapshot copy rather than calling get, so the lookup does not mark the
            // entry as most recently used.
            return cache.snapshot().containsKey(url);
        } catch (CacheException3 e) {
            return false;
        }
    }

    public static Bitmap getBitmap(String url) {
        try {
            return getCache().get(url);
        } catch (CacheException3 e) {
            return null;
        }
    }
}
