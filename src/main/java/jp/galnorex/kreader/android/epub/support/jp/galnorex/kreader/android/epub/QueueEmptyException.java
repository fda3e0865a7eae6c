/*
 * Unchecked exception carrying no message or cause, named for an empty queue.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class QueueEmptyException extends RuntimeException {
	public QueueEmptyException() {
		super();
	}
}
