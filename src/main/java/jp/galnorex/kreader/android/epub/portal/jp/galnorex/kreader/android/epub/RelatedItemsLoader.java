package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Loads the store items related to a book ({@link ItemListParser}) in the background.
 */
public class RelatedItemsLoader extends AsyncTaskWrapper {

    public interface Callback {
        /** @param items the items, or null when they could not be loaded */
        void onLoaded(List<BookItem> items);
    }

    private final Context context;
    private final String bookId;
    private final Callback callback;

    private RelatedItemsLoader(Context context, String bookId, Callback callback) {
        // Application context, so the background load does not hold the activity.
        this.context = context.getApplicationContext();
        this.bookId = bookId;
        this.callback = callback;
    }

    public static void load(Activity activity, String bookId, Callback callback) {
        new RelatedItemsLoader(activity, bookId, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new ItemListParser().loadItems(context, bookId);
        } catch (ApiException e) {
            // Any ApiException becomes null, which the callback takes as a failed load.
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object result) {
        // No null check here, unlike PurchaseTask, so the callback must not be null.
        callback.onLoaded((List<BookItem>) result);
    }
}
