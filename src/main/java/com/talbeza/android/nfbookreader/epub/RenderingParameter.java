/*
 * Bundles the settings one rendering pass needs: renderer kind, URL and fallback, viewport size,
 * pagination, text and font choices, user style sheet and media playback flags. The four
 * constructors all end in the 16-argument one, which rejects a null renderer, url, fontFace or
 * userStyleSheetLocation and fills each final field. Equality and hashing cover every field except
 * fileLinkInfo and contentFilePathSuffix, so two parameters that differ only in those two count as
 * equal and hash alike.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.guava.base.Objects;

public final class RenderingParameter {
    public enum RendererType {WEBVIEW, PDF, COMIC, ADVERTISEMENT, PACKED_PDF}
    
    public final RendererType renderer;
    public final String url;
    public final String fallbackUrl;
    public final int width;
    public final int height;
    public final boolean paginated;
    public final int textSize;
    public final BookEPUB.FontFace fontFace;
    public final String fontSet;
    public final String standardFontFamily;
    public final String userStyleSheetLocation;
    public final int headerTextSize;
    public final boolean playAudioByExternalPlayer;
    public final boolean playVideoByExternalPlayer;
    /**
     * The only non-final field. Constructors without a fileLinkInfo argument leave it null, and
     * the 17-argument constructor sets it after delegating. Callers may reassign it later without
     * changing equals or hashCode.
     */
    public Object fileLinkInfo;
    public final String contentFilePathSuffix;
    public final String fallbackType;

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl, Size2D size, boolean paginated, int textSize,
                              BookEPUB.FontFace fontFace, String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer, boolean playVideoByExternalPlayer, Object fileLinkInfo,
                              String contentFilePathSuffix, String fallbackType) {
        // Unpacks size into width and height and goes through the 17-argument constructor, so size
        // must be non-null and fileLinkInfo is kept.
        this(renderer, url, fallbackUrl, size.getWidth(), size.getHeight(), paginated, textSize, fontFace, fontSet,
             standardFontFamily, userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer, fileLinkInfo,
             contentFilePathSuffix, fallbackType);
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl, int width, int height, boolean paginated, int textSize,
                              BookEPUB.FontFace fontFace, String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer, boolean playVideoByExternalPlayer) {
        // Supplies an empty contentFilePathSuffix and a null fallbackType; fileLinkInfo stays
        // null.
        this(renderer, url, fallbackUrl, width, height, paginated, textSize, fontFace, fontSet, standardFontFamily,
             userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer, "", null);
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl, int width, int height, boolean paginated, int textSize,
                              BookEPUB.FontFace fontFace, String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer, boolean playVideoByExternalPlayer, Object fileLinkInfo,
                              String contentFilePathSuffix, String fallbackType) {
        this(renderer, url, fallbackUrl, width, height, paginated, textSize, fontFace, fontSet, standardFontFamily,
             userStyleSheetLocation, headerTextSize, playAudioByExternalPlayer, playVideoByExternalPlayer, contentFilePathSuffix, fallbackType);
        // Assigned after delegation because the core constructor always sets fileLinkInfo to null.
        this.fileLinkInfo = fileLinkInfo;
    }

    public RenderingParameter(RendererType renderer, String url, String fallbackUrl, int width, int height, boolean paginated, int textSize,
                              BookEPUB.FontFace fontFace, String fontSet, String standardFontFamily, String userStyleSheetLocation,
                              int headerTextSize, boolean playAudioByExternalPlayer, boolean playVideoByExternalPlayer,
                              String contentFilePathSuffix, String fallbackType) {
        // fallbackUrl, fontSet, standardFontFamily, contentFilePathSuffix and fallbackType are not
        // checked here. fallbackUrl and fallbackType may be null for equals and hashCode, but both
        // methods dereference fontSet and standardFontFamily, so those two must be non-null when
        // the methods are called.
        if ((renderer == null) || (url == null) || (fontFace == null) || (userStyleSheetLocation == null)) {
            throw new NullPointerException();
        }

        this.renderer = renderer;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.width = width;
        this.height = height;
        this.paginated = paginated;
        this.textSize = textSize;
        this.fontFace = fontFace;
        this.fontSet = fontSet;
        this.standardFontFamily = standardFontFamily;
        this.userStyleSheetLocation = userStyleSheetLocation;
        this.headerTextSize = headerTextSize;
        this.playAudioByExternalPlayer = playAudioByExternalPlayer;
        this.playVideoByExternalPlayer = playVideoByExternalPlayer;
        this.fileLinkInfo = null;
        this.contentFilePathSuffix = contentFilePathSuffix;
        this.fallbackType = fallbackType;
    }

    /**
     * Overloads equals rather than overriding it. Objects.equal is used only for fallbackUrl and
     * fallbackType, the fields allowed to be null. Enums and primitives are compared with ==.
     */
    public boolean equals(RenderingParameter right) {
        return right != null &&
               renderer == right.renderer &&
               url.contentEquals(right.url) &&
               Objects.equal(fallbackUrl, right.fallbackUrl) &&
               width == right.width &&
               height == right.height &&
               paginated == right.paginated &&
               textSize == right.textSize &&
               fontFace == right.fontFace &&
               fontSet.equals(right.fontSet) &&
               standardFontFamily.equals(right.standardFontFamily) &&
               userStyleSheetLocation.contentEquals(right.userStyleSheetLocation) &&
               headerTextSize == right.headerTextSize &&
               playAudioByExternalPlayer == right.playAudioByExternalPlayer &&
               playVideoByExternalPlayer == right.playVideoByExternalPlayer &&
               Objects.equal(fallbackType, right.fallbackType);
    }

    @Override
    public boolean equals(Object right) {
        // instanceof is false for null, so a null argument yields false before the typed overload
        // is reached.
        return (right instanceof RenderingParameter) && equals((RenderingParameter)right);
    }

    @Override
    public int hashCode() {
        // Folds in each field by multiplying the running value by 7 and XORing the field's hash.
        // The same fields equals compares are used, so equal parameters get equal hashes; overflow
        // simply wraps.
        int hash;
        hash = renderer.hashCode();
        hash = hash * 7 ^ url.hashCode();
        // The multiply still happens when fallbackUrl is null, so later fields keep their position
        // and a null field contributes nothing.
        hash = hash * 7;
        if (fallbackUrl != null) hash ^= fallbackUrl.hashCode();
        // Packs both dimensions into one int: width 800 and height 600 give 800<<16 = 52428800,
        // which XOR 600 makes 52429400.
        hash = hash * 7 ^ (width << 16 ^ height);
        hash = hash * 7 ^ Boolean.valueOf(paginated).hashCode();
        hash = hash * 7 ^ textSize;
        hash = hash * 7 ^ fontFace.hashCode();
        hash = hash * 7 ^ fontSet.hashCode();
        hash = hash * 7 ^ standardFontFamily.hashCode();
        hash = hash * 7 ^ userStyleSheetLocation.hashCode();
        hash = hash * 7 ^ headerTextSize;
        hash = hash * 7 ^ Boolean.valueOf(playAudioByExternalPlayer).hashCode();
        hash = hash * 7 ^ Boolean.valueOf(playVideoByExternalPlayer).hashCode();
        hash = hash * 7;
        if (fallbackType != null) hash ^= fallbackType.hashCode();
        return hash;
    }
}
