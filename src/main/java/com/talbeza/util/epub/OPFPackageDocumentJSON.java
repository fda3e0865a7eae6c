package com.talbeza.util.epub;

import java.util.Collections;
import java.util.List;

/**
 * Per-file information of a package document in its JSON form: the size of each page image and
 * the link areas on it. {@link ManifestItem#getFileLinkInfo()} returns a {@link FileLinkInfo}
 * for the files that have such information.
 */
public final class OPFPackageDocumentJSON {
    /**
     * Holder of the nested types only; never instantiated.
     */
    private OPFPackageDocumentJSON() {
    }

    public static final class FileLinkInfo {
        private final PageLinkInfoList mPageLinkInfoList;

        /**
         * The list is wrapped, not copied: later changes to the caller's list show through.
         */
        public FileLinkInfo(List<PageLinkInfoItem> items) {
            mPageLinkInfoList = new PageLinkInfoList(items);
        }

        public PageLinkInfoList getPageLinkInfoList() {
            return mPageLinkInfoList;
        }
    }

    public static final class PageLinkInfoList {
        private final List<PageLinkInfoItem> mItems;

        PageLinkInfoList(List<PageLinkInfoItem> items) {
            mItems = Collections.unmodifiableList(items);
        }

        public List<PageLinkInfoItem> getPageLinkInfoList() {
            return mItems;
        }
    }

    /** A page: its size and its links, each an area and the href it points at. */
    public static final class PageLinkInfoItem {
        private final Rectangle mSize;
        private final List<Rectangle> mLinks;
        private final List<String> mHrefs;

        public PageLinkInfoItem(Rectangle size, List<Rectangle> links, List<String> hrefs) {
            // links and hrefs are parallel: hrefs.get(i) is the target of links.get(i).
            if (links.size() != hrefs.size()) {
                throw new IllegalArgumentException();
            }
            mSize = size;
            mLinks = Collections.unmodifiableList(links);
            mHrefs = Collections.unmodifiableList(hrefs);
        }

        public Rectangle getSize() {
            return mSize;
        }

        public List<Rectangle> getLinkList() {
            return mLinks;
        }

        /** The area of the first link containing the point, or null. */
        public Rectangle getRect(int x, int y) {
            int i = indexOfLink(x, y);
            return i < 0 ? null : mLinks.get(i);
        }

        /** The href of the first link containing the point, or null. */
        public String getHref(int x, int y) {
            int i = indexOfLink(x, y);
            return i < 0 ? null : mHrefs.get(i);
        }

        /**
         * Areas are checked in list order, so the first one wins where areas overlap; null areas
         * are skipped; -1 when none matches.
         */
        private int indexOfLink(int x, int y) {
            for (int i = 0; i < mLinks.size(); i++) {
                Rectangle link = mLinks.get(i);
                if (link != null && link.contains(x, y)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
