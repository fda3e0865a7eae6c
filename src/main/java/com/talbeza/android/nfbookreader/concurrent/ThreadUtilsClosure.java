package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Futureの成否をSettableFutureに渡すコールバック。
 */
public final class ThreadUtilsClosure<V> implements FutureCallback<V> {
    private final SettableFuture<? super V> mTarget;
    private final Future<? extends V> mSource;

    public ThreadUtilsClosure(SettableFuture<? super V> target, Future<? extends V> source) {
        mTarget = target;
        mSource = source;
    }

    @Override
    public void onSuccess(V result) {
        mTarget.set(result);
    }

    @Override
    public void onFailure(Throwable t) {
        // Cancels the target only when the source itself was cancelled; any other
        // CancellationException is passed on as a failure.
        if (t instanceof CancellationException && mSource.isCancelled()) {
            mTarget.cancel(false);
        } else {
            mTarget.setException(t);
        }
    }
}
