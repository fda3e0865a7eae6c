/*
 * Unchecked exception that declares nothing beyond RuntimeException's default constructor.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

public class ParseFailureException2 extends RuntimeException {

}
