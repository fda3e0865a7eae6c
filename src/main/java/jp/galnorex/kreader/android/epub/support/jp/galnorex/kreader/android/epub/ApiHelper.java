package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfListActivity;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.BuildConfig;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;

/**
 * Receives the download queue's broadcasts (PlaybackQueue) for a screen and calls the screen's
 * download hooks: queued, started, completed, failed, cancelled, and opening a downloaded book.
 */
public class ApiHelper extends BroadcastReceiver {
    public static final String ACTION_SYNC = BuildConfig.libraryPackage + ".action.DOWNLOAD_SYNC";
    /**
     * ACTION is the same string as ACTION_SYNC, so a receiver registered for either gets the same
     * broadcasts.
     */
    public static final String ACTION = ACTION_SYNC;
    public static final String EXTRA_OP = "op";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_ITEM = "item";

    /** What happened to a queued download. */
    public enum SyncOp {
        START, NEXT, SWITCH, COMPLETE, UPDATE, REMOVE, DESELECT, OPEN
    }

    /**
     * Exactly one of screen and shelf is set, depending on the constructor used, and onReceive
     * routes by whether screen is null.
     */
    private final KreaderActivity screen;
    private final BookshelfListActivity shelf;

    public ApiHelper(KreaderActivity screen) {
        this.screen = screen;
        this.shelf = null;
    }

    public ApiHelper(BookshelfListActivity shelf) {
        this.screen = null;
        this.shelf = shelf;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These casts throw ClassCastException if the extras hold other types.
        SyncOp op = (SyncOp) intent.getSerializableExtra(EXTRA_OP);
        String bookId = intent.getStringExtra(EXTRA_ID);
        DownloadItem item = (DownloadItem) intent.getSerializableExtra(EXTRA_ITEM);
        Object book = intent.getSerializableExtra(EXTRA_BOOK);
        // An intent without an op or a book id is dropped. Item and book may still be null and are
        // passed on as they are.
        if (op == null || bookId == null) {
            return;
        }
        if (screen != null) {
            toScreen(op, bookId, item, book);
        } else {
            toShelf(op, bookId, item, book);
        }
    }

    private void toScreen(SyncOp op, String bookId, DownloadItem item, Object book) {
        switch (op) {
            case START:
                screen.onBookListRequest(bookId);
                break;
            case NEXT:
                screen.onItemClicked(bookId);
                break;
            case SWITCH:
            case COMPLETE:
                screen.onBookListAction(bookId, item);
                break;
            case UPDATE:
                // A null item, or any request other than SERVER_ERROR, counts as a failed
                // download.
                if (item != null && DownloadRequest.SERVER_ERROR == item.getRequest()) {
                    screen.onServerMaintenance(bookId, item);
                } else {
                    screen.onDownloadFailed(bookId, item);
                }
                break;
            // OPEN first reports the download as done, then opens the book only when the extra is
            // a BookEntry. A book of any other type is ignored.
            case OPEN:
                screen.onBookListAction(bookId, item);
                if (book instanceof BookEntry) {
                    screen.handleRequest((BookEntry) book);
                }
                break;
            // REMOVE and DESELECT land here, as would any op added to SyncOp later.
            default:
                screen.onBookListChanged(bookId, item);
                break;
        }
    }

    private void toShelf(SyncOp op, String bookId, DownloadItem item, Object book) {
        switch (op) {
            case START:
                shelf.onDownloadQueued(bookId);
                break;
            case NEXT:
                shelf.onDownloadStarted(bookId);
                break;
            case SWITCH:
            case COMPLETE:
                shelf.onDownloadCompleted(bookId, item);
                break;
            case UPDATE:
                shelf.onDownloadFailed(bookId, item);
                break;
            case OPEN:
                shelf.onDownloadCompleted(bookId, item);
                // The shelf opens only a BookFileInfo, not the BookEntry that the screen expects.
                if (book instanceof BookFileInfo) {
                    shelf.openBook((BookFileInfo) book);
                }
                break;
            // REMOVE, DESELECT and any later op are reported to the shelf as cancellations.
            default:
                shelf.onDownloadCanceled(bookId);
                break;
        }
    }
}
