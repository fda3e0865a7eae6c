/*
 * Unchecked exception carrying no message or cause, named for a full queue.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class QueueFullException extends RuntimeException {
	public QueueFullException() {
		super();
	}
}
