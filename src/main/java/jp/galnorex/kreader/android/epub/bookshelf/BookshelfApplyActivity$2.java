package jp.galnorex.kreader.android.epub.bookshelf;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DatabaseInitializer;

/** Reloads the shelf list once the database start-up is done. */
public class BookshelfApplyActivity$2 implements DatabaseInitializer.StateListener {
    private final BookshelfApplyActivity activity;

    public BookshelfApplyActivity$2(BookshelfApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // Cleared first so the reload starts from an empty list instead of adding to the old rows.
        activity.items.clear();
        activity.loadBookshelves();
        activity.refreshList();
    }

    @Override
    public void onSuccess() {
        // A success does the same as a finish.
        onFinish();
    }

    /**
     * A failed start-up leaves the current list as it is.
     */
    @Override
    public void onFailure() {
    }
}
