package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.Rectangle;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;

/**
 * Where a chapter goes: the side of the spread its page takes, the size of the page and of the
 * box its content is rendered in, and the {@link RenderingParameter} of that content. Sizes are in
 * layout units.
 */
public final class ChapterLayout {
    private final PaginationParameter mParameter;
    private final Chapter mChapter;
    private final PhysicalPageSide mFirstPageSide;
    private final boolean mPrepaginated;
    private final Size2D mPageSize;
    private final Rect mContentBounds;
    private final Rect mHeaderBounds;
    private final RenderingParameter mRenderingParameter;

    public ChapterLayout(PaginationParameter parameter, Chapter chapter, SpreadLayoutSpec.PageSide pageSide,
            boolean fitsToPage) {
        // The chapter may share a spread unless said otherwise.
        this(parameter, chapter, pageSide, true, fitsToPage);
    }

    /**
     * @param pageSide the side to put the chapter on, or null for the side the chapter asks for
     * @param spreadable false when the chapter can't share a spread with its neighbour (their
     *     layouts differ); it is then shown alone
     * @param fitsToPage whether pre-paginated content is scaled to fit the page (otherwise it
     *     keeps its own size)
     */
    public ChapterLayout(PaginationParameter parameter, Chapter chapter, SpreadLayoutSpec.PageSide pageSide,
            boolean spreadable, boolean fitsToPage) {
        mParameter = parameter;
        mChapter = chapter;
        SpreadLayoutSpec spec = chapter.getLayoutSpec();
        mPrepaginated = chapter.isPrepaginated();
        // An explicit side overrides the chapter's own. AUTO then takes the pagination's default
        // side.
        SpreadLayoutSpec.PageSide side = pageSide != null ? pageSide : spec.getPageSide();
        if (side == SpreadLayoutSpec.PageSide.AUTO) {
            side = parameter.defaultPageSide;
        }
        BookEPUB.OMFPageViewType viewType = parameter.omfPageViewType;
        boolean spread;
        // The order of the checks matters: a forced single page, then a forced spread, then the
        // pre-paginated chapter's own rule, and for reflowable content a synthetic spread in
        // landscape unless disabled.
        if (viewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE || !spreadable
                || (parameter.animationType == PageView.AnimationType.SCROLL
                        && parameter.scrollDirection == PageView.ScrollDirection.VERTICAL)) {
            // 縦スクロールではページを縦に並べる
            spread = false;
        } else if (viewType == BookEPUB.OMFPageViewType.PORTRAIT_DOUBLE) {
            spread = true;
        } else if (mPrepaginated) {
            spread = spec.isSpread(parameter.isPortrait);
        } else {
            spread = !parameter.isPortrait && !parameter.disableLandscapeSyntheticSpread;
        }
        // With no spread, or a centred page, the page takes the whole sheet. A side still AUTO,
        // because the default was AUTO, gives null.
        if (!spread || side == SpreadLayoutSpec.PageSide.CENTER) {
            mFirstPageSide = PhysicalPageSide.SPREAD;
        } else if (side == SpreadLayoutSpec.PageSide.LEFT) {
            mFirstPageSide = PhysicalPageSide.LEFT;
        } else if (side == SpreadLayoutSpec.PageSide.RIGHT) {
            mFirstPageSide = PhysicalPageSide.RIGHT;
        } else {
            mFirstPageSide = null;
        }

        // width and height are those of one page; in landscape the sheet is two pages wide, so
        // 600x800 gives viewWidth 1200.
        int pageWidth = Math.round(parameter.width);
        int pageHeight = Math.round(parameter.height);
        int viewWidth = parameter.isPortrait ? pageWidth : pageWidth * 2;
        // A page that takes the whole sheet gets the full sheet width.
        if (mFirstPageSide == PhysicalPageSide.SPREAD) {
            pageWidth = viewWidth;
            Rectangle viewport = spec.getViewport();
            // The viewport's right and bottom serve as its width and height: viewWidth 1200 and a
            // 1000x1500 viewport give 1800 tall.
            if (viewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE && viewport != null && viewport.right > 0) {
                // 横幅に合わせ、縦は内容の縦横比で伸ばす
                pageHeight = Math.round((float) viewWidth * viewport.bottom / viewport.right);
            }
        }
        mPageSize = new Size2D(pageWidth, pageHeight);

        // Pre-paginated content and pages without margins fill the whole page and have no header.
        if (mPrepaginated || !parameter.marginDisplayed) {
            mContentBounds = new Rect(0, 0, pageWidth, pageHeight);
            mHeaderBounds = null;
        } else {
            // 右ページはのど（内側）が左になる
            boolean insideOnLeft = mFirstPageSide == PhysicalPageSide.RIGHT;
            // On a RIGHT page with inside 20 and outside 40, content runs from 20 to width - 40.
            // The other sides put the inside on the right.
            int left = insideOnLeft ? parameter.marginInside : parameter.marginOutside;
            int right = insideOnLeft ? parameter.marginOutside : parameter.marginInside;
            mContentBounds = new Rect(left, parameter.marginTop, pageWidth - right, pageHeight - parameter.marginBottom);
            // The header spans the content's width above it and needs a top margin to fit in.
            mHeaderBounds = parameter.headerDisplayed && parameter.marginTop > 0
                    ? new Rect(left, 0, pageWidth - right, parameter.marginTop) : null;
        }
        // Last, because it reads mContentBounds.
        mRenderingParameter = createRenderingParameter(fitsToPage);
    }

