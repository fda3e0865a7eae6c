/*
 * Declares an unchecked exception carrying no state beyond what RuntimeException provides.
 */
package jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub;

public class StoreTimeout extends RuntimeException {
}
