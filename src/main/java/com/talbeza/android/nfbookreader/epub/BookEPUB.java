package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.ManifestItem;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.Rectangle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A book in an EPUB container: its reading order made of the spine items the engine can show.
 */
public class BookEPUB extends AbstractBookEPUB {
    /** access:* property of the package that asks to play the media of the book in an outside player. */
    private static final String EXTERNAL_MEDIA_PLAYER_PROPERTY = "access:external-media-player";

    public enum FontFace { SERIF, SANS_SERIF }

    public enum LayoutMode { DEFAULT }

    public enum ComicPageViewType { DEFAULT }

    /** How fixed layout pages are arranged; PORTRAIT_DOUBLE and LANDSCAPE_SINGLE apply in their orientation. */
    public enum OMFPageViewType { PORTRAIT_SINGLE, PORTRAIT_DOUBLE, LANDSCAPE_SINGLE }

    /** Appended to the path of a comic page image when it is read. */
    public enum ContentFilePathSuffix {
        /**
         * The only suffix: paths are used unchanged.
         */
        NONE("");

        private final String mString;

        ContentFilePathSuffix(String string) {
            mString = string;
        }

        public String getString() {
            return mString;
        }
    }

    private final OCFContainer mContainer;
    /**
     * Null until load succeeds.
     */
    private EPUBPublication mPublication;
    private OCFContentProvider.URIConverter mURIConverter;

    public BookEPUB(Context context, OCFContainer container) {
        super(context);
        // Fails at construction rather than later in load or close.
        if (container == null) {
            throw new NullPointerException();
        }
        mContainer = container;
    }

    public static Rect toRect(Rectangle rectangle) {
        if (rectangle == null) {
            return null;
        }
        return new Rect(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom);
    }

    public OCFContainer getOCFContainer() {
        return mContainer;
    }

    @Override
    public EPUBPublication getEPUBPublication() {
        return mPublication;
    }

    @Override
    public boolean load() {
        mPublication = mContainer.getEPUBPublication();
        if (mPublication == null) {
            return false;
        }
        // Registered only once, so a repeated load keeps the existing converter instead of
        // registering the container again.
        if (mURIConverter == null) {
            mURIConverter = OCFContentProvider.registerOCFContainer(mContainer);
        }
        mTitle = mPublication.getDefaultTitle();
        // Joined with ", ": creators A and B give "A, B"; no creators give an empty string.
        StringBuilder author = new StringBuilder();
        for (String creator : mPublication.getCreators()) {
            if (author.length() > 0) {
                author.append(", ");
            }
            author.append(creator);
        }
        mAuthor = author.toString();
        Date date = mPublication.getDefaultDate();
        // Locale.US keeps the digits Western whatever the device locale; mDate is null when the
        // package has no date.
        mDate = date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        return true;
    }

    /** Whether the package asks to play its audio and video in an outside player. */
    public boolean isEnableMediaPlayerByMetaData() {
        // False before a successful load. The properties are those of the version returned by
        // getEBPAJGuideVersion.
        return mPublication != null && mPublication.getAccessMetaProperties(
                mPublication.getEBPAJGuideVersion()).contains(EXTERNAL_MEDIA_PLAYER_PROPERTY);
    }

