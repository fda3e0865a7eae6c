package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Puts cover images in views without holding up the screen. An image comes from the memory cache,
 * from the cover folder of the app's cache (by key), from a local file, or is downloaded (and kept
 * in the cover folder). The sync code fills the cover folder by book id for the lists that have
 * no URL.
 */
public class CoverImageLoader {

    /**
     * fade is not used, and the URL doubles as the cache key.
     */
    public static void load(String url, ImageView view, Context context, Rect bounds, boolean fit, boolean fade) {
        load(url, url, view, context, null, bounds, fit);
    }

    public static void load(String url, ImageView view, Context context, ImageLoadListener.Callback callback, Rect bounds,
            boolean fit, boolean fade) {
        load(url, url, view, context, callback, bounds, fit);
    }

    public static void loadInto(String url, String key, ImageView view, Context context,
            ImageLoadListener.Callback callback, Rect bounds, boolean fit) {
        load(url, key, view, context, callback, bounds, fit);
    }

    /** The cover the sync code kept for the book (under its id, or else its ISBN). */
    public static void loadImage(String bookId, String isbn, ImageView view, Context context,
            ImageLoadListener.Callback callback, Rect bounds, boolean fit) {
        // Uses bookId when it is non-empty and either its cover file exists or there is no ISBN;
        // otherwise it uses the ISBN. For example, a book id with no kept file and a non-empty
        // ISBN uses the ISBN.
        String key = !StringUtils.isEmpty(bookId) && (coverFile(context, bookId).exists() || StringUtils.isEmpty(isbn)) ? bookId : isbn;
        // With no URL, the image can come only from memory or the cover folder.
        load(null, key, view, context, callback, bounds, fit);
    }

    /** Keeps the cover of a synced book in the cover folder (runs in the sync's background work). */
    public static void loadCover(String bookId, String url, Context context) {
        // Skips the work when a cover is already kept, so each book is downloaded at most once
        // until the cache folder is cleared.
        if (StringUtils.isEmpty(bookId) || StringUtils.isEmpty(url) || coverFile(context, bookId).exists()) {
            return;
        }
        Bitmap bitmap = ImageLoader.loadBitmap(url, context);
        if (bitmap != null) {
            store(context, bookId, bitmap);
        }
    }

    public static void cacheCover(String bookId, String url, Context context) {
        loadCover(bookId, url, context);
    }

    public static void load(final String url, final String key, final ImageView view, final Context context,
            final ImageLoadListener.Callback callback, final Rect bounds, boolean fit) {
        // With an empty key nothing happens: the view keeps its old image and tag, and the
        // callback is not called.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // The tag is set before any background work so that show() can tell whether the view was
        // reused for another key meanwhile.
        view.setTag(key);
        Bitmap cached = BitmapCache.getBitmap(key);
        if (cached != null) {
            show(view, key, cached, callback);
            return;
        }
        new AsyncTaskWrapper() {
            @Override
            public Object doInBackground(Object[] params) {
                return read(url, key, context, bounds);
            }

            @Override
            public void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    BitmapCache.putBitmap(key, bitmap);
                }
                // The callback still runs with a null bitmap, so callers also learn of failures.
                show(view, key, bitmap, callback);
            }
        }.executeOnLegacy();
    }

    private static void show(ImageView view, String key, Bitmap bitmap, ImageLoadListener.Callback callback) {
        // a recycled row may show another book by now
        if (!key.equals(view.getTag())) {
            return;
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onImageLoaded(view, bitmap);
        }
    }

    private static Bitmap read(String url, String key, Context context, Rect bounds) {
        File kept = coverFile(context, key);
        // A kept file wins over the URL, so a changed image at the same URL is not fetched again.
        if (kept.exists()) {
            return decode(kept, bounds);
        }
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // A value without "://" is read as a local file path.
        if (!url.contains("://")) {
            return decode(new File(url), bounds);
        }
        try {
            Bitmap bitmap = ImageLoader.loadScaledBitmap(url, bounds, context);
            if (bitmap != null) {
                store(context, key, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(File file, Rect bounds) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            // Doubles the sample size while a further halving still covers the bounds. A 1200x1800
            // image with 300x400 bounds gets 4, decoding to 300x450.
            while (options.outWidth / (options.inSampleSize * 2) >= bounds.width()
                    && options.outHeight / (options.inSampleSize * 2) >= bounds.height()) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static void store(Context context, String key, Bitmap bitmap) {
        File file = coverFile(context, key);
        // Creates the covers folder on the first store.
        file.getParentFile().mkdirs();
        FileUtils.savePng(bitmap, file.getAbsolutePath(), 100);
    }

    private static File coverFile(Context context, String key) {
        // The name is the hex of the key's hashCode, so keys with equal hash codes share one file.
        return new File(new File(context.getCacheDir(), "covers"), Integer.toHexString(key.hashCode()));
    }
}
