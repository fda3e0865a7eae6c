package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;

/**
 * Base class for an electronic book (either image-based or text-based).
 */
public abstract class Book implements Closeable {
    /**
     * Public and mutable; they stay null until a subclass or caller assigns them, and the getters
     * return them as they are. Book does not implement close from Closeable, so every concrete
     * subclass must provide it.
     */
    public String mTitle;
    public String mAuthor;
    public String mDate;

    /**
     * Gets the title of the book.
     *
     * @return the title of the book
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets the author of the book.
     *
     * @return the author of the book
     */
    public String getAuthor() {
        return mAuthor;
    }

    /**
     * Gets the date information of the book.
     *
     * @return the date information of the book
     */
    public String getDateString() {
        return mDate;
    }

    /**
     * Tells the Book object to load significant information from the source data, eg. metadata.
     *
     * @return true on success, false on failure
     */
    public abstract boolean load();

    public abstract boolean setSheetSize(float width, float height);

    public abstract PaginatedContent paginate(TaskBroker<Serializable, ?> paginateTaskBroker);

    /**
     * Get a cover or thumbnail image for the book. This is not the same as the main content of
     * the book.
     *
     * @param maxSize the requested size of the Bitmap to return
     * @return an Icon bitmap
     * @throws java.io.IOException if an error occurs when accessing the source data
     */
    public abstract Bitmap getIcon(int maxSize) throws IOException;

    /**
     * This and the setters and hooks below do nothing by default, so a subclass overrides only
     * those its format supports. Calling an unsupported one silently has no effect.
     */
    public void setLoadingImage(Drawable loadingImage) {}

    public void setLoadingImageBackgroundColor(int loadingImageBackgroundColor) {}

    public void setInterPageSpace(int interPageSpace) {}

    public void setUserEventListenerEnabled(boolean enabled) {}

    public void setSelectionHighlightColor(int color) {}

    public void setScrollDirection(PageView.ScrollDirection scrollDirection) {}

    public void setAnimationType(PageView.AnimationType animationType) {}

    public void setContentsPreviewID(String previewID) {}

    public void setHighlightChangeListener(HighlightChangeListener highlightChangeListener) {}

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener externalMediaPlayerListener) {}

    public void postContentMessage(ContentMessage message) {}

    public void postMediaEnded(int id) {}

    public void setContentMessageListener(ContentMessage.ContentMessageListener contentMessageListener) {}

    public void setAdvertisementManager(AdvertisementManager advertisementManager) {}

    public void setVideoSettingListener(VideoSettingCallback videoSettingCallback) {}

    public void addExtraHighlight(ExtraHighlight extraHighlight) {}

    public void removeHighlight(String markerId) {}

    public void clearExtraHighlights() {}

    /**
     * finish and the lifecycle hooks onStart through onStop are empty here; a subclass overrides
     * them to react to its host's lifecycle.
     */
    public void finish() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}
}
