package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.books.ReservationDownloadSettingsActivity;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.KitkatStorageHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.OClosure25;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReaderApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.widget.SafeSearchSettingActivity;
import jp.cdjapan.ebook.android.R;

/**
 * The app's preferences: where the purchased books are kept (moving them when that changes),
 * safe search and reservation downloads.
 */
public class ApplicationPreferenceActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        // the storage its books are kept in: the one chosen (filePath, or infoFilePath for the imported books), else the device's
        String path = getStorageType() == StorageType.INFO ? getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                .getString(SubstringDecryptor.substring(75, "\"\"+!\u00099=7\u00035!>"), "") : AppPreferences.getStoragePath(this);
        setStoragePath(StrUtil.isEmpty(path) ? getExternalFilesDir(null).getAbsolutePath() : path);
    }

    public int getLayoutId() {
        return R.layout.application_preference;
    }

    /** The books this screen moves: the purchased ones. */
    public StorageType getStorageType() {
        return StorageType.ENTRY;
    }

    public void setStoragePath(String path) {
        ((TextView) findViewById(R.id.StoragePathText)).setText(path);
    }

    /** Lets the user pick a storage; the books are moved there after the warning is confirmed. */
    public void onStorageButtonClicked(View view) {
        final List<File> dirs = new ArrayList<File>();
        final List<String> names = new ArrayList<String>();
        for (File dir : getExternalFilesDirs(null)) {
            if (dir != null) {
                dirs.add(dir);
                names.add(dir.getAbsolutePath());
            }
        }
        final SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        new AlertDialog.Builder(this).setTitle(R.string.CUSTOM_STORAGE_TITLE)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((ReaderApplication) getApplication()).setMigrating(true);
                        KitkatStorageHelper.createWarningDialog(ApplicationPreferenceActivity.this,
                                new OClosure25(new TokenStore(ApplicationPreferenceActivity.this), getStorageType(),
                                        dirs.get(which), preferences)).show();
                    }
                }).show();
    }

    public void onSafeSearchButtonClicked(View view) {
        startActivity(new Intent(this, SafeSearchSettingActivity.class));
    }

    public void onReservationButtonClicked(View view) {
        startActivity(new Intent(this, ReservationDownloadSettingsActivity.class));
    }
}
