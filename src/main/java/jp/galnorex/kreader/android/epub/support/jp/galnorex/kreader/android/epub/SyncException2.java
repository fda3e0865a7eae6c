/*
 * An unchecked exception type with no fields, message or constructors of its own.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class SyncException2 extends RuntimeException {
}
