package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

/**
 * Where and how the viewer opens a book: the page, chapter, text offset and length to
 * show, and the display mode.
 */
public class ViewerOptions implements Serializable {

    /**
     * Keep this id while the five fields stay as they are, so that serialized options still read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private final int page;
    private final int chapter;
    private final int offset;
    private final int length;
    private final int mode;

    /**
     * All values are kept as given, with no range checks; a negative page, offset or length passes
     * through.
     */
    public ViewerOptions(int page, int chapter, int offset, int length, int mode) {
        this.page = page;
        this.chapter = chapter;
        this.offset = offset;
        this.length = length;
        this.mode = mode;
    }

    public int getPage() {
        return page;
    }

    public int getChapter() {
        return chapter;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public int getMode() {
        return mode;
    }
}
