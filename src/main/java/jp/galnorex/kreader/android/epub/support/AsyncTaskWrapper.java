package jp.galnorex.kreader.android.epub.support;

import android.os.AsyncTask;

/** The app's background task: subclasses do their work in doInBackground and show it in onPostExecute. */
public abstract class AsyncTaskWrapper extends AsyncTask<Object, Object, Object> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public abstract Object doInBackground(Object[] params);

    @Override
    public void onPostExecute(Object result) {
    }

    /** Runs the task beside the others, as AsyncTask.execute did on the old platforms. */
    public AsyncTask<Object, Object, Object> executeOnLegacy(Object... params) {
        // The pool runs tasks in parallel, whereas execute runs them one at a time on newer
        // platforms.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