    private RenderingParameter createRenderingParameter(boolean fitsToPage) {
        RenderingParameter.RendererType type;
        String mediaType = mChapter.getMediaType();
        // An exact, case-sensitive match. Every other type, XHTML and SVG included, goes to
        // WEBVIEW.
        if (mediaType.equals("application/comic") || mediaType.equals("image/jpeg")
                || mediaType.equals("image/png") || mediaType.equals("image/gif")) {
            type = RenderingParameter.RendererType.COMIC;
        } else if (mediaType.equals("application/advertisement")) {
            type = RenderingParameter.RendererType.ADVERTISEMENT;
        } else if (mediaType.equals("application/pdf")) {
            type = RenderingParameter.RendererType.PDF;
        } else if (mediaType.equals("x-application/x-packedjson+pdf")) {
            type = RenderingParameter.RendererType.PACKED_PDF;
        } else {
            type = RenderingParameter.RendererType.WEBVIEW;
        }
        URI fallback = mChapter.getAbsoluteFallbackURI();
        Size2D size = new Size2D(mContentBounds.width(), mContentBounds.height());
        Rectangle viewport = mChapter.getLayoutSpec().getViewport();
        // Pre-paginated content not fitted to the page is rendered at its viewport size instead of
        // the content box.
        if (mPrepaginated && !fitsToPage && viewport != null) {
            size = new Size2D(viewport.right, viewport.bottom);
        }
        // The flag after size is true for reflowable content. The user style sheet is chosen by
        // the layout.
        return new RenderingParameter(type, String.valueOf(mChapter.getAbsoluteURI()),
                fallback == null ? null : fallback.toString(), size, !mPrepaginated, mParameter.textSize,
                mParameter.fontFace, mParameter.fontSet, mParameter.standardFontFamily,
                mPrepaginated ? mParameter.userStyleSheetLocationPrepaginated : mParameter.userStyleSheetLocationReflowable,
                mParameter.headerTextSize, mParameter.playAudioByExternalPlayer, mParameter.playVideoByExternalPlayer,
                mChapter.getFileLinkInfo(), mParameter.contentFilePathSuffix, mChapter.getFallbackType());
    }

    /** Whether a page of this size leaves room for the content inside the margins. */
    public static boolean isValidPageSize(float width, float height, int marginInside, int marginTop) {
        // Width 100 with marginInside 50 is not valid, since 100 > 100 fails.
        return width > marginInside * 2 && height > marginTop * 2;
    }

    public Chapter getChapter() {
        return mChapter;
    }

    /** The side the chapter's first page takes, SPREAD when it has the sheet to itself; null if any side will do. */
    public PhysicalPageSide getFirstPageSide() {
        return mFirstPageSide;
    }

    public Size2D getPageSize() {
        return mPageSize;
    }

    /** The box the content is drawn in, in page coordinates. */
    public Rect getContentBounds() {
        // Returns a copy, so callers can't change the layout's rectangle.
        return new Rect(mContentBounds);
    }

    /** Where the header is drawn in page coordinates, or null if the page has no header. */
    public Rect getHeaderBounds() {
        return mHeaderBounds == null ? null : new Rect(mHeaderBounds);
    }

    /** Whether reflowable content is shown on one side of a spread, as if the book had spreads. */
    public boolean isSyntheticSpread() {
        // Reflowable content on LEFT, RIGHT or an open side is a synthetic spread; on SPREAD it is
        // not.
        return !mPrepaginated && mFirstPageSide != PhysicalPageSide.SPREAD;
    }

    public boolean isPrepaginated() {
        return mPrepaginated;
    }

    public RenderingParameter getRenderingParameter() {
        return mRenderingParameter;
    }

    public PaginationType getPaginationType(boolean horizontalProgression) {
        return PaginationType.toPaginationType(!mPrepaginated, horizontalProgression);
    }
}
