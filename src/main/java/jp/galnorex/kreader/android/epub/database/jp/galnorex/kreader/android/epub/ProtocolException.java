package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * プロトコル例外
 */
public class ProtocolException extends RuntimeException {
}
