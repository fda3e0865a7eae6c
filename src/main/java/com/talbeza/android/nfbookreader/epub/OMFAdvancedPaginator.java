/*
 * Builds the paginated content for an OMF Advanced book and hands it, wrapped in a proxy, to the
 * result returner. start() fixes one page progression direction, then makes one ChapterLayout per
 * chapter, then builds a PaginatedEPUBContent with one page per chapter. In portrait double view,
 * a chapter without a matching facing partner is moved to the centre.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.util.List;

/**
 * OMFAdvancedパターンの本を開くときのPaginatorの実装。
 */
public final class OMFAdvancedPaginator extends Paginator {

    /**
     * One layout per entry of mChapters, at the same index; amendPageSides may replace entries
     * with centred layouts.
     */
    private ChapterLayout[] mLayouts;

    /** ページ送りする方向。本の中で一定。 */
    private PageProgressionDirection mDirection;

    public OMFAdvancedPaginator(Starter starter) {
        super(starter);
    }

    /**
     * The order matters: amendPageSides reads mDirection, and content creation reads mLayouts.
     */
    @Override
    public void start() {
        computePageProgressionDirection();
        createChapterLayouts();
        createPaginatedEPUBContentProxy(createPaginatedEPUBContent());
    }

    /**
     * Landscape single always uses top to bottom; otherwise the preferred direction is used, or
     * left to right when none is given, and any other preferred value leaves mDirection unchanged.
     */
    private void computePageProgressionDirection() {
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE) {
            mDirection = PageProgressionDirection.TOP_TO_BOTTOM;
            return;
        }
        if (mPreferredDirection == null) {
            mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            return;
        }
        switch (mPreferredDirection) {
            case LEFT_TO_RIGHT:
                mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                break;
            case RIGHT_TO_LEFT:
                mDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                break;
            default:
                // その他の方向では現在の値を変更しない
                return;
        }
    }

    private void createChapterLayouts() {
        mLayouts = new ChapterLayout[mChapters.size()];
        for (int i = 0, length = mLayouts.length; i < length; i++) {
            mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), null, true);
        }
        // Only portrait double view amends sides; other view types keep each chapter's own first
        // page side.
        if (mParameter.omfPageViewType != BookEPUB.OMFPageViewType.PORTRAIT_DOUBLE) {
            return;
        }
        amendPageSides();
    }

    /**
     * Out-of-range indices give null, so a neighbour check at either end never matches RECTO or
     * VERSO.
     */
    private LogicalPageSide getLogicalPageSide(int i) {
        if (i < 0) {
            return null;
        }
        if (mLayouts.length <= i) {
            return null;
        }
        return mLayouts[i].getFirstPageSide().toLogical(mDirection);
    }

    /**
     * A recto chapter needs a verso just before it and a verso chapter a recto just after it, or
     * it is centred. Example: sides VERSO, RECTO, RECTO keep index 0 and 1 as a pair, but index 2
     * is centred because index 1 is not VERSO. Checks read mLayouts, so an already centred
     * neighbour counts with its new side.
     */
    private void amendPageSides() {
        for (int i = 0, length = mLayouts.length; i < length; i++) {
            switch(getLogicalPageSide(i)) {
                case RECTO:
                    if (getLogicalPageSide(i - 1) != LogicalPageSide.VERSO) {
                        // 直前が裏面でない章を発見したので、章の表示面を無視して中央に置く
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER, true);
                    }
                    break;
                case VERSO:
                    if (getLogicalPageSide(i + 1) != LogicalPageSide.RECTO) {
                        // 直後が表面でない章を発見したので、章の表示面を無視して中央に置く
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER, true);
                    }
                    break;
            }
        }
    }

    private PaginatedEPUBContent createPaginatedEPUBContent() {
        PageProgressionDirection direction = mDirection;
        List<Chapter> chapter = mChapters;
        int maxPageCount = mMaxPageCount;
        RenderingController contentRenderingController = mRenderingController;
        // Any OMF view type being set makes the content start with an empty page.
        boolean generateEmptyPageAtHead = mParameter.omfPageViewType != null;
        PaginatedEPUBContent content = new PaginatedEPUBContent(
                direction, chapter, maxPageCount,
                contentRenderingController, generateEmptyPageAtHead);

        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = content;
        builder.renderingController = mRenderingController;
        builder.renderingSummary = null;
        builder.pageSourceBounds = new Rect[1];
        builder.pageSides = new PhysicalPageSide[1];

        builder.pageProgressionDirection = mDirection;
        builder.backgroundColor = mBackgroundColor;
        builder.loadingImageBuilder = mLoadingImageBuilder;
        builder.dropShadowSet = mDropShadowSet;

        for (int i = 0, length = mLayouts.length; i < length; ++i) {
            builder.layout = mLayouts[i];
            // The one-slot arrays give each chapter a single page, so its first page number equals
            // its chapter index.
            builder.firstPageNo = i;
            builder.pageSides[0] = mLayouts[i].getFirstPageSide();
            content.addChapterAtTail(builder.build());
        }

        content.fixPageCount(true, true);
        return content;
    }

    private void createPaginatedEPUBContentProxy(PaginatedEPUBContent paginated) {
        PaginatedEPUBContentProxy content = new PaginatedEPUBContentProxy(
                paginated, mPublication, mForegroundLooper, RenderingController.getWebViewThreadLooper());
        // The proxy gets the publication, the foreground looper and the WebView thread looper, and
        // is then returned as the result.
        mResultReturner.setResult(content);
    }
}
