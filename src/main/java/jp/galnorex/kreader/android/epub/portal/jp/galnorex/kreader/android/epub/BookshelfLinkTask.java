package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * Links the bookshelf named in a store link to the user's account ({@link BookshelfRequest})
 * in the background and posts the result to the given handler.
 */
public class BookshelfLinkTask extends AsyncTaskWrapper {

    public interface Callback {
        /** @param result the request's result, or null when it failed with an error */
        void onLinked(String bookshelfId, ApiResult.ResultCode result);
    }

    private final Context context;
    private final String bookshelfId;
    private final Callback callback;
    private final Handler handler;

    public BookshelfLinkTask(Activity activity, String bookshelfId, Callback callback, Handler handler) {
        // Keeps the application context, not the activity, while the request runs.
        this.context = activity.getApplicationContext();
        this.bookshelfId = bookshelfId;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return BookshelfRequest.request(bookshelfId, context);
        } catch (DownloadException2 e) {
            // A failed request gives null, and the callback receives it as a null result.
            return null;
        }
    }

    @Override
    public void onPostExecute(final Object result) {
        // Posting runs the callback on the handler's thread, after onPostExecute has returned.
        // result is final so the Runnable can read it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLinked(bookshelfId, (ApiResult.ResultCode) result);
            }
        });
    }
}
