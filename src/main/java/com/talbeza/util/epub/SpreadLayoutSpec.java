package com.talbeza.util.epub;

/**
 * How a spine item is laid out on spreads: the EPUB 3 rendition properties of the item
 * (page-spread-*, rendition:*) with the publication's defaults, and the access:* properties.
 */
public final class SpreadLayoutSpec {
    /** Spread override of the item (rendition:spread-*); AUTO means the publication's setting. */
    public enum PageSpread { AUTO, NONE, LANDSCAPE, BOTH }

    /** Side of the spread the item goes on (page-spread-*); AUTO means unspecified. */
    public enum PageSide { AUTO, LEFT, RIGHT, CENTER }

    /** Device orientation the item is meant for (rendition:orientation). */
    public enum DeviceOrientation { BOTH, PORTRAIT, LANDSCAPE }

    /** rendition:layout; UNDEFINED when not given. */
    public enum RenditionLayout { UNDEFINED, REFLOWABLE, PREPAGINATED }

    /** rendition:spread of the publication. */
    public enum RenditionSpread { AUTO, NONE, LANDSCAPE, BOTH }

    /** access:scroll of the publication. */
    public enum AccessScroll { NONE, VERTICAL, HORIZONTAL }

    /** access:orientation of the publication. */
    public enum AccessOrientation { BOTH, PORTRAIT, LANDSCAPE }

    private final PageSpread mPageSpread;
    private final PageSide mPageSide;
    private final DeviceOrientation mDeviceOrientation;
    private final Rectangle mViewport;
    private final RenditionLayout mRenditionLayout;
    private final RenditionSpread mRenditionSpread;
    private final AccessScroll mAccessScroll;
    private final AccessOrientation mAccessOrientation;
    /**
     * Kept apart from mRenditionLayout so callers can tell whether the item overrides the
     * publication's layout.
     */
    private final RenditionLayout mGlobalRenditionLayout;

    /**
     * @param viewport the rendition:viewport size (left and top 0), or null
     * @param renditionLayout the layout of the item, the publication's one if the item has none
     * @param globalRenditionLayout the layout of the whole publication
     */
    public SpreadLayoutSpec(PageSpread pageSpread, PageSide pageSide, DeviceOrientation deviceOrientation,
            Rectangle viewport, RenditionLayout renditionLayout, RenditionSpread renditionSpread,
            AccessScroll accessScroll, AccessOrientation accessOrientation,
            RenditionLayout globalRenditionLayout) {
        // Every argument but viewport is required; a null one throws NullPointerException.
        if (pageSpread == null || pageSide == null || deviceOrientation == null || renditionLayout == null
                || renditionSpread == null || accessScroll == null || accessOrientation == null
                || globalRenditionLayout == null) {
            throw new NullPointerException();
        }
        mPageSpread = pageSpread;
        mPageSide = pageSide;
        mDeviceOrientation = deviceOrientation;
        mViewport = viewport;
        mRenditionLayout = renditionLayout;
        mRenditionSpread = renditionSpread;
        mAccessScroll = accessScroll;
        mAccessOrientation = accessOrientation;
        mGlobalRenditionLayout = globalRenditionLayout;
    }

    public PageSpread getPageSpread() {
        return mPageSpread;
    }

    public PageSide getPageSide() {
        return mPageSide;
    }

    public DeviceOrientation getDeviceOrientation() {
        return mDeviceOrientation;
    }

    public Rectangle getViewport() {
        return mViewport;
    }

    public RenditionLayout getRenditionLayout() {
        return mRenditionLayout;
    }

    public RenditionSpread getRenditionSpread() {
        return mRenditionSpread;
    }

    public AccessScroll getAccessScroll() {
        return mAccessScroll;
    }

    public AccessOrientation getAccessOrientation() {
        return mAccessOrientation;
    }

    public RenditionLayout getGlobalRenditionLayout() {
        return mGlobalRenditionLayout;
    }

    /** Whether the item is shown in a spread of two pages when the device has this orientation. */
    public boolean isSpread(boolean portrait) {
        // The item's own spread override decides first; AUTO falls through to the publication's
        // setting.
        switch (mPageSpread) {
        case NONE:
            return false;
        case LANDSCAPE:
            return !portrait;
        case BOTH:
            return true;
        default:
            break;
        }
        // For the publication, NONE and BOTH are fixed, while AUTO and LANDSCAPE both give a
        // spread only in landscape.
        switch (mRenditionSpread) {
        case NONE:
            return false;
        case BOTH:
            return true;
        default:
            return !portrait;
        }
    }
}
