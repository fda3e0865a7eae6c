package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * Brings the reading states of the account's books up to date from the store
 * ({@link ReadingStateSync}), in the background.
 */
public class SeriesUpdater extends AsyncTaskWrapper {

    public interface SeriesUpdateCheck {
        void onFinished();
    }

    private final ReadingStateSync sync;
    private final SeriesUpdateCheck listener;

    private SeriesUpdater(ReadingStateSync sync, SeriesUpdateCheck listener) {
        this.sync = sync;
        this.listener = listener;
    }

    public static void update(Context context, BookRepository repository, String accountId, SeriesUpdateCheck listener) {
        // The sync gets the application context, so the activity is not held while it runs.
        new SeriesUpdater(new ReadingStateSync(context.getApplicationContext(), repository, accountId), listener).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return sync.fetchState();
        } catch (DownloadException2 e) {
            // The failure is returned, not thrown. onPostExecute ignores the result, so the
            // listener hears of success and failure alike.
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        listener.onFinished();
    }
}
