package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.view.View;

import java.util.List;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.RelatedItemsLoader;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.widget.CustomRatingBar;
import jp.cdjapan.ebook.android.R;

// Related items of the series; when the store can't be reached the part is hidden and rating is off.
public class ContinuationsPurchaseActivity$5 implements RelatedItemsLoader.Callback {
    private final ContinuationsPurchaseActivity activity;
    private final CustomRatingBar ratingBar;

    public ContinuationsPurchaseActivity$5(ContinuationsPurchaseActivity activity, CustomRatingBar ratingBar) {
        this.activity = activity;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onLoaded(List<BookItem> items) {
        // Null means the store couldn't be reached: the part is hidden and rating is turned off.
        // An empty list only hides the part, and rating stays on.
        if (items == null) {
            activity.findViewById(R.id.RelatedItemPart).setVisibility(View.GONE);
            ratingBar.setEnabled(false);
        } else if (items.isEmpty()) {
            activity.findViewById(R.id.RelatedItemPart).setVisibility(View.GONE);
        } else {
            activity.populateItemList(items, R.id.RelatedItemsLayout);
        }
    }
}
