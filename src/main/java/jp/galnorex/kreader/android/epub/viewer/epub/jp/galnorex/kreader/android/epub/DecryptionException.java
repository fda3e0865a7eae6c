/*
 * An unchecked exception that declares no fields, message or constructors.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

public class DecryptionException extends RuntimeException {
}
