package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;

/** Download and storage actions a screen starts for the books it shows. */
public class TokenStore {
    private final Activity activity;

    public TokenStore(Activity activity) {
        this.activity = activity;
    }

    public static Activity getActivity(TokenStore store) {
        return store.activity;
    }

    /**
     * Puts the book in the background download queue (at its head when {@code first}), then runs
     * {@code onQueued}.
     */
    public void requestDownload(EpubDatabase2 database, BookEntry book, boolean first, Runnable onQueued) {
        DownloadItem item = new DownloadItem(book.getBookId(), BookRecord.ContentKind.BOOK,
                DownloadItem.Holding.PURCHASE, MemoryConfig.DEFAULT, null);
        // The queue gets the application context, not the activity, so it can outlive this screen.
        PlaybackQueue.enqueueItem(item, first ? 0 : -1, activity.getApplicationContext());
        // This runs on the caller's thread right after enqueueing, not when the download ends.
        onQueued.run();
    }
}
