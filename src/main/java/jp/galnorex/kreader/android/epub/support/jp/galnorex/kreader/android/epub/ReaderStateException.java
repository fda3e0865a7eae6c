/*
 * Unchecked exception with an explicit no-argument constructor and no message.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class ReaderStateException extends RuntimeException {
    public ReaderStateException() {
        super();
    }
}
