/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

public class ValueUpdateException extends RuntimeException {}
