package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.util.List;

/**
 * The chapters of a book read while it downloads: their indexes and addresses.
 */
public class ChapterList {

    public static class ChapterEntry {
        private final int index;
        private final String url;

        /**
         * Index and address are stored without checks.
         */
        public ChapterEntry(int index, String url) {
            this.index = index;
            this.url = url;
        }

        public int getIndex() {
            return index;
        }

        public String getUrl() {
            return url;
        }
    }

    private final List<ChapterEntry> entries;

    public ChapterList(List<ChapterEntry> entries) {
        // The list is kept as passed, not copied, so changes the caller makes show through
        // getEntries.
        this.entries = entries;
    }

    public List<ChapterEntry> getEntries() {
        return entries;
    }
}
