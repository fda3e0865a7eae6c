package jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Watches the heap in the background until it is nearly full (or the task is cancelled);
 * then tells the listener on the UI thread.
 */
public class MemoryCheckTask extends AsyncTaskWrapper {

    /**
     * Danger starts once used heap passes 90% of the max heap. For example, a 256 MB max gives
     * 230.4 MB.
     */
    private static final double DANGER_RATIO = 0.9;
    private static final long INTERVAL_MILLIS = 1000L;

    public interface MemoryCheckListener {
        void onMemoryDanger();
    }

    private final MemoryCheckListener listener;

    public MemoryCheckTask(MemoryCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Runtime runtime = Runtime.getRuntime();
        while (!isCancelled()) {
            // Used heap is the allocated heap minus its free part. totalMemory can grow up to
            // maxMemory.
            long used = runtime.totalMemory() - runtime.freeMemory();
            if (used > runtime.maxMemory() * DANGER_RATIO) {
                return Boolean.TRUE;
            }
            try {
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt stops the watch and reports no danger.
                break;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(Object result) {
        // A cancel that comes after the danger was found still keeps the listener silent.
        if (Boolean.TRUE.equals(result) && !isCancelled()) {
            listener.onMemoryDanger();
        }
    }
}
