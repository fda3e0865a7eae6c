/*
 * Click handler for a BookDetailViewActivity that clears the current book's reading progress and
 * stores it through the activity's data source. The view is held in state 7 while this runs and
 * set to state 4 afterwards. A successful save can lead to PortalActions.showConfirm, with
 * BookDetailViewActivityClosure12x1 as its callback, and the progress label is refreshed last.
 */
package jp.galnorex.kreader.android.epub.books;

import android.view.View;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.portal.PortalActions;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.cdjapan.ebook.android.R;

public class BookDetailViewActivityClosure12
implements View.OnClickListener {
    public final BookDetailViewActivity this$0;

    public BookDetailViewActivityClosure12(BookDetailViewActivity bookDetailViewActivity) {
        this.this$0 = bookDetailViewActivity;
    }

    @Override
    public void onClick(View view) {
        BookDetailViewActivity.setBookKey(this.this$0, BookDetailViewActivity.getBookKey(this.this$0));
        this.this$0.setViewState(7);
        String bookKey = BookDetailViewActivity.getBookKey(this.this$0);
        if (DebugLog.DEBUG) {
            DebugLog.logDebug(SubstringDecryptor.decrypt(74, "") + bookKey);
        }
        // An empty key returns here, before setViewState(4), so the view is left in state 7 and
        // nothing is changed or saved.
        if (StrUtil.isEmpty(bookKey)) {
            return;
        }
        // The path, last-opened time, page index and flagged mark are reset before the save so
        // that the stored state reflects the cleared book.
        BookDetailViewActivity.getCurrentBook(this.this$0).setPath(null);
        BookDetailViewActivity.getCurrentBook(this.this$0).setLastOpened(0L);
        BookDetailViewActivity.getCurrentBook(this.this$0).setPageIndex(0);
        BookDetailViewActivity.getCurrentBook(this.this$0).setFlagged(false);
        // Only a true result leads on to the confirmation check. The path and page index passed
        // here are read back from the book after the reset.
        if (BookDetailViewActivity.getDataSource(this.this$0).saveReadingState(BookDetailViewActivity.getCurrentBook(this.this$0), BookDetailViewActivity.getCurrentBook(this.this$0).getPath(), -1L, BookDetailViewActivity.getCurrentBook(this.this$0).getPageIndex(), BookDetailViewActivity.getCurrentBook(this.this$0).isCompleted(), -1L)) {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug(SubstringDecryptor.decrypt(86, ""));
            }
            // A data source that is not a BookDatabase2 counts as having a note, so only a
            // BookDatabase2 can block the confirmation through this check.
            boolean noteExists = BookDetailViewActivity.getDataSource(this.this$0) instanceof BookDatabase2 ? ((BookDatabase2)BookDetailViewActivity.getDataSource(this.this$0)).hasNote(BookDetailViewActivity.getBookKey(this.this$0)) : true;
            if (this.this$0.isBusy() && !BookDetailViewActivity.isDownloading(this.this$0) && !BookDetailViewActivity.getCurrentBook(this.this$0).hasPendingSync() && noteExists) {
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug(SubstringDecryptor.decrypt(132, ""));
                }
                PortalActions.showConfirm(this.this$0, bookKey, new BookDetailViewActivityClosure12x1(this));
            }
        }
        ((TextView)this.this$0.findViewById(R.id.ReadingAdvancePercent)).setText(String.format(StringDecryptor.decrypt("'g! ", -94), BookDetailViewActivity.getCurrentBook(this.this$0).getPageIndex()));
        // Reached for any non-empty key, whether or not the save succeeded.
        this.this$0.setViewState(4);
    }
}
