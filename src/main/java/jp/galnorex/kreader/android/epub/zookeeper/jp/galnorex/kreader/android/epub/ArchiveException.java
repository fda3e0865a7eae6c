package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

public class ArchiveException extends RuntimeException {

    /**
     * The book's name is the message; the cause is the underlying I/O failure.
     */
    public ArchiveException(String name, Throwable cause) {
        super(name, cause);
    }
}
