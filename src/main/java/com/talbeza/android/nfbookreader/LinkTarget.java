package com.talbeza.android.nfbookreader;

/**
 * The target of a link (or an image) found at a point of a page.
 */
public class LinkTarget {
    /**
     * Kept as found, without resolving it.
     */
    public final String href;

    public LinkTarget(String href) {
        this.href = href;
    }
}
