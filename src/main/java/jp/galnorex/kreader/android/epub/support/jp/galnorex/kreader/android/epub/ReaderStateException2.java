/*
 * Unchecked exception type declaring no fields, message or constructors of its own.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class ReaderStateException2 extends RuntimeException
{
}
