package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.AccessLogAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.HistoryAdapter;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Refreshes the store details of books ({@link BookInfoRequest}) in the local database
 * before one of them is opened, in the background.
 */
public class BookDetailTask extends AsyncTaskWrapper {

    public interface Callback {
        void onFinished();
    }

    private final List<String> bookIds;
    private final BookDatabase database;
    private final Context context;
    private final Callback callback;

    public BookDetailTask(List<String> bookIds, BookDatabase database, AccessLogAdapter accessLog, HistoryAdapter history,
            Activity activity, Callback callback) {
        this.bookIds = bookIds;
        this.database = database;
        // Only the application context is kept, because the work outlives the call on a background
        // thread.
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // Books are fetched one after another. The first ApiException ends the loop, so the
            // books after it keep their stored details.
            for (String bookId : bookIds) {
                for (BookEntry2 entry : BookInfoRequest.fetchBookInfo(context, bookId).getItems()) {
                    // Every item of the answer is saved, not only the one for the requested id.
                    database.saveBookEntry(entry);
                }
            }
        } catch (ApiException e) {
            // the book opens with the details it has
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // Called whether or not the refresh succeeded.
        callback.onFinished();
    }
}
