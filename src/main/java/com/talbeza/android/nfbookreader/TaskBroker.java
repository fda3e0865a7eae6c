package com.talbeza.android.nfbookreader;

import android.os.Message;

import com.talbeza.guava.util.concurrent.AbstractFuture;
import com.talbeza.guava.util.concurrent.MoreExecutors;
import com.talbeza.guava.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;

/**
 * A future that carries the parameter of a task across threads and receives its result.
 *
 * @param <P> type of the parameter
 * @param <R> type of the result
 */
public class TaskBroker<P, R> extends AbstractFuture<R> {
    private final P mParameter;

    public TaskBroker(P parameter) {
        mParameter = parameter;
    }

    public P getParameter() {
        return mParameter;
    }

    /**
     * Returns false if the future is already done or cancelled; the result is then dropped.
     */
    public boolean setResult(R result) {
        return set(result);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    /**
     * Waits for the result without being interrupted.
     *
     * @throws java.util.concurrent.CancellationException if the task was cancelled
     */
    public R getUninterruptibly() throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(this);
    }

    /** Sends the message to its target once this task is done (completed, failed or cancelled). */
    public void addDoneMessage(final Message message) {
        // Runs on the thread that completes or cancels the future, or at once on the caller's
        // thread if it is already done.
        addListener(new Runnable() {
            @Override
            public void run() {
                message.sendToTarget();
            }
        }, MoreExecutors.sameThreadExecutor());
    }
}
