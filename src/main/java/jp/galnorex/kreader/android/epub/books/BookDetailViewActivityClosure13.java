/*
 * Click handler for a BookDetailViewActivity that marks the current book as flagged, stamps it as
 * just read and opened, and saves the timestamp through the activity's data source. The view is
 * held in state 7 while this runs and set to state 5 at the end. On a successful save, the same
 * busy, download, sync and note checks as the reset handler can lead to PortalDialogs.confirm,
 * with BookDetailViewActivityClosure13x1 as its callback.
 */
package jp.galnorex.kreader.android.epub.books;

import android.view.View;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.portal.PortalDialogs;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;

public class BookDetailViewActivityClosure13
implements View.OnClickListener {
    public final BookDetailViewActivity this$0;

    public BookDetailViewActivityClosure13(BookDetailViewActivity bookDetailViewActivity) {
        this.this$0 = bookDetailViewActivity;
    }

    @Override
    public void onClick(View view) {
        BookDetailViewActivity.setBookKey(this.this$0, BookDetailViewActivity.getBookKey(this.this$0));
        this.this$0.setViewState(7);
        String bookKey = BookDetailViewActivity.getBookKey(this.this$0);
        if (DebugLog.DEBUG) {
            DebugLog.logDebug(StringDecryptor.decrypt("", 7) + bookKey);
        }
        // An empty key returns before setViewState(5), leaving the view in state 7 and the book
        // untouched.
        if (StrUtil.isEmpty(bookKey)) {
            return;
        }
        BookDetailViewActivity.getCurrentBook(this.this$0).setFlagged(true);
        // One captured time feeds lastRead, lastOpened and the saved timestamp, so all three match
        // exactly.
        long now = System.currentTimeMillis();
        BookDetailViewActivity.getCurrentBook(this.this$0).setLastRead(now);
        BookDetailViewActivity.getCurrentBook(this.this$0).setLastOpened(now);
        if (BookDetailViewActivity.getDataSource(this.this$0).saveTimestamp(bookKey, BookDetailViewActivity.getCurrentBook(this.this$0).getPageIndex(), BookDetailViewActivity.getCurrentBook(this.this$0).isCompleted(), now)) {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug(StringDecryptor.decrypt("", 33));
            }
            // Sources that are not a BookDatabase2 are treated as having a note, so only a
            // BookDatabase2 can block the confirmation here.
            boolean noteExists = BookDetailViewActivity.getDataSource(this.this$0) instanceof BookDatabase2 ? ((BookDatabase2)BookDetailViewActivity.getDataSource(this.this$0)).hasNote(BookDetailViewActivity.getBookKey(this.this$0)) : true;
            if (this.this$0.isBusy() && !BookDetailViewActivity.isDownloading(this.this$0) && !BookDetailViewActivity.getCurrentBook(this.this$0).hasPendingSync() && noteExists) {
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug(SubstringDecryptor.decrypt(6, ""));
                }
                PortalDialogs.confirm(this.this$0, bookKey, new BookDetailViewActivityClosure13x1(this));
            }
        }
        // Runs for every non-empty key, whether or not the save returned true.
        this.this$0.setViewState(5);
    }
}
