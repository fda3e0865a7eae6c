package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.stubs.LicenseServer;

/**
 * The app's licence check: the licence server answers whether this app may run, and the answer
 * alone decides. Nothing is cached, no setting or date passes the check.
 */
public class LicenseChecker {
    private final Activity activity;

    /**
     * interactive is not kept; only the activity is.
     */
    public LicenseChecker(Activity activity, boolean interactive) {
        this.activity = activity;
    }

    /** The licence check is in force. */
    public static boolean isEnabled() {
        return true;
    }

    /** Asks the server in the background; on the UI thread then runs onAllowed or onRefused. */
    public void check(boolean retry, final Runnable onAllowed, final Runnable onRefused) {
        final String packageName = activity.getPackageName();
        // Both values are read on the calling thread, so the background step touches no Activity.
        final int versionCode = AppPreferences.getVersionCode(activity);
        new AsyncTaskWrapper() {
            @Override
            public Object doInBackground(Object[] params) {
                return Boolean.valueOf(LicenseServer.isLicensed(packageName, versionCode));
            }

            // Anything but a true answer, null included, runs onRefused.
            @Override
            public void onPostExecute(Object licensed) {
                (Boolean.TRUE.equals(licensed) ? onAllowed : onRefused).run();
            }
        }.executeOnLegacy();
    }
}
