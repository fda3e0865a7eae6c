package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, and it carries no message or cause.
 */
public class SilentException extends RuntimeException {
}
