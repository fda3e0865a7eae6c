package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.view.View;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.StoreLauncher;
import jp.cdjapan.ebook.android.R;

// A continued or related item: an owned book is read or fetched (after the purchase
// confirmation when it must be bought); any other item opens its page in the store.
public class ContinuationsPurchaseActivity$10 implements View.OnClickListener {
    private final ContinuationsPurchaseActivity activity;
    private final BookItem item;

    public ContinuationsPurchaseActivity$10(ContinuationsPurchaseActivity activity, BookItem item, int listLayoutId) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        BookEntry book = ContinuationsPurchaseActivity.lookupPurchaseItem(activity, item.getBookId());
        // No local book has this id, so the store's product page opens, with the path built from
        // the id.
        if (book == null) {
            StoreLauncher.openLink(activity, activity.getString(R.string.PcStore_Product_Detail_Path, item.getBookId()));
        } else if (book.isPurchaseRequired()) {
            ContinuationsPurchaseActivity.retryPurchase(activity, book);
        } else {
            // The book is owned and nothing needs buying, so it goes straight into the flow with
            // the item's id.
            ContinuationsPurchaseActivity.retryPurchaseFlow(activity, book, item.getBookId());
        }
    }
}
