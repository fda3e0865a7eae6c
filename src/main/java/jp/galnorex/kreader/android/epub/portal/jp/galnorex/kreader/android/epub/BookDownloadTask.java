package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncStatus;

/**
 * Fetches the reading state (last read, progress, bookmarks) of one book from the
 * store and merges it into the local database ({@link ContentRequest}).
 */
public class BookDownloadTask extends AsyncTaskWrapper {

    public interface Listener {
        void onFinished();
    }

    public interface OnFinishListener2 {
        void done(boolean isSuccess, Exception exception);
    }

    private final Context context;
    private final String bookId;
    /**
     * Holds one of the three listener types. onPreExecute and onPostExecute act on its runtime
     * type.
     */
    private final Object listener;

    private BookDownloadTask(Context context, String bookId, Object listener) {
        // Only the application context is kept for the database and the request.
        this.context = context.getApplicationContext();
        this.bookId = bookId;
        this.listener = listener;
    }

    public BookDownloadTask(Context context, String bookId, boolean inBackground, Listener listener) {
        this(context, bookId, (Object) listener);
    }

    public BookDownloadTask(Context context, String bookId, boolean inBackground, OnFinishListener2 listener) {
        this(context, bookId, (Object) listener);
    }

    public BookDownloadTask(Context context, String bookId, boolean inBackground, BookDownloadListener listener) {
        this(context, bookId, (Object) listener);
    }

    @Override
    public void onPreExecute() {
        // Marks syncing before the background work starts. onPostExecute clears it on success or
        // failure.
        SyncStatus.setSyncing(true);
        if (listener instanceof BookDownloadListener) {
            ((BookDownloadListener) listener).onDownloadStarting(null);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // A new helper for each run, closed in finally even when the request throws.
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return new ContentRequest(context, new EpubDatabase2(db), bookId).execute();
        } catch (RuntimeException e) {
            // The exception is returned, so onPostExecute sees a failure and OnFinishListener2
            // receives the exception.
            return e;
        } finally {
            helper.close();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        SyncStatus.setSyncing(false);
        // Only SUCCESS counts. Any other code or a returned exception is a failure.
        boolean success = result == ApiResult.ResultCode.SUCCESS;
        // Listener hears only that the task ended, with no outcome.
        if (listener instanceof Listener) {
            ((Listener) listener).onFinished();
        } else if (listener instanceof OnFinishListener2) {
            ((OnFinishListener2) listener).done(success, result instanceof Exception ? (Exception) result : null);
        } else if (listener instanceof BookDownloadListener) {
            // Both callbacks get null rather than an entry or a path.
            if (success) {
                ((BookDownloadListener) listener).onDownloadCompletion(null);
            } else {
                ((BookDownloadListener) listener).onDownloadFailure(null);
            }
        }
    }
}
