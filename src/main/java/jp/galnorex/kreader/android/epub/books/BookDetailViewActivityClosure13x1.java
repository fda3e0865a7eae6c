package jp.galnorex.kreader.android.epub.books;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;

/** The reading state was synced with the store: the screen shows it again. */
public class BookDetailViewActivityClosure13x1 implements BookDownloadTask.Listener {
    private final BookDetailViewActivityClosure13 parent;

    public BookDetailViewActivityClosure13x1(BookDetailViewActivityClosure13 parent) {
        this.parent = parent;
    }

    @Override
    public void onFinished() {
        // This runs when the task finishes; reloadBook reads the stored book again and redraws
        // both sets of buttons.
        parent.this$0.reloadBook();
    }
}
