package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

/**
 * What a {@link Renderer} reports once its document is loaded.
 */
public final class RenderingSummary {
    /**
     * False when the document failed to load; the constructor checks nothing, so the other fields
     * hold whatever was passed with it.
     */
    public final boolean succeeded;
    public final PaginationType paginationType;
    /** The number of pages of paginated content, -1 if not paginated. */
    public final int pageCount;
    /** The size of the content at zoom 1 (left and top 0). */
    public final Rect contentBounds;
    /** The title of the document, or null. */
    public final String title;

    /**
     * The Rect and the strings are kept as given, not copied, so later changes to the passed Rect
     * show in contentBounds.
     */
    public RenderingSummary(boolean succeeded, PaginationType paginationType, int pageCount, Rect contentBounds,
            String title) {
        this.succeeded = succeeded;
        this.paginationType = paginationType;
        this.pageCount = pageCount;
        this.contentBounds = contentBounds;
        this.title = title;
    }
}
