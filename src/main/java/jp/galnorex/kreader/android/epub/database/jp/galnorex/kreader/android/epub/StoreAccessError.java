package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, so it can propagate without a throws clause.
 */
public class StoreAccessError extends RuntimeException {
}
