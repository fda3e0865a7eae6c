package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

/**
 * Unchecked, with no message and no cause.
 */
public class WidgetError extends RuntimeException {
}
