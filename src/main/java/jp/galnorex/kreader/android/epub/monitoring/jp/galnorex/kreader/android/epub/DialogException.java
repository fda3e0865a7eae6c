package jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub;

/**
 * An exception to be thrown when error occurred on building the danger dialog.
 */
public class DialogException extends RuntimeException {}
