/*
 * Unchecked exception type that only extends RuntimeException, adding nothing.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class ShelfStateException2 extends RuntimeException {

}
