package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.UpdateHistoryAdapter;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Asks the store in the background whether the app's registration is current, or
 * whether a newer version of a book is out.
 */
public class UpdateChecker extends AsyncTaskWrapper {

    public interface UpdateCheckListener {
        void onFinished();
    }

    public interface Callback {
        void onChecked(boolean hasUpdate);
    }

    private final Context context;
    private final String bookId;
    /**
     * Holds either an UpdateCheckListener or a Callback. onPostExecute picks which one by type.
     */
    private final Object listener;

    private UpdateChecker(Context context, String bookId, Object listener) {
        this.context = context.getApplicationContext();
        this.bookId = bookId;
        this.listener = listener;
    }

    public static void check(Context context, UpdateCheckListener listener) {
        // A null bookId selects the registration check instead of a book check.
        new UpdateChecker(context, null, listener).executeOnLegacy();
    }

    public static void check(Activity activity, UpdateHistoryAdapter history, String bookId, boolean force, Callback callback) {
        new UpdateChecker(activity, bookId, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            if (bookId == null) {
                return new VersionCheckRequest(context).execute();
            }
            ParseResult result = BookInfoRequest.fetchBookInfo(context, bookId);
            if (result.getItems().isEmpty()) {
                // An answer with no book entry counts as no update.
                return Boolean.FALSE;
            }
            BookInfo info = result.getItems().get(0).getBookInfo();
            // An update is reported only when the latest version is strictly higher. For example,
            // latest 5 with versionSys 3 gives true, and 5 with 5 gives false.
            return Boolean.valueOf(info.getLatestVersion() > info.getVersionSys());
        } catch (ApiException e) {
            // A failed request reads as no update.
            return Boolean.FALSE;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The result of the registration check is not passed on; an UpdateCheckListener is only
        // told that the check finished.
        if (listener instanceof Callback) {
            ((Callback) listener).onChecked(Boolean.TRUE.equals(result));
        } else {
            ((UpdateCheckListener) listener).onFinished();
        }
    }
}
