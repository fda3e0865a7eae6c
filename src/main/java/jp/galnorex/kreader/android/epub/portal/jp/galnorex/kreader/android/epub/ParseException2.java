/*
 * Unchecked exception with no fields or custom constructors.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

public class ParseException2 extends RuntimeException {
}
