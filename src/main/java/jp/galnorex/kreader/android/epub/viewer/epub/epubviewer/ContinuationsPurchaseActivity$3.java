package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.view.View;

import java.util.List;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseTask;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.cdjapan.ebook.android.R;

// The next volumes of the series: listed in the continued items part, or in the related items
// part where that part is hidden (subscriptions).
public class ContinuationsPurchaseActivity$3 implements PurchaseTask.Callback {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$3(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(List<BookItem> items) {
        // A null list means the load failed. An empty list still goes to populateItemList.
        if (items == null) {
            activity.showErrorMessage(activity.getString(R.string.ERROR_DIALOG_FACTORY_1));
            return;
        }
        // The target layout follows the continued part's visibility, so that visibility must be
        // settled before this callback runs.
        boolean continued = activity.findViewById(R.id.ContinueItemPart).getVisibility() == View.VISIBLE;
        activity.populateItemList(items, continued ? R.id.ContinuedItemsLayout : R.id.RelatedItemsLayout);
    }
}
