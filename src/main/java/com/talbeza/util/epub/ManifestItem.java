package com.talbeza.util.epub;

/**
 * Items of this type make up a spine item's fallback chain.
 */
public interface ManifestItem {
    String getId();
    String getPath();
    String getHref();
    String getMediaType();
    /**
     * Returns an OS-dependent object that can be used to identify the file e.g. for hard-linking.
     */
    Object getFileLinkInfo();
}
