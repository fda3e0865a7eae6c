package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;

/**
 * A document of the reading order (a spine item) as the engine shows it.
 */
public final class Chapter {
    private final URI mRelativeURI;
    private final String mId;
    private final OCFContentProvider.URIConverter mURIConverter;
    private final String mFallbackURI;
    private final String mMediaType;
    private final SpreadLayoutSpec mLayoutSpec;
    private final int mCFIIndex;
    private final Object mFileLinkInfo;
    private final String mFallbackType;

    /**
     * @param relativeURI the URI of the document relative to the container root
     * @param id the idref of the spine item ("" if none)
     * @param fallbackURI the relative URI of the document to show if this one can't be ("" if none)
     * @param cfiIndex the CFI step of the spine item (0 if none)
     * @param fallbackType the media type of the fallback, or null
     */
    public Chapter(String relativeURI, String id, OCFContentProvider.URIConverter uriConverter, String fallbackURI,
            String mediaType, SpreadLayoutSpec layoutSpec, int cfiIndex, Object fileLinkInfo, String fallbackType) {
        // Checked at once since getAbsoluteURI, getMediaType and isPrepaginated need them. id,
        // fallbackURI, fileLinkInfo and fallbackType may be null.
        if (relativeURI == null || uriConverter == null || mediaType == null || layoutSpec == null) {
            throw new NullPointerException();
        }
        // URI.create throws IllegalArgumentException for text that is not a valid URI, such as an
        // unquoted space.
        mRelativeURI = URI.create(relativeURI);
        mId = id;
        mURIConverter = uriConverter;
        mFallbackURI = fallbackURI;
        mMediaType = mediaType;
        mLayoutSpec = layoutSpec;
        mCFIIndex = cfiIndex;
        mFileLinkInfo = fileLinkInfo;
        mFallbackType = fallbackType;
    }

    /** The URI of the document relative to the container root. */
    public URI getRelativeURI() {
        return mRelativeURI;
    }

    /** The URI the document is loaded from (through {@link OCFContentProvider}). */
    public URI getAbsoluteURI() {
        // Absolutized on every call, through the converter of the container the chapter came from.
        return mURIConverter.absolutize(mRelativeURI);
    }

    /** The URI the fallback document is loaded from, or null. */
    public URI getAbsoluteFallbackURI() {
        // Both null and "" mean there is no fallback.
        if (mFallbackURI == null || mFallbackURI.length() == 0) {
            return null;
        }
        // Parsed on every call; it is not kept as a URI.
        return mURIConverter.absolutize(URI.create(mFallbackURI));
    }

    public String getId() {
        return mId;
    }

    public OCFContentProvider.URIConverter getURIConverter() {
        return mURIConverter;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public SpreadLayoutSpec getLayoutSpec() {
        return mLayoutSpec;
    }

    public int getCFIIndex() {
        return mCFIIndex;
    }

    public Object getFileLinkInfo() {
        return mFileLinkInfo;
    }

    public String getFallbackType() {
        return mFallbackType;
    }

    public boolean isPrepaginated() {
        // Any layout other than PREPAGINATED counts as reflowable.
        return mLayoutSpec.getRenditionLayout() == SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
    }
}
