package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

/**
 * A book the store handles for the user (a download, a purchase): its id, the
 * state of its store account check and where the request came from.
 */
public abstract class BookRecord implements Serializable {

    /**
     * Kept fixed so records already serialized still read back after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /** What a content item is, as the store and the download queue tell them apart. */
    public enum ContentKind {
        BOOK, SUBSCRIPTION, EXTENDED, SHELF_ITEM, BOOKSHELF, LOCKED, REMOTE, LOCAL, DEFAULT
    }

    /**
     * Fixed at construction. Subclasses cannot change it.
     */
    private final String bookId;
    private String source;
    private boolean retry;
    private String errorText;
    private boolean accountVerified;
    /**
     * Starts true, while the other flags start false and the texts null.
     */
    private boolean enabled = true;

    protected BookRecord(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** Where the request came from (a link, a notice); null for the user's own request. */
    public String getSource() {
        return source;
    }

    public boolean isRetry() {
        return retry;
    }

    public String getErrorText() {
        return errorText;
    }

    public boolean isAccountVerified() {
        return accountVerified;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
