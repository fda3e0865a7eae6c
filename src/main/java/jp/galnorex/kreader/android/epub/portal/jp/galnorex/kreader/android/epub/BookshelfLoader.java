package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * Loads the user's bookshelves and their books from the store into the local
 * database ({@link BookshelfListRequest}), in the background.
 */
public class BookshelfLoader extends AsyncTaskWrapper {

    public interface Callback {
        /** @param result the request's result, or null when it failed with an error */
        void onLoaded(ApiResult.ResultCode result, String userId, TokenStore tokens);
    }

    private final Context context;
    private final String userId;
    private final TokenStore tokens;
    private final Callback callback;

    private BookshelfLoader(Context context, String userId, TokenStore tokens, Callback callback) {
        // Keeps the application context so the loader holds no activity.
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.tokens = tokens;
        this.callback = callback;
    }

    /** After a token refresh: reloads the shelves of the signed-in user. */
    public static void load(Context context, boolean tokenRefreshed) {
        // No callback is given, so the result of this load is reported to no one.
        new BookshelfLoader(context, null, null, null).executeOnLegacy();
    }

    public static void load(Context context, String userId, TokenStore tokens, Callback callback) {
        new BookshelfLoader(context, userId, tokens, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // The request writes through this writable database. It must stay open until the
            // request returns.
            return new BookshelfListRequest(context, helper.getWritableDatabase()).requestBookList();
        } catch (DownloadException2 e) {
            // A failed request gives null, and the callback receives it as a null result.
            return null;
        } finally {
            // Closes the helper whether the request returned or threw.
            helper.close();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The first load overload passes no callback, so this check is needed.
        if (callback != null) {
            callback.onLoaded((ApiResult.ResultCode) result, userId, tokens);
        }
    }
}
