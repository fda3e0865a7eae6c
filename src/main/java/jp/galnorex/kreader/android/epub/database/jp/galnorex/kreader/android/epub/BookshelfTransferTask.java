/*
 * Starts a bookshelf transfer as a background task. start() checks its arguments, then builds the
 * task and runs it; onPreExecute() shows a wait dialog; runInBackground() sets up a purchase
 * downloader and drives a PortalTask with it. A TaskStateError at any of these steps is caught and
 * the step ends quietly.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import java.util.Map;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseDownloader;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

public class BookshelfTransferTask extends TransferTaskBase {

	public BookshelfTransferTask(final boolean showProgress,
			final boolean lockScreen, final Activity owner,
			final boolean ignoreCache,
			final boolean ignoreLiveStatus, final Map<String, String> postForm,
			final Map<String, Boolean> resultMap,
			final Map<String, String> rawResponse) {
		super(showProgress, lockScreen, owner, ignoreCache, ignoreLiveStatus,
				postForm, resultMap, rawResponse);
	}

	public static void start(final boolean showProgress,
			final boolean lockScreen, final Activity owner,
			final boolean ignoreCache,
			final boolean ignoreLiveStatus, final Map<String, String> postForm,
			final Map<String, Boolean> resultMap,
			final Map<String, String> rawResponse) {
		try {
			// A progress display needs a post form, so this combination is rejected. The
			// IllegalArgumentException is not caught here and reaches the caller.
			if (showProgress && postForm == null) {
				throw new IllegalArgumentException(
						StringDecryptor.regionMatches("", -9));
			}
			new BookshelfTransferTask(showProgress, lockScreen, owner,
					ignoreCache, ignoreLiveStatus, postForm, resultMap,
					rawResponse).executeOnLegacy();
		} catch (TaskStateError e) {
		}
	}

	@Override
	public void onPreExecute() {
		try {
			super.onPreExecute();

			// ウェイトダイアログ
			waitDialog = new LoadingDialog(activity,
					R.string.BOOKSHELF_TRANSFER_WAIT_DIALOG_MESSAGE);
			// The dialog cannot be cancelled, so the user cannot dismiss it while the transfer
			// runs.
			waitDialog.setCancelable(false);
			waitDialog.show();
		} catch (TaskStateError e) {
		}
	}

	@Override
	public void runInBackground() {
		try {
			// The owner activity is cast to BookListActivity, so starting this task from any other
			// activity fails here with a ClassCastException.
			final PurchaseDownloader downloader = PurchaseDownloader.create(activity,
					BookListActivity.createCallback((BookListActivity) activity));
			downloader.setReady(true);
			final PortalTask task = new PortalTask(downloader);

			// The callback is reset before the portal task runs, so it holds nothing from earlier
			// runs.
			downloader.getCallback().reset();

			// 非同期で実行できない場合はこのスレッドで処理する
			if (task.isAsynchronous()) {
				task.executeOnLegacy();
			} else {
				// In the inline branch, onFinished() runs on this same thread, right after the
				// work completes.
				task.runInBackground();
				task.onFinished();
			}
		} catch (TaskStateError e) {
		}
	}

}
