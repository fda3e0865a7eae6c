/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package jp.galnorex.kreader.android.epub.portal.parser.jp.galnorex.kreader.android.epub;

public class ParserInputException extends RuntimeException {}
