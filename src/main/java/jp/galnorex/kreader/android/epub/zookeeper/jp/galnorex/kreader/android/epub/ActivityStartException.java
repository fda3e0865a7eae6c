package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * Unchecked and bare: no message, no cause.
 */
public class ActivityStartException extends RuntimeException {
}
