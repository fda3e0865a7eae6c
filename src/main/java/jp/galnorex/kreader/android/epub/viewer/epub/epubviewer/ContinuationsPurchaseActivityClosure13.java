/*
 * Receives a URL task's outcome: success passes the JSON and download result, with the activity,
 * to the book file info, and failure builds a dialog from the stored context. The public fields
 * are read only inside the callbacks, so they must be set before the task reports.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.AlertDialog;
import android.content.Context;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlTask;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerException2;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.cdjapan.ebook.android.R;

import org.json.JSONObject;

// Hands a successful result to the book file; shows a non-cancelable dialog on failure.
public class ContinuationsPurchaseActivityClosure13 implements UrlTask.UrlTaskListener {
    public ContinuationsPurchaseActivity activity;
    public BookFileInfo bookFileInfo;
    public Context context;

    @Override
    public void onSuccess(JSONObject notifyJson, DownloadResult result) {
        try {
            this.bookFileInfo.processResult(null, notifyJson, this.activity, result);
        } catch (DownloadException2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        try {
            // Both listeners get this instance so their handlers can reach the activity, book and
            // context fields.
            AlertDialog alert = new AlertDialog.Builder(this.context).setMessage(this.context.getString(R.string.PROGRESSIVE_MODE_FAILED_INFO)).setPositiveButton(R.string.OK, new ContinuationsPurchaseActivityClosure13x2(this)).setOnCancelListener(new ContinuationsPurchaseActivityClosure13x1(this)).create();
            // With cancel disabled, the back key and outside touches do not dismiss the dialog,
            // leaving the OK button.
            alert.setCancelable(false);
            alert.show();
        } catch (ViewerException2 e) {
        }
    }
}
