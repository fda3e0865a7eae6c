package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, so callers need not declare the wrapped cause.
 */
public class ZkException extends RuntimeException {

    public ZkException(Throwable cause) {
        super(cause);
    }
}
