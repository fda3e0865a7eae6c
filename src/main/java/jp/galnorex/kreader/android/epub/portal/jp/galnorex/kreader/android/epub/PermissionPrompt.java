package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import jp.cdjapan.ebook.android.R;

/**
 * Asks for the storage permission the book files need, after saying why; the start-up
 * goes on when the user has answered.
 */
public class PermissionPrompt {

    /** The start-up step waiting for the answer to the request (code 0). */
    private static Runnable pending;

    public static void show(final Activity activity, final Runnable onAnswered) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onAnswered.run();
            return;
        }
        // SplashStartupTask asks from its background thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.PERMISSION_PROMPT_MESSAGE)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pending = onAnswered;
                                activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
                            }
                        })
                        .show();
            }
        });
    }

    /** The user has answered the request: the start-up goes on. */
    public static void onAnswered() {
        Runnable answered = pending;
        pending = null;
        if (answered != null) {
            answered.run();
        }
    }
}
