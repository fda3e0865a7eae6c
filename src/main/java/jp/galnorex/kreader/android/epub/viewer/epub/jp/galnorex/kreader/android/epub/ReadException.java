/*
 * An unchecked exception that adds no fields, message or constructors.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

public class ReadException extends RuntimeException {
}
