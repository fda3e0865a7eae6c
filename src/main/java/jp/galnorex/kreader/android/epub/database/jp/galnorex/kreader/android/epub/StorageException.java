package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * ストレージ例外
 */
public class StorageException extends RuntimeException {
}
