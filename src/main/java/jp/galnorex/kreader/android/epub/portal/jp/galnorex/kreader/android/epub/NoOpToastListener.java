/*
 * A toast listener that takes each toast handed to it and drops it without showing it, for callers
 * that must supply a listener but want no toast.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.widget.Toast;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListTask;

public class NoOpToastListener implements BookListTask.ToastListener {

        @Override
        public void onToastReady(Toast toast) {
            // no op
        }

    }
