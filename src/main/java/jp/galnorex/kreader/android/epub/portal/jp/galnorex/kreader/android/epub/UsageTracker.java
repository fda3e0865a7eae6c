package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.cdjapan.ebook.android.R;

/**
 * Counts book downloads in the usage analytics.
 */
public class UsageTracker {

    /**
     * Copied once when the class loads, so a later change to EventTracker.trackingEnabled is not
     * seen here.
     */
    public static boolean enabled = EventTracker.trackingEnabled;

    /**
     * One event per call; the label is always the downloader's class name.
     */
    public static void track(Context context) {
        EventTracker.sendEvent(context, context.getText(R.string.GA_ACTION_CATEGORY_DOWNLOAD_NAME),
                EpubDownloader.class.getName(), context.getText(R.string.GA_ACTION_DOWNLOAD_NAME));
    }
}
