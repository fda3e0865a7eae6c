package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;

/**
 * Base of the reader's menu screens shown over the book (bookmarks...).
 */
public abstract class EpubViewerSubActivity extends Activity {

    public abstract EpubDatabase2 getEpubDatabase();

    public abstract void onSyncStarted();

    public abstract void onSyncFinished();

    public Point getDisplaySize(Configuration configuration) {
        return getDisplaySize(this, configuration);
    }

    // the display size; in multi-window mode the size of the configuration
    static Point getDisplaySize(Activity activity, Configuration configuration) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        if (configuration != null && Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
            float density = activity.getResources().getDisplayMetrics().density;
            size.set((int) (configuration.screenWidthDp * density + 0.5f), (int) (configuration.screenHeightDp * density + 0.5f));
        }
        return size;
    }
}
