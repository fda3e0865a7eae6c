package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * Loads the store items that continue a series (the next volumes to buy), in the
 * background ({@link BookListLoader}; the cached list of the repository when the store has none).
 */
public class PurchaseTask extends AsyncTaskWrapper {

    public interface Callback {
        /** @param items the items, or null when they could not be loaded */
        void onLoaded(List<BookItem> items);
    }

    private final Context context;
    private final String seriesBookId;
    private final BookRepository repository;
    private final Callback callback;

    /** @param callback null when no screen waits for the items */
    public PurchaseTask(Activity activity, String seriesBookId, BookRepository repository, Callback callback) {
        // Application context, so the load can outlive the activity without holding it.
        this.context = activity.getApplicationContext();
        this.seriesBookId = seriesBookId;
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object doInBackground(Object[] params) {
        try {
            // Only an "items" entry that is a List is passed on. A missing entry or any other type
            // gives null, just as a failed load does.
            Object items = new BookListLoader().load(context, seriesBookId, repository).get("items");
            // The cast checks only that the value is a List, not the types of its elements.
            return items instanceof List ? (List<BookItem>) items : null;
        } catch (DownloadException2 e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object result) {
        if (callback != null) {
            callback.onLoaded((List<BookItem>) result);
        }
    }
}
