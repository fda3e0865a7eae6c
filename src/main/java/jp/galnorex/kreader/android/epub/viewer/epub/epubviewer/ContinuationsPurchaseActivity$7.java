package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Intent;
import android.view.View;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;

// Header button that replaces the bookshelf button: back to the bookshelves, which refresh.
public class ContinuationsPurchaseActivity$7 implements View.OnClickListener {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$7(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The refresh is requested before the bookshelf starts, so the bookshelf sees it.
        // CLEAR_TOP brings back a bookshelf already in the task and closes the screens above it.
        ContinuationsPurchaseActivity.requestRefresh(activity);
        activity.startActivity(new Intent(activity, BookshelfViewPagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
