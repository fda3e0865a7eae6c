package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import java.util.Map;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;

// A bookshelf transfer task: runs in the background behind the wait dialog its subclass shows.
public abstract class TransferTaskBase extends AsyncTaskWrapper {

    protected final Activity activity;
    /**
     * Set by a subclass. It may stay null, which onPostExecute allows.
     */
    protected LoadingDialog waitDialog;

    public TransferTaskBase(boolean showProgress, boolean lockScreen, Activity activity, boolean ignoreCache,
            boolean ignoreLiveStatus, Map<String, String> postForm, Map<String, Boolean> resultMap,
            Map<String, String> rawResponse) {
        this.activity = activity;
    }

    public abstract void runInBackground();

    @Override
    public Object doInBackground(Object[] params) {
        runInBackground();
        // The result handed to onPostExecute is always null.
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // Only a dialog that exists and is still showing gets dismissed.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
