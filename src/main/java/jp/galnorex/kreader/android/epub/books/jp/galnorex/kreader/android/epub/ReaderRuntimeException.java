/*
 * Defines an unchecked exception that carries no message or cause.
 */
package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

public class ReaderRuntimeException extends RuntimeException {

    /**
     * Only constructor, so getMessage and getCause both return null.
     */
    public ReaderRuntimeException() {
        super();
    }

}
