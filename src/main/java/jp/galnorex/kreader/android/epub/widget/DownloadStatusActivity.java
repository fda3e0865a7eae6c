package jp.galnorex.kreader.android.epub.widget;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataSource;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ApiHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.DownloadListAdapter;
import jp.cdjapan.ebook.android.R;

/**
 * The download-status screen: every queued, running, finished and failed download;
 * tapping a failed one shows its error and offers to send an error report.
 */
public class DownloadStatusActivity extends KreaderActivity {

    private DatabaseHelper databaseHelper;
    private DownloadListAdapter downloadAdapter;
    private AlertDialog statusDialog;
    private final ApiHelper refreshReceiver = new ApiHelper(this);

    /**
     * Static accessors so the click closures, which hold the activity, can reach its dialog and
     * adapter.
     */
    public static AlertDialog getStatusDialog(DownloadStatusActivity activity) {
        return activity.statusDialog;
    }

    public static void setStatusDialog(DownloadStatusActivity activity, AlertDialog dialog) {
        activity.statusDialog = dialog;
    }

    public static DownloadListAdapter getDownloadAdapter(DownloadStatusActivity activity) {
        return activity.downloadAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_status);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The adapter is built once over all queue items; the download hooks below only call
        // notifyDataSetChanged to redraw it.
        downloadAdapter = new DownloadListAdapter(this, PlaybackQueue.getAllItems(), database);
        ListView listView = (ListView) findViewById(R.id.downloadStatusList);
        listView.setAdapter(downloadAdapter);
        listView.setOnItemClickListener(new DownloadStatusActivityClosure(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and paired with the unregister in onPause; the refresh
        // here shows changes made while paused.
        registerReceiver(refreshReceiver, new IntentFilter(ApiHelper.ACTION));
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(refreshReceiver);
        // A status dialog still showing is dismissed so it is not left on a hidden screen.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // This closes the database the adapter was given, so the adapter must not query after this
        // point.
        databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public void onBookListRequest(String bookId) {
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(String bookId) {
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookListAction(String bookId, DownloadItem item) {
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailed(String bookId, DownloadItem item) {
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookListChanged(String bookId, DownloadItem item) {
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing to set up here: onCreate does all of it.
     */
    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public DataSource getDataSource() {
        return null;
    }
}
