package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

// The book is in the download queue: its row shows the download.
public class ContinuationsPurchaseActivity$14 implements Runnable {
    private final ContinuationsPurchaseActivity activity;
    private final String bookId;

    public ContinuationsPurchaseActivity$14(ContinuationsPurchaseActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        activity.onBookListRequest(bookId);
    }
}
