package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.cdjapan.ebook.android.R;

public class ErrorDialogs {

    /** The network could not be reached. */
    public static void showSimpleError(Activity activity, Exception error, DialogInterface.OnClickListener onOk) {
        // The message does not depend on error, so every failure reads as a network error.
        show(activity, activity.getString(R.string.NETWORK_ERROR), onOk);
    }

    /** A step of the download failed: the message carries the step's code. */
    public static void showErrorDialog(Activity activity, Exception error, DialogInterface.OnClickListener onOk, String code) {
        show(activity, activity.getString(R.string.ERROR_DIALOG_CODE_MESSAGE, code), onOk);
    }

    private static void show(final Activity activity, final String message, final DialogInterface.OnClickListener onOk) {
        // Posted to the UI thread so a background callback can call this. A null onOk makes OK
        // only close the dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.OK, onOk).show();
            }
        });
    }
}
