package jp.galnorex.kreader.android.epub.books;

/** The reservation choice was kept: the registration is read again. */
public class ReservationDownloadSettingsActivityClosure4 implements Runnable {
    private final ReservationDownloadSettingsActivity activity;

    public ReservationDownloadSettingsActivityClosure4(ReservationDownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reading the registration again makes the screen show what the server now holds.
        ReservationDownloadSettingsActivity.runDeviceCheck(activity);
    }
}
