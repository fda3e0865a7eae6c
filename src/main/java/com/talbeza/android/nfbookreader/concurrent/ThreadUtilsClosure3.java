package com.talbeza.android.nfbookreader.concurrent;

import java.util.concurrent.Future;

/**
 * リスナ側のFutureがキャンセルされたら、実行主体のFutureもキャンセルするRunnable。
 */
public final class ThreadUtilsClosure3 implements Runnable {
    private final Future<?> mListenerFuture;
    private final Future<?> mExecutorFuture;

    public ThreadUtilsClosure3(Future<?> listenerFuture, Future<?> executorFuture) {
        mListenerFuture = listenerFuture;
        mExecutorFuture = executorFuture;
    }

    @Override
    public void run() {
        // Only cancellation is passed on; success or failure leaves the executor future running as
        // it is.
        if (mListenerFuture.isCancelled()) {
            // true interrupts the thread running the work if it has started.
            mExecutorFuture.cancel(true);
        }
    }
}
