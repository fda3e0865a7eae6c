package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * A book file that is there but can't be used, with the reason.
 */
public class FileException extends RuntimeException {

    public enum Reason {
        /** The file is no book descriptor. */
        INVALID_FORMAT,
        /** The descriptor is another book's. */
        WRONG_BOOK
    }

    private final Reason reason;

    public FileException(Reason reason, String path) {
        // The message is the reason's name, a colon and the path, as in "WRONG_BOOK: " followed by
        // the path.
        super(reason + ": " + path);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
