package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, with only the default constructor: no message, no cause.
 */
public class ZookeeperException extends RuntimeException {
}
