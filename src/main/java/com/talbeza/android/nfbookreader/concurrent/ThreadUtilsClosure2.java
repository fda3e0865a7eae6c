package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.guava.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Futureの成否をTaskBrokerに渡すコールバック。
 */
public final class ThreadUtilsClosure2<V> implements FutureCallback<V> {
    private final TaskBroker<?, ? super V> mTaskBroker;
    private final Future<? extends V> mSource;

    public ThreadUtilsClosure2(TaskBroker<?, ? super V> taskBroker, Future<? extends V> source) {
        mTaskBroker = taskBroker;
        mSource = source;
    }

    @Override
    public void onSuccess(V result) {
        // The broker ignores the result if it is already done or cancelled.
        mTaskBroker.setResult(result);
    }

    @Override
    public void onFailure(Throwable t) {
        // Cancels the broker only when the source itself was cancelled; any other
        // CancellationException is passed on as a failure.
        if (t instanceof CancellationException && mSource.isCancelled()) {
            mTaskBroker.cancel(false);
        } else {
            mTaskBroker.setException(t);
        }
    }
}
