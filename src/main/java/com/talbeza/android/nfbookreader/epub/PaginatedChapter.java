package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.PageProgressionDirection;

import java.net.URI;

/**
 * A chapter laid out into pages with their numbers and sides.
 */
public final class PaginatedChapter {
    /** Makes chapters; it may be reused, its arrays are copied. */
    public static final class Builder {
        public PaginatedEPUBContent callback;
        public RenderingController renderingController;
        public RenderingSummary renderingSummary;
        /** The size of the source of each page (e.g. its image), an empty rectangle if unknown. */
        public Rect[] pageSourceBounds;
        /** The side of each page; null entries alternate with the page before. */
        public PhysicalPageSide[] pageSides;
        public PageProgressionDirection pageProgressionDirection;
        public int backgroundColor;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadowSet;
        public ChapterLayout layout;
        public int firstPageNo;

        public PaginatedChapter build() {
            return new PaginatedChapter(this);
        }
    }

    /** A page of the chapter. */
    public final class ChapterPage implements Page {
        private final int mIndex;

        ChapterPage(int index) {
            mIndex = index;
        }

        @Override
        public int getPageNo() {
            // The page number is the first page number plus the index, e.g. first 12 and index 3
            // give 15.
            return mFirstPageNo + mIndex;
        }

        public PaginatedChapter getChapter() {
            return PaginatedChapter.this;
        }

        /** The side of the page, null if it takes the side opposite the page before. */
        public PhysicalPageSide getSide() {
            return mPageSides[mIndex];
        }

        public Rect getSourceBounds() {
            Rect bounds = mPageSourceBounds[mIndex];
            // A fresh copy each call, so callers may change it. A null entry gives an empty
            // rectangle, meaning the size is unknown.
            return bounds == null ? new Rect() : new Rect(bounds);
        }
    }

    private final PaginatedEPUBContent mCallback;
    private final RenderingController mRenderingController;
    /**
     * Volatile so a summary set on one thread is seen by readers on another.
     */
    private volatile RenderingSummary mRenderingSummary;
    private final Rect[] mPageSourceBounds;
    private final PhysicalPageSide[] mPageSides;
    private final PageProgressionDirection mPageProgressionDirection;
    private final int mBackgroundColor;
    private final LoadingImage mLoadingImage;
    private final DropShadowSet mDropShadowSet;
    private final ChapterLayout mLayout;
    private final int mFirstPageNo;
    private final ChapterPage[] mPages;

    private PaginatedChapter(Builder builder) {
        mCallback = builder.callback;
        mRenderingController = builder.renderingController;
        mRenderingSummary = builder.renderingSummary;
        // Copies, so reusing the builder can't change this chapter. Both arrays must be non-null,
        // and pageSourceBounds must be at least as long as pageSides.
        mPageSourceBounds = builder.pageSourceBounds.clone();
        mPageSides = builder.pageSides.clone();
        mPageProgressionDirection = builder.pageProgressionDirection;
        mBackgroundColor = builder.backgroundColor;
        // Each chapter builds its own loading image from the shared builder.
        mLoadingImage = builder.loadingImageBuilder == null ? null : builder.loadingImageBuilder.build();
        mDropShadowSet = builder.dropShadowSet;
        mLayout = builder.layout;
        mFirstPageNo = builder.firstPageNo;
        // The page count is the number of side entries.
        mPages = new ChapterPage[mPageSides.length];
        for (int i = 0; i < mPages.length; i++) {
            mPages[i] = new ChapterPage(i);
        }
    }

    public URI getRelativeURI() {
        return mLayout.getChapter().getRelativeURI();
    }

    public ChapterPage[] getPages() {
        // A copy of the array; the pages themselves are shared.
        return mPages.clone();
    }

    public int getFirstPageNo() {
        return mFirstPageNo;
    }

    public ChapterLayout getLayout() {
        return mLayout;
    }

    public PaginatedEPUBContent getContent() {
        return mCallback;
    }

    public RenderingController getRenderingController() {
        return mRenderingController;
    }

    /** The summary of the chapter's content once it has been rendered, or null. */
    public RenderingSummary getRenderingSummary() {
        return mRenderingSummary;
    }

    void setRenderingSummary(RenderingSummary summary) {
        // Called by EPUBSheet's state when a sheet is locked.
        mRenderingSummary = summary;
    }

    public PaginationType getPaginationType() {
        // The pagination type depends on whether the page progression is horizontal.
        return mLayout.getPaginationType(mPageProgressionDirection.isHorizontal());
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /** Drawn under the page until its content is drawn, or null. */
    public LoadingImage getLoadingImage() {
        return mLoadingImage;
    }

    public DropShadowSet getDropShadowSet() {
        return mDropShadowSet;
    }
}
