package com.talbeza.util.epub;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * The interface, which defines all of the information contained in an EPUB/EPUB-OCF publication.
 * 
 * In EPUB3, a publication consists of multiple renditions (content sets, each of which consists of multiple resources)
 * and is opened by an EPUBPublication instance.
 */
public interface EPUBPublication {
    /**
     * Type strings a caller can pass to getNavigationList(String).
     */
    public static final String NAVIGATION_TYPE_TOC        = "toc";
    public static final String NAVIGATION_TYPE_PAGE_LIST  = "page-list";
    public static final String NAVIGATION_TYPE_LANDMARKS  = "landmarks";
    
    /**
     * Returns the path of the rendition's base directory in the container.
     */
    String getPath();
    
    String getDefaultTitle();
    Date getDefaultDate();
    
    /**
     * Returns an array of all the dc:creator values for this publication.
     */
    String[] getCreators();
    
    /**
     * Returns an array of all the dc:language values for this publication.
     */
    String[] getLanguages();
    
    SpineItemRef[] getSpineList();
    NavigationList getNavigationList(String type);
    NavigationList[] getNavigationLists();
    String getNavigationDocumentPath();
    /**
     * MetadataParser builds items of this type and leaves out graph entries that lack any of the
     * five fields, so the array can be shorter than the JSON graph.
     */
    RichNavigationItem[] getRichNavigationItems();
    String getRichNavigationDocumentPath();
    String getEBPAJGuide();
    String getEBPAJGuideVersion();
    
    public interface RichNavigationItem {
        String[] getCreators();
        String getIdentifier();
        String getTitle();
        String getPath();
        String getThumbnailPath();
    }
    
    /**
     * This interface is for items under the {@code <spine>} element.
     */
    public interface SpineItemRef {
        @Deprecated
        String getHref();
        String getId();
        @Deprecated
        String getMediaType();
        boolean isLinear();
        SpreadLayoutSpec getSpreadLayoutSpec();
        ManifestItem[] getFallbackChain();
        /**
         * Returns whether the fallback chain of this spine item is circular or not.
         * @return true if a spine item is found to be in a circular fallback chain.
         */
        boolean hasCircularFallbackChain();
        int getCFIIndex();

        /**
         * Returns the fallback type associated with this item.
         */
        String getFallbackType();
    }
    
    public interface NavigationList {
        String   getHeading();
        String[] getTypes();
        NavigationItem[] getItems();
    }
    
    /**
     * An item of a navigation list.
     */
    public interface NavigationItem {
        /**
         * 0 is the top level; NavigationBuilder rejects negative levels and sets no upper bound.
         */
        int    getNestLevel();
        String getCaption();
        String   getPath();
        URI      getURI();
        String[] getTypes();
        boolean isHidden();
    }
    
    public interface NavPoint extends NavigationItem {
        int getPlayOrder();
        String getDefaultLabel();
        @Override
        String getPath();
    }
    
    /**
     * Returns the zero-based index of the first spine item which should be opened on opening this rendition.
     * @return The index of the spine item.
     */
    int getStartSpineIndex();

    /**
     * Returns all the navigation points of the book.
     */
    NavPoint[] getNavPoints();
    
    /**
     * Returns the page progession direction for this publication,
     * i.e. the order in which spine items should be progressed.
     */
    PageProgressionDirection getPageProgressionDirection();
    
    /**
     * The argument is a version string, such as the one getEBPAJGuideVersion() returns.
     */
    List<String> getAccessMetaProperties(String eBPAJGuideVersion);
}
