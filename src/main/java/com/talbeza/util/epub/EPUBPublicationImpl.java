package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An {@link EPUBPublication} read from a package document by {@link AbstractOCFContainer}.
 */
public final class EPUBPublicationImpl implements EPUBPublication {
    /**
     * The package-private fields are filled in from the package document. Getters hand out copies,
     * so callers cannot change these lists.
     */
    String mPath = "";
    String mDefaultTitle;
    Date mDefaultDate;
    final List<String> mCreators = new ArrayList<String>();
    final List<String> mLanguages = new ArrayList<String>();
    final List<SpineItemRefImpl> mSpine = new ArrayList<SpineItemRefImpl>();
    final List<NavigationList> mNavigationLists = new ArrayList<NavigationList>();
    /**
     * Starts empty rather than null, so getNavPoints works when no NCX was read.
     */
    NavPoint[] mNavPoints = new NavPoint[0];
    String mNavigationDocumentPath;
    String mRichNavigationDocumentPath;
    /**
     * Starts as an empty list, so getRichNavigationItems works when no rich navigation was read.
     */
    List<RichNavigationItem> mRichNavigationItems = Collections.emptyList();
    String mEBPAJGuide;
    String mEBPAJGuideVersion;
    final List<String> mAccessMetaProperties = new ArrayList<String>();
    PageProgressionDirection mPageProgressionDirection;