    /**
     * The spine items in order, each shown through the first item of its fallback chain that the
     * engine supports; items with none are left out, and so are the non-linear ones unless they are
     * to be shown as normal pages.
     */
    @Override
    public List<Chapter> createChapterList(EPUBPublication epub) {
        // Null, not an empty list, before load has registered the converter or after close has
        // removed it.
        if (epub == null || mURIConverter == null) {
            return null;
        }
        List<Chapter> chapters = new ArrayList<Chapter>();
        for (EPUBPublication.SpineItemRef item : epub.getSpineList()) {
            // Non-linear items are kept only in SHOWN_AS_NORMAL_PAGES mode.
            if (!item.isLinear() && mNonLinearSpineItemMode != NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES) {
                continue;
            }
            // Copied into a list so the shown item's position can be found and only the items
            // after it searched.
            List<ManifestItem> chain = new ArrayList<ManifestItem>();
            for (ManifestItem manifestItem : item.getFallbackChain()) {
                chain.add(manifestItem);
            }
            ManifestItem shown = findFirstSupportedItem(chain);
            if (shown == null) {
                continue;
            }
            // With chain [a, b, c] and a unsupported, b is shown and c, if supported, is the
            // fallback.
            ManifestItem fallback = findFirstSupportedItem(chain.subList(chain.indexOf(shown) + 1, chain.size()));
            // An empty fallback means none; Chapter turns it into a null URI.
            chapters.add(new Chapter(toRelativeURI(shown.getPath()), item.getId(), mURIConverter,
                    fallback == null ? "" : toRelativeURI(fallback.getPath()), shown.getMediaType(),
                    item.getSpreadLayoutSpec(), item.getCFIIndex(), shown.getFileLinkInfo(), item.getFallbackType()));
        }
        return chapters;
    }

    private static String toRelativeURI(String path) {
        try {
            // This constructor quotes characters not allowed in a URI, so a space becomes %20 and
            // URI.create can parse the result.
            return new URI(null, null, path, null).toString();
        } catch (URISyntaxException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The first raster image of the reading order, scaled down to fit in maxSize; null if there is none. */
    @Override
    public Bitmap getIcon(int maxSize) throws IOException {
        if (mPublication == null) {
            return null;
        }
        for (EPUBPublication.SpineItemRef item : mPublication.getSpineList()) {
            for (ManifestItem manifestItem : item.getFallbackChain()) {
                String type = manifestItem.getMediaType();
                // SVG is skipped because BitmapFactory decodes raster images only. Only the first
                // image is tried; if it can't be decoded, the result is null.
                if (isSupportedImageMediaType(type) && !type.equals("image/svg+xml")) {
                    return decodeIcon(manifestItem.getPath(), maxSize);
                }
            }
        }
        return null;
    }

    private Bitmap decodeIcon(String path, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size. The stream is used up by it, so the content is opened
        // again for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = mContainer.openContent(path);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves while the result would still reach maxSize: 3000 px with maxSize 512 gives 1500,
        // 750, then 375 stops, so 4 decodes 750 px.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        in = mContainer.openContent(path);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // Returned as it is when it already fits, and null when the stream could not be decoded.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // The long side becomes exactly maxSize: 750x500 with maxSize 512 gives 512x341. Each side
        // is at least 1 px.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    public void close() throws IOException {
        // The container is unregistered before it is closed.
        super.close();
        if (mURIConverter != null) {
            OCFContentProvider.unregisterOCFContainer(mURIConverter);
            // Cleared so a second close doesn't unregister again; createChapterList returns null
            // from here on.
            mURIConverter = null;
        }
        mContainer.close();
    }

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
        mRenderingController.sendMessage(RenderingController.MSG_SET_USEREVENT_ENABLED, enabled);
    }

    @Override
    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mRenderingController.setHighlightChangeListener(listener);
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mRenderingController.setExternalMediaPlayerListener(listener);
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mRenderingController.setContentMessageListener(listener);
    }

    @Override
    public void postContentMessage(ContentMessage message) {
        mRenderingController.sendMessage(RenderingController.MSG_POST_CONTENT_MESSAGE, message);
    }

    @Override
    public void postMediaEnded(int id) {
        mRenderingController.sendMessage(RenderingController.MSG_POST_MEDIA_ENDED, id);
    }

    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {
        mRenderingController.sendMessage(RenderingController.MSG_ADD_EXTRAHIGHLIGHT, extraHighlight);
    }

    @Override
    public void removeHighlight(String markerId) {
        mRenderingController.sendMessage(RenderingController.MSG_REMOVE_HIGHLIGHT, markerId);
    }

    @Override
    public void clearExtraHighlights() {
        mRenderingController.sendMessage(RenderingController.MSG_CLEAR_EXTRAHIGHLIGHTS, null);
    }
}
