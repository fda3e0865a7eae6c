package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

/**
 * A chapter of a book in its table of contents: its title and first page.
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final int page;

    /**
     * Title and page are kept as given, with no checks on null or on the page's range.
     */
    public ChapterInfo(String title, int page) {
        this.title = title;
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }
}
