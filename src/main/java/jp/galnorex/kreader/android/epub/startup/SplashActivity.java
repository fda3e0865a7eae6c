package jp.galnorex.kreader.android.epub.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PermissionPrompt;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.SplashStartupTask;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.VersionCheckTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.cdjapan.ebook.android.R;

/**
 * The launcher: checks free space and the app version, asks for storage access,
 * then runs the start-up task with the deep-link Uri the app was opened with.
 */
public class SplashActivity extends Activity {

    private static final int REQUEST_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new VersionCheckTask(this, new VersionCheckTask.Listener() {
            public void onReady() {
                showMessage(R.string.VERSION_UPDATE_REQUIRED_MESSAGE, false);
            }

            public void onFailure() {
                showMessage(R.string.STORAGE_SHORTAGE_MESSAGE, false);
            }

            public void onFallback() {
                showMessage(R.string.VERSION_UPDATE_MESSAGE, true);
            }

            public void onRetry() {
                requestStorage();
            }
        }, new Handler()).executeOnLegacy(new Void[0]);
    }

    private void showMessage(int messageId, final boolean proceed) {
        new AlertDialog.Builder(this).setMessage(messageId).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (proceed) {
                            requestStorage();
                        } else {
                            finish();
                        }
                    }
                }).show();
    }

    private void requestStorage() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            startup(true);
        } else {
            requestPermissions(new String[] {permission}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionPrompt's own request (code 0): its answer lets the running start go on
        if (requestCode == REQUEST_STORAGE) {
            startup(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else if (requestCode == 0) {
            PermissionPrompt.onAnswered();
        }
    }

    private void startup(boolean storageGranted) {
        Intent intent = getIntent();
        Uri launchUri = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        boolean firstLaunch = !AppPreferences.isLaunchCompleted(getApplicationContext());
        new SplashStartupTask(this, launchUri, firstLaunch, storageGranted).executeOnLegacy(new Void[0]);
    }
}
