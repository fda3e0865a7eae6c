package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubBook;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;

/**
 * A book waiting to be opened once its details are fresh; {@link #start} lets it open.
 */
public class OpenRequest {

    public interface Listener {
        void onReady();
    }

    private final Listener listener;

    public OpenRequest(EpubBook book, BookDatabase database, Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // Runs the listener at once on the calling thread, every time start is called.
        listener.onReady();
    }
}
