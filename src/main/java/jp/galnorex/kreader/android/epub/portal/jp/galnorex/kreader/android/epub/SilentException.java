package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, with no message or cause; only the type says anything.
 */
public class SilentException extends RuntimeException {
}
