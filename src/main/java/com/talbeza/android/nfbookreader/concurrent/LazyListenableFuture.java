package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.guava.util.concurrent.ForwardingListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFuture;

/**
 * {@link #run()}されるまで作業を始めないFuture。結果は作業が返したFutureの結果になる。
 */
public final class LazyListenableFuture<V> extends ForwardingListenableFuture<V> implements Runnable {
    private final Runnable mStarter;
    private final ListenableFuture<V> mResult;

    public LazyListenableFuture(Runnable starter, ListenableFuture<V> result) {
        mStarter = starter;
        mResult = result;
    }

    @Override
    protected ListenableFuture<V> delegate() {
        return mResult;
    }

    @Override
    public void run() {
        // Only starts the work; the result comes from mResult. Nothing stops a second run from
        // starting it again.
        mStarter.run();
    }
}