    EPUBPublicationImpl() {
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getDefaultTitle() {
        return mDefaultTitle;
    }

    @Override
    public Date getDefaultDate() {
        return mDefaultDate;
    }

    @Override
    public String[] getCreators() {
        return mCreators.toArray(new String[mCreators.size()]);
    }

    @Override
    public String[] getLanguages() {
        return mLanguages.toArray(new String[mLanguages.size()]);
    }

    @Override
    public SpineItemRef[] getSpineList() {
        return mSpine.toArray(new SpineItemRef[mSpine.size()]);
    }

    @Override
    public NavigationList getNavigationList(String type) {
        // Returns the first list, in the order read, whose types include the type. A list that
        // carries several types answers for each of them.
        for (NavigationList list : mNavigationLists) {
            String[] types = list.getTypes();
            for (String t : types) {
                if (t.equals(type)) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public NavigationList[] getNavigationLists() {
        return mNavigationLists.toArray(new NavigationList[mNavigationLists.size()]);
    }

    @Override
    public String getNavigationDocumentPath() {
        return mNavigationDocumentPath;
    }

    @Override
    public RichNavigationItem[] getRichNavigationItems() {
        return mRichNavigationItems.toArray(new RichNavigationItem[mRichNavigationItems.size()]);
    }

    @Override
    public String getRichNavigationDocumentPath() {
        return mRichNavigationDocumentPath;
    }

    @Override
    public String getEBPAJGuide() {
        return mEBPAJGuide;
    }

    @Override
    public String getEBPAJGuideVersion() {
        return mEBPAJGuideVersion;
    }

    @Override
    public int getStartSpineIndex() {
        // This is the first linear itemref. If there is none, or the spine is empty, it returns 0,
        // which is not a valid index for an empty spine.
        for (int i = 0; i < mSpine.size(); i++) {
            if (mSpine.get(i).isLinear()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public NavPoint[] getNavPoints() {
        return mNavPoints.clone();
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    /** The access:* meta properties of the package; the same for every guide version. */
    @Override
    public List<String> getAccessMetaProperties(String eBPAJGuideVersion) {
        return Collections.unmodifiableList(mAccessMetaProperties);
    }

    static String[] toArray(List<String> list) {
        // A null list becomes an empty array, so the types and creators getters never return null.
        return list == null ? new String[0] : list.toArray(new String[list.size()]);
    }

    /** Container path of a URI relative to the container root, without its fragment. */
    static String toPath(URI uri) {
        if (uri == null) {
            return null;
        }
        // getPath drops query and fragment and decodes escapes. For example,
        // "OEBPS/ch%201.xhtml#p2" gives "OEBPS/ch 1.xhtml". An opaque URI such as "mailto:x" has a
        // null path and gives "".
        String path = uri.getPath();
        return path == null ? "" : path;
    }

    static final class ManifestItemImpl implements ManifestItem {
        final String mId;
        final String mHref;
        final String mPath;
        final String mMediaType;
        final String mFallback;
        final List<String> mProperties;

        ManifestItemImpl(String id, String href, String path, String mediaType, String fallback,
                List<String> properties) {
            mId = id;
            mHref = href;
            mPath = path;
            mMediaType = mediaType;
            mFallback = fallback;
            // The properties list is kept as passed, without copying.
            mProperties = properties;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public String getHref() {
            return mHref;
        }

        @Override
        public String getMediaType() {
            return mMediaType;
        }

        @Override
        public Object getFileLinkInfo() {
            return null;
        }
    }

    static final class SpineItemRefImpl implements SpineItemRef {
        /**
         * Element 0 is the spine item itself and the rest are its fallbacks in order. The chain
         * must hold at least one item, or the getters below throw.
         */
        private final ManifestItem[] mFallbackChain;
        private final boolean mCircular;
        private final boolean mLinear;
        private final SpreadLayoutSpec mSpec;
        private final int mCFIIndex;

        SpineItemRefImpl(ManifestItem[] fallbackChain, boolean circular, boolean linear, SpreadLayoutSpec spec,
                int cfiIndex) {
            mFallbackChain = fallbackChain;
            mCircular = circular;
            mLinear = linear;
            mSpec = spec;
            mCFIIndex = cfiIndex;
        }

        @Override
        @Deprecated
        public String getHref() {
            return mFallbackChain[0].getHref();
        }

        @Override
        public String getId() {
            return mFallbackChain[0].getId();
        }

        @Override
        @Deprecated
        public String getMediaType() {
            return mFallbackChain[0].getMediaType();
        }

        @Override
        public boolean isLinear() {
            return mLinear;
        }

        @Override
        public SpreadLayoutSpec getSpreadLayoutSpec() {
            return mSpec;
        }

        @Override
        public ManifestItem[] getFallbackChain() {
            // This is a shallow copy, so callers cannot reorder the chain but share the
            // ManifestItem objects.
            return mFallbackChain.clone();
        }

        @Override
        public boolean hasCircularFallbackChain() {
            return mCircular;
        }

        /** The CFI step of this itemref under the spine element: 2 for the first itemref, 4 for the next... */
        @Override
        public int getCFIIndex() {
            return mCFIIndex;
        }

        /** The media type of the first fallback of the item, or null if it has none. */
        @Override
        public String getFallbackType() {
            return mFallbackChain.length > 1 ? mFallbackChain[1].getMediaType() : null;
        }
    }

    static final class NavigationListImpl implements NavigationList {
        private final String mHeading;
        private final NavigationItem[] mItems;
        private final String[] mTypes;

        NavigationListImpl(String heading, List<NavigationItem> items, List<String> types) {
            mHeading = heading;
            // The items and types are copied at construction, so later changes to the caller's
            // lists do not show here.
            mItems = items.toArray(new NavigationItem[items.size()]);
            mTypes = toArray(types);
        }

        @Override
        public String getHeading() {
            return mHeading;
        }

        @Override
        public String[] getTypes() {
            return mTypes.clone();
        }

        @Override
        public NavigationItem[] getItems() {
            return mItems.clone();
        }
    }

    static class NavigationItemImpl implements NavigationItem {
        private final String mCaption;
        private final URI mUri;
        private final int mNestLevel;
        private final String[] mTypes;
        private final boolean mHidden;

        NavigationItemImpl(String caption, URI uri, int nestLevel, List<String> types, boolean hidden) {
            mCaption = caption;
            mUri = uri;
            mNestLevel = nestLevel;
            mTypes = toArray(types);
            mHidden = hidden;
        }

        @Override
        public int getNestLevel() {
            return mNestLevel;
        }

        @Override
        public String getCaption() {
            return mCaption;
        }

        @Override
        public String getPath() {
            return toPath(mUri);
        }

        @Override
        public URI getURI() {
            return mUri;
        }

        @Override
        public String[] getTypes() {
            return mTypes.clone();
        }

        @Override
        public boolean isHidden() {
            return mHidden;
        }
    }

    static final class NavPointImpl extends NavigationItemImpl implements NavPoint {
        private final int mPlayOrder;

        NavPointImpl(String label, URI uri, int nestLevel, int playOrder) {
            // NavPoints carry no types and are never hidden. The label serves as the caption.
            super(label, uri, nestLevel, null, false);
            mPlayOrder = playOrder;
        }

        @Override
        public int getPlayOrder() {
            return mPlayOrder;
        }

        @Override
        public String getDefaultLabel() {
            return getCaption();
        }
    }

    static final class RichNavigationItemImpl implements RichNavigationItem {
        private final String mTitle;
        private final String[] mCreators;
        private final String mIdentifier;
        private final URI mThumbnail;
        private final URI mHref;

        RichNavigationItemImpl(String title, List<String> creators, String identifier, URI thumbnail, URI href) {
            mTitle = title;
            mCreators = toArray(creators);
            mIdentifier = identifier;
            mThumbnail = thumbnail;
            mHref = href;
        }

        @Override
        public String[] getCreators() {
            return mCreators.clone();
        }

        @Override
        public String getIdentifier() {
            return mIdentifier;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getPath() {
            // This is the href's container path without its fragment, or null when the href is
            // null.
            return toPath(mHref);
        }

        @Override
        public String getThumbnailPath() {
            // This is null when there is no thumbnail.
            return toPath(mThumbnail);
        }
    }
}
