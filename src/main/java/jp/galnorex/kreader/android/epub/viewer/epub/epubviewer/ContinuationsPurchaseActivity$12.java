package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.DialogInterface;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;

// Purchase confirmed: goes on with the purchase flow of the book.
public class ContinuationsPurchaseActivity$12 implements DialogInterface.OnClickListener {
    private final ContinuationsPurchaseActivity activity;
    private final BookEntry book;

    public ContinuationsPurchaseActivity$12(ContinuationsPurchaseActivity activity, BookEntry book) {
        this.activity = activity;
        this.book = book;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The book's own id is passed here, where the owned-item click passes the item's id.
        ContinuationsPurchaseActivity.retryPurchaseFlow(activity, book, book.getBookId());
    }
}
