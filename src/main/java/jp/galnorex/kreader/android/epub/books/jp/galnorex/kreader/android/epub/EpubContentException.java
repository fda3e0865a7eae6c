package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

/**
 * Unchecked and without a message; callers raise it bare.
 */
public class EpubContentException extends RuntimeException {
}
