package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * ブックシェルフ例外
 */
public class BookshelfException extends RuntimeException {
}
