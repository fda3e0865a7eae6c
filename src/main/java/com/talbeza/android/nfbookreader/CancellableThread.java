package com.talbeza.android.nfbookreader;

/**
 * A thread that can be asked to stop; its work checks {@link #isCancelled()}.
 */
public class CancellableThread extends Thread {
    /**
     * Volatile, so that the running thread sees a cancel made from another thread.
     */
    private volatile boolean mCancelled = false;

    public CancellableThread() {
    }

    public CancellableThread(Runnable runnable) {
        super(runnable);
    }

    public void cancel() {
        // The flag is set before interrupting, so work woken by the interrupt already sees it.
        mCancelled = true;
        interrupt();
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
