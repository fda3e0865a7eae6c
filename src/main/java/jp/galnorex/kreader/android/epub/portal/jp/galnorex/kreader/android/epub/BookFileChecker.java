package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Looks in the background whether a book's file is on the device; only then the book opens.
 */
public class BookFileChecker extends AsyncTaskWrapper {

    public interface OnBookFileCheckedListener {
        void onBookFileChecked();
    }

    private final BookEntry book;
    private final Context context;
    private final OnBookFileCheckedListener listener;

    public BookFileChecker(BookEntry book, BookRepository repository, Activity activity, OnBookFileCheckedListener listener) {
        this.book = book;
        // The application context keeps the running task from holding on to the activity.
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Runs off the main thread because exists() touches storage.
        return Boolean.valueOf(book.exists(context));
    }

    @Override
    public void onPostExecute(Object result) {
        // The listener runs only when the file exists. A missing file, or any other result, calls
        // nothing.
        if (Boolean.TRUE.equals(result)) {
            listener.onBookFileChecked();
        }
    }
}
