package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * 同期例外
 */
public class SyncException extends RuntimeException {
}
