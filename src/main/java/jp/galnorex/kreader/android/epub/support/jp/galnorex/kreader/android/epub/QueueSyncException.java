/*
 * Unchecked exception carrying no message or cause, named for queue sync.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class QueueSyncException extends RuntimeException {
	public QueueSyncException() {
		super();
	}
}
