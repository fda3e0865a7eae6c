/*
 * Unchecked exception that declares just an empty no-argument constructor.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class SyncException extends RuntimeException {
    public SyncException() {
    }
}
