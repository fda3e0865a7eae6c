package jp.galnorex.kreader.android.epub.books;

import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ReservationStatusApi;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReservationDownloadManager;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReservationStatus;

/** The device's registration was read: the screen shows whether it reserves and under which name. */
public class ReservationDownloadSettingsActivityClosure3 implements ReservationStatusApi.Callback {
    private final ReservationDownloadSettingsActivity activity;

    public ReservationDownloadSettingsActivityClosure3(ReservationDownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(ApiResult.ResultCode result, Map<String, String> values) {
        // The progress closes before either branch, so a failure does not leave it showing.
        ReservationDownloadManager.dismissProgress();
        if (ApiResult.ResultCode.SUCCESS != result) {
            // A null result is a network failure and other codes are server failures; the screen
            // is left as it was.
            ReservationDownloadSettingsActivity.handleDownloadError(activity,
                    result == null ? PortalClient.ErrorType.NETWORK : PortalClient.ErrorType.SERVER);
            return;
        }
        // the keys ProgressRequest stores the answer under
        boolean reserved = Boolean.parseBoolean(values.get(StringDecryptor.regionMatches(" 6'0$!==", 82)));
        // The box is ticked only when the server says reserved and the download state here is
        // ENABLED as well.
        ReservationDownloadSettingsActivity.setReservationChecked(activity,
                reserved && ReservationDownloadSettingsActivity.getDownloadState(activity) == ReservationStatus.ENABLED);
        // A missing name key gives null, which is passed on as is.
        ReservationDownloadSettingsActivity.setRegisteredDeviceName(activity, values.get(StringDecryptor.regionMatches("}\u007fmu~{Q!,'", 441)));
        ReservationDownloadSettingsActivity.refreshDevice(activity);
    }
}
