/*
 * Sends one analytics event through the application's Google Analytics Tracker, first setting the
 * tracker's screen name to the action text. When trackingEnabled is false, nothing is sent.
 */
package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;

public class EventTracker {

    /**
     * Fixed once when the class loads, so later environment changes are not seen.
     */
    public static final boolean trackingEnabled = !EnvironmentCheck.isDisabled();

    public static void sendEvent(final Context context, final CharSequence category, final CharSequence action,
                                 final CharSequence label) {
        if (trackingEnabled) {
            // The application context must be an EpubApplication or the cast throws; a null
            // category, action or label throws on toString.
            final Tracker t = ((EpubApplication) context.getApplicationContext()).getTracker();
            t.setScreenName(action.toString());
            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category.toString()).setAction(action.toString()).setLabel(label.toString());
            t.send(builder.build());
        }
    }
}
