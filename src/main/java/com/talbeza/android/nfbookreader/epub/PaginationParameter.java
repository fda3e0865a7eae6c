package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.util.epub.SpreadLayoutSpec;

/**
 * The settings a pagination is made with. Sizes are in layout units; width and height are those
 * of one page (half the view in landscape).
 */
public final class PaginationParameter {
    /** Collects the settings of the book; {@link #build()} takes a snapshot of them. */
    public static final class Builder {
        /**
         * These fields are public and mutable. The defaults apply to any setting never assigned.
         */
        public boolean disableLandscapeSyntheticSpread = false;
        public String userStyleSheetLocationReflowable = "";
        public String userStyleSheetLocationPrepaginated = "";
        public int textSize;
        public int marginTop;
        public int marginBottom;
        public int marginInside;
        public int marginOutside;
        public int headerTextSize;
        public float width;
        public float height;
        public boolean isPortrait = true;
        public String fontSet = "serif";
        public String standardFontFamily = "serif";
        public BookEPUB.FontFace fontFace = BookEPUB.FontFace.SERIF;
        public BookEPUB.LayoutMode layoutMode = BookEPUB.LayoutMode.DEFAULT;
        public BookEPUB.ComicPageViewType comicPageViewType = BookEPUB.ComicPageViewType.DEFAULT;
        public BookEPUB.OMFPageViewType omfPageViewType = null;
        public boolean playAudioByExternalPlayer = false;
        public boolean playVideoByExternalPlayer = false;
        /**
         * build() copies this into advertisementManager.
         */
        public AdvertisementManager mAdvertisementManager = null;
        public String contentFilePathSuffix = "";
        public SpreadLayoutSpec.PageSide defaultPageSide = SpreadLayoutSpec.PageSide.AUTO;
        public AbstractBookEPUB.NonLinearSpineItemMode nonLinearSpineItemMode =
                AbstractBookEPUB.NonLinearSpineItemMode.HIDDEN;
        public PageView.AnimationType animationType = null;
        public boolean isHighSpeedScrolling = false;
        public PageView.ScrollDirection scrollDirection = null;
        public boolean marginDisplayed = true;
        public boolean headerDisplayed = true;

        /**
         * The page view type that applies in the current orientation: LANDSCAPE_SINGLE only in
         * landscape, PORTRAIT_DOUBLE only in portrait, PORTRAIT_SINGLE otherwise; null if none is set.
         */
        public BookEPUB.OMFPageViewType omfPageViewTypeInCurrentOrientation() {
            if (omfPageViewType == null) {
                return null;
            }
            // In portrait, LANDSCAPE_SINGLE falls back to PORTRAIT_SINGLE, and PORTRAIT_DOUBLE is
            // kept.
            if (isPortrait) {
                return omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE
                        ? BookEPUB.OMFPageViewType.PORTRAIT_SINGLE : omfPageViewType;
            }
            // In landscape only LANDSCAPE_SINGLE is kept. PORTRAIT_DOUBLE and every other type
            // fall back to PORTRAIT_SINGLE.
            return omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE
                    ? BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE : BookEPUB.OMFPageViewType.PORTRAIT_SINGLE;
        }

        public PaginationParameter build() {
            // Each call takes the builder's current values. Changing the builder afterwards leaves
            // parameters already built as they were.
            return new PaginationParameter(this);
        }
    }

    public final boolean disableLandscapeSyntheticSpread;
    public final String userStyleSheetLocationReflowable;
    public final String userStyleSheetLocationPrepaginated;
    public final int textSize;
    public final int marginTop;
    public final int marginBottom;
    public final int marginInside;
    public final int marginOutside;
    public final int headerTextSize;
    public final float width;
    public final float height;
    public final boolean isPortrait;
    public final String fontSet;
    public final String standardFontFamily;
    public final BookEPUB.FontFace fontFace;
    /** The page view type in the current orientation (see {@link Builder#omfPageViewTypeInCurrentOrientation()}). */
    public final BookEPUB.OMFPageViewType omfPageViewType;
    public final boolean playAudioByExternalPlayer;
    public final boolean playVideoByExternalPlayer;
    public final AdvertisementManager advertisementManager;
    public final String contentFilePathSuffix;
    public final SpreadLayoutSpec.PageSide defaultPageSide;
    public final PageView.AnimationType animationType;
    public final PageView.ScrollDirection scrollDirection;
    public final boolean marginDisplayed;
    public final boolean headerDisplayed;

    /**
     * Copied field by field. The advertisement manager is shared by reference, not copied.
     */
    private PaginationParameter(Builder builder) {
        disableLandscapeSyntheticSpread = builder.disableLandscapeSyntheticSpread;
        userStyleSheetLocationReflowable = builder.userStyleSheetLocationReflowable;
        userStyleSheetLocationPrepaginated = builder.userStyleSheetLocationPrepaginated;
        textSize = builder.textSize;
        marginTop = builder.marginTop;
        marginBottom = builder.marginBottom;
        marginInside = builder.marginInside;
        marginOutside = builder.marginOutside;
        headerTextSize = builder.headerTextSize;
        width = builder.width;
        height = builder.height;
        isPortrait = builder.isPortrait;
        fontSet = builder.fontSet;
        standardFontFamily = builder.standardFontFamily;
        fontFace = builder.fontFace;
        // Resolved against isPortrait when built. After a change of orientation a new parameter
        // has to be built to get the other type.
        omfPageViewType = builder.omfPageViewTypeInCurrentOrientation();
        playAudioByExternalPlayer = builder.playAudioByExternalPlayer;
        playVideoByExternalPlayer = builder.playVideoByExternalPlayer;
        advertisementManager = builder.mAdvertisementManager;
        contentFilePathSuffix = builder.contentFilePathSuffix;
        defaultPageSide = builder.defaultPageSide;
        animationType = builder.animationType;
        scrollDirection = builder.scrollDirection;
        marginDisplayed = builder.marginDisplayed;
        headerDisplayed = builder.headerDisplayed;
    }
}
