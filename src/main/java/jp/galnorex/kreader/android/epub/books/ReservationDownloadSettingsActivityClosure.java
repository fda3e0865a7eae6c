package jp.galnorex.kreader.android.epub.books;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DeviceAuthorizationApi;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;

/** The device was authorized: its reservation registration is read next. */
public class ReservationDownloadSettingsActivityClosure implements DeviceAuthorizationApi.Callback {
    private final ReservationDownloadSettingsActivity activity;

    public ReservationDownloadSettingsActivityClosure(ReservationDownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthorized(ApiResult.ResultCode result) {
        // Only SUCCESS goes on to read the device's registration.
        if (ApiResult.ResultCode.SUCCESS == result) {
            ReservationDownloadSettingsActivity.runDeviceCheck(activity);
        } else {
            // A null result means no answer came back and is reported as a network error; any
            // other code counts as a server error.
            ReservationDownloadSettingsActivity.handleDownloadError(activity,
                    result == null ? PortalClient.ErrorType.NETWORK : PortalClient.ErrorType.SERVER);
        }
    }
}
