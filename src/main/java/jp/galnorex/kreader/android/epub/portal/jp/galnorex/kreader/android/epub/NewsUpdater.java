package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.widget.Toast;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.InformationMessageLoader;

/**
 * Fetches the store's notices in the background and shows the one to show.
 */
public class NewsUpdater extends AsyncTaskWrapper {

    public interface NewsUpdatedListener {
        void onFinished();
    }

    private final Context context;
    private final NewsUpdatedListener listener;

    private NewsUpdater(Context context, NewsUpdatedListener listener) {
        // Application context, so the toast can still be shown after the calling screen has
        // closed.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static void update(Context context, NewsUpdatedListener listener) {
        new NewsUpdater(context, listener).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return InformationMessageLoader.fetchInformationMessage(context);
    }

    @Override
    public void onPostExecute(Object result) {
        // Null means there is no notice to show. The listener is told it finished either way.
        if (result != null) {
            Toast.makeText(context, (String) result, Toast.LENGTH_LONG).show();
        }
        listener.onFinished();
    }
}
