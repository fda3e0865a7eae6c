package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

/**
 * It is unchecked, so callers need not declare it, and it carries no message.
 */
public class GuardException extends RuntimeException {
}
