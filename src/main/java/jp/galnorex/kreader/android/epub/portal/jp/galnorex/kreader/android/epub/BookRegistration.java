package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Reads the account's bookshelf set list from the store ({@link EpubListRequest}) when the
 * registration of the books is pending, in the background.
 */
public class BookRegistration extends AsyncTaskWrapper {

    public interface BookRegisterCallback {
        void complete(boolean isEmptyResult);
    }

    private final Context context;
    private final BookRegisterCallback callback;

    private BookRegistration(Context context, BookRegisterCallback callback) {
        // Keeps the application context, not the activity, for the background request.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static void register(Activity activity, EpubDatabase2 database, String url, BookRegisterCallback callback) {
        new BookRegistration(activity, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new EpubListRequest(context, null).getBooks();
        } catch (ApiException e) {
            // A failed request gives null, which is reported the same way as an empty list.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // true for a failure or an empty list. false only when at least one entry came back.
        callback.complete(result == null || ((List<?>) result).isEmpty());
    }
}
