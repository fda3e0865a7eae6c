package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SessionChecker;

/** The reservation auto-download setting of this device, and the progress shown while it is checked. */
public class ReservationDownloadManager {
    private static final String RESERVED = "reservationDownload";
    /**
     * Static, so one dialog is shared across activities. It keeps the activity it was made with
     * until dismissed.
     */
    private static ProgressDialog progress;

    private final Activity activity;

    public ReservationDownloadManager(Activity activity) {
        this.activity = activity;
    }

    public static void showProgress(Activity activity) {
        // Already showing, so a second dialog is not made.
        if (progress != null && progress.isShowing()) {
            return;
        }
        progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    public static void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Cleared even when not showing, so the next showProgress makes a fresh dialog.
        progress = null;
    }

    /** Reserved books are downloaded by themselves once they are delivered. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }

    /**
     * Registers the device with the store (SessionRequest) and keeps the device's choice (its device
     * code while it reserves); onDone runs when it is kept, onFailed when it could not be.
     */
    public void updateReservation(final boolean reserved, final Runnable onDone, final Runnable onFailed) {
        SessionChecker.check(activity, new SessionChecker.Callback() {
            public void onChecked(boolean registered) {
                // Written only when the device is registered. commit writes at once, and its
                // result picks onDone or onFailed. An empty value means not reserving.
                boolean saved = registered && activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString(RESERVED, reserved ? String.valueOf(AppPreferences.getDeviceToken(activity)) : "").commit();
                // Closed in both outcomes, before either runnable runs.
                dismissProgress();
                (saved ? onDone : onFailed).run();
            }
        });
    }
}
