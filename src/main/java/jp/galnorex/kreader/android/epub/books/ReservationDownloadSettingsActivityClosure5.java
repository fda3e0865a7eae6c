package jp.galnorex.kreader.android.epub.books;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;

/** The reservation choice could not be kept: the error shows and the check box goes back. */
public class ReservationDownloadSettingsActivityClosure5 implements Runnable {
    private final ReservationDownloadSettingsActivity activity;

    public ReservationDownloadSettingsActivityClosure5(ReservationDownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Flips the stored choice back, undoing the toggle the click made before registering.
        ReservationDownloadSettingsActivity.setDownloadReserved(activity, !ReservationDownloadSettingsActivity.isDownloadReserved(activity));
        ReservationDownloadSettingsActivity.handleDownloadError(activity, PortalClient.ErrorType.SERVER);
        // Redraws after the flip so the check box matches it.
        ReservationDownloadSettingsActivity.refreshDevice(activity);
    }
}
