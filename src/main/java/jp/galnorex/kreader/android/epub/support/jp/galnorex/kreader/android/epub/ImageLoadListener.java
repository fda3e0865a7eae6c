package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Callbacks of CoverImageLoader. */
public class ImageLoadListener {

    public interface Callback {
        /** The image was put in the view (bitmap null when it could not be loaded). */
        void onImageLoaded(ImageView view, Bitmap bitmap);
    }

    /**
     * Adds nothing, so callers may use either name for the same callback.
     */
    public interface ImageLoadCallback extends Callback {
    }
}
