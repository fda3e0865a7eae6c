package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * A book could not be opened.
 */
public class BookOpenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it. The message says why.
     */
    public BookOpenException(String message) {
        super(message);
    }
}
