package jp.galnorex.kreader.android.epub.books;

import android.app.AlertDialog;
import android.view.View;

import jp.cdjapan.ebook.android.R;

/** The reservation check box: turning it on warns first when notifications are blocked. */
public class ReservationDownloadSettingsActivityClosure2 implements View.OnClickListener {
    private final ReservationDownloadSettingsActivity activity;

    public ReservationDownloadSettingsActivityClosure2(ReservationDownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The new choice is the opposite of the state that is allowed now.
        boolean reserve = !ReservationDownloadSettingsActivity.isReservationAllowedFor(activity);
        // The warning only informs. The choice is still kept and registered below, whatever the
        // user answers.
        if (reserve && !ReservationDownloadSettingsActivity.isNotificationAllowedFor(activity)) {
            new AlertDialog.Builder(activity).setMessage(R.string.RESERVATION_NOTIFICATION_DISABLED)
                    .setPositiveButton(R.string.OK, null).show();
        }
        ReservationDownloadSettingsActivity.setDownloadReserved(activity, reserve);
        ReservationDownloadSettingsActivity.startRegistration(activity);
    }
}
