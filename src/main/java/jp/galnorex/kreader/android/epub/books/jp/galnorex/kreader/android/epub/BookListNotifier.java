package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.books.BookListActivity;

/** Tells the book list that the purchased books were read from the store again. */
public class BookListNotifier {

    public static void notifyLoaded(Context context, boolean loaded, boolean refreshRequested) {
        // Nothing happens unless the load finished.
        if (!loaded) {
            return;
        }
        // A requested refresh signals a change of download state; otherwise the list reloads.
        if (refreshRequested) {
            BookListActivity.notifyDownloadStateChanged();
        } else {
            BookListActivity.requestReload();
        }
    }
}
