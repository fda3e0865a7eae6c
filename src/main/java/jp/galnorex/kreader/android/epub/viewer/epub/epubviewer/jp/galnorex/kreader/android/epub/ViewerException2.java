package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

/**
 * Unchecked like ViewerException, so no throws clause is needed.
 */
public class ViewerException2 extends RuntimeException {
}
