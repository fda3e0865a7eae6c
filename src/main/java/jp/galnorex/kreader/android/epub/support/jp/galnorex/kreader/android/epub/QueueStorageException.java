/*
 * Unchecked exception carrying no message or cause, named for queue storage.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class QueueStorageException extends RuntimeException {
	public QueueStorageException() {
		super();
	}
}
