package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfListActivity;

/**
 * Binds the rows of a bookshelf list; shelf skin thumbnails are kept in a shared cache.
 */
public abstract class ThumbnailBinder implements SimpleAdapter.ViewBinder {
    /**
     * The cache is static, so one cache of 16 entries serves every binder. LruCache counts entries
     * unless sizeOf is overridden.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16);
    private final BookshelfListActivity host;
    private final Context context;

    public ThumbnailBinder(Long bookshelfId, BookshelfListActivity host, Context context) {
        this.host = host;
        this.context = context;
    }

    public BookshelfListActivity getHost() {
        return host;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return CACHE;
    }

    /** Opens a skin's image: bundled skins are assets, downloaded ones are app files. */
    public InputStream openSkinImage(boolean bundled, String skinId) throws IOException {
        // A missing asset or file throws IOException. The stream is returned open, and the caller
        // closes it.
        return bundled ? context.getAssets().open(BookshelfDao.getAssetName(skinId))
                : context.openFileInput(BookshelfDao.getFilePath(skinId));
    }
}
