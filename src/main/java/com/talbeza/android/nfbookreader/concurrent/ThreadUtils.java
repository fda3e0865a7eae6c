/*
 * Static helpers for moving work and results between threads. forward and anyOf attach callbacks
 * so that one ListenableFuture's outcome reaches a SettableFuture or TaskBroker, and they can also
 * add a cancellation listener. The runOrPost family wraps a Runnable or Callable in a future task.
 * It runs the task at once when the caller already owns the target Looper, and otherwise posts it
 * to that Looper. runBlocking and runOnUiThreadBlocking build on this by waiting on the resulting
 * future, while UI posting goes through one lazily created main-Looper Handler.
 */
package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFutureTask;
import com.talbeza.guava.util.concurrent.MoreExecutors;
import com.talbeza.guava.util.concurrent.SettableFuture;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * スレッド操作のユーティリティーメソッドを備えたクラス。
 */
public class ThreadUtils {
    /**
     * The holder idiom delays creating the main-thread Handler until postOnUiThread first touches
     * this class, because a nested class is initialized on first access.
     */
    private static class ThreadHolder {
        // UIスレッドへの参照をもつスタティックなHandlerを保持するためのクラス。
        private static final Handler sUIThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 引数のFutureのうち最初に完了したものの結果を持つFutureを返す。
     */
    public static <V> ListenableFuture<V> anyOf(Iterable<? extends ListenableFuture<? extends V>> futures) {
        return anyOf(futures, false);
    }

    /**
     * 引数のFutureのうち最初に完了したものの結果を持つFutureを返す。
     *
     * @param propagateCancel このメソッドの戻り値のFutureがキャンセルされた際に
     *   そのキャンセルを引数のFutureにも伝えるか。
     */
    public static <V> ListenableFuture<V> anyOf(Iterable<? extends ListenableFuture<? extends V>> futures, boolean propagateCancel) {
        // Every input is forwarded into this one SettableFuture, which can be completed only once.
        // With an empty iterable nothing is forwarded, so the returned future is never completed
        // here.
        SettableFuture<V> futureList = SettableFuture.create();

        for (ListenableFuture<? extends V> future : futures) {
            forward(future, futureList, propagateCancel);
        }
        return futureList;
    }

    /** 
     * 可変長引数で渡されたFutureのうち最初に完了したものの結果を持つFutureを返す。
     * 
     * @param propagateCancel このメソッドの戻り値のFutureがキャンセルされた際に
     *   そのキャンセルを引数のFutureにも伝えるか。
     * 
     * @see #anyOf(Iterable, boolean) 
     */
    public static <V> ListenableFuture<V> anyOf(boolean propagateCancel, ListenableFuture<? extends V>... futures) {
        // Same loop as the Iterable overload, and zero varargs likewise leave the result pending.
        SettableFuture<V> futureList = SettableFuture.create();

        for (ListenableFuture<? extends V> future : futures) {
            forward(future, futureList, propagateCancel);
        }
        return futureList;
    }
    
    /**
     * 可変長引数で渡されたFutureのうち最初に完了したものの結果を持つFutureを返す。
     * 
     * @see #anyOf(boolean, ListenableFuture[])
     */
    public static <V> ListenableFuture<V> anyOf(ListenableFuture<? extends V>... futures) {
        return ThreadUtils.anyOf(false, futures);
    }

    /**
     * 引数のFutureの成否を引数のTaskBrokerに渡す。
     */
    public static <P, V> void forward(ListenableFuture<? extends V> future, final TaskBroker<P, V> taskBroker) {
        forward(future, taskBroker, false);
    }

    /**
     * 引数のFutureの成否を引数のTaskBrokerに渡す。
     *
     * @param propagateCancel TaskBrokerがキャンセルされた際に
     *   そのキャンセルを引数のFutureにも伝えるか。
     */
    public static <P, V> void forward(ListenableFuture<? extends V> future, final TaskBroker<P, V> taskBroker, boolean propagateCancel) {
        // A null target fails here at once, before any callback is attached.
        Preconditions.checkNotNull(taskBroker);

        Futures.addCallback(future, new ThreadUtilsClosure2(taskBroker, future));

        if (propagateCancel) {
            forwardCancel(taskBroker, future);
        }
    }

    /**
     * 引数のFutureの成否をSettableFutureに渡す。
     */
    public static <V> void forward(ListenableFuture<? extends V> future, final SettableFuture<V> futureList) {
        forward(future, futureList, false);
    }

    /**
     * 引数のFutureの成否をSettableFutureに渡す。
     *
     * @param propagateCancel SettableFutureがキャンセルされた際に
     *   そのキャンセルを引数のFutureにも伝えるか。
     */
    public static <V> void forward(ListenableFuture<? extends V> future, final SettableFuture<V> futureList, boolean propagateCancel) {
        Preconditions.checkNotNull(futureList);

        Futures.addCallback(future, new ThreadUtilsClosure(futureList, future));

        if (propagateCancel) {
            forwardCancel(futureList, future);
        }
    }

    /** 
     * 1つのFutureのキャンセルを他方に伝える 
     *
     * @param listenerFuture リスナを担うFuture
     * @param executorFuture Futureの実行主体
     */
    private static <V> void forwardCancel(ListenableFuture<V> listenerFuture, final Future<? extends V> executorFuture) {
        // sameThreadExecutor runs the listener directly in whichever thread completes or cancels
        // listenerFuture, with no extra hop. The listener is handed both futures.
        listenerFuture.addListener(new ThreadUtilsClosure3(listenerFuture, executorFuture), MoreExecutors.sameThreadExecutor());
    }

    /**
     * 渡されたRunnableをUIスレッドで実行する。
     *
     * @param r 実行するRunnable
     * @return 引数と等しいRunnable。返り値に再び実行するようなRunnableを指定すれば
     *         ポストと実行を1行で書くことができる。
     */
    public static <R extends Runnable> R postOnUiThread(R r) {
        // This always goes through the queue, even on the UI thread; runOnUiThread is the variant
        // that runs inline.
        ThreadHolder.sUIThreadHandler.post(r);
        return r;
    }

    /**
     * 引数のCallableを指定されたLooperのスレッドで実行し完了まで待機する。
     *
     * @throws ExecutionExceptionが投げられることがある。
     */
    public static <T> T runBlocking(Callable<T> callable, Looper looper) throws ExecutionException {
        try {
            // runOrPost runs the task inline when this thread already owns looper, so get()
            // returns at once. Posting and then blocking on the same thread would wait forever for
            // a task that can never run.
            return runOrPost(callable, looper).get();
        } catch (InterruptedException ex) {
            // An interrupt while waiting is rethrown unchecked, so this overload never returns
            // normally after an interrupt.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 引数のRunnableを指定されたLooperのスレッドで実行し完了まで待機する。
     *
     * @throws ExecutionExceptionが投げられることがある。
     */
    public static void runBlocking(Runnable runnable, Looper looper) throws ExecutionException {
        try {
            runOrPost(runnable, looper).get();
        } catch (InterruptedException ex) {
            // Unlike the Callable overload, an interrupt here is only printed and the method
            // returns normally, possibly before the runnable has run.
            ex.printStackTrace();
        }
    }

    /**
     * 引数のCallableを指定されたLooperのスレッドで実行し完了まで待機する。
     *
     * @throws UncheckedExecutionExceptionが投げられることがある。
     */
    public static <T> T runBlockingNoException(Callable<T> callable, Looper looper) {
        try {
            return runBlocking(callable, looper);
        } catch (ExecutionException ex) {
            // Only the cause is kept, so the caller sees the task's own exception wrapped once
            // rather than the ExecutionException wrapper.
            throw new UncheckedExecutionException(ex.getCause());
        }
    }

    /**
     * 引数のRunnableを指定されたLooperのスレッドで実行し完了まで待機する。
     *
     * @throws UncheckedExecutionExceptionが投げられることがある。
     */
    public static void runBlockingNoException(Runnable runnable, Looper looper) {
        try {
            runBlocking(runnable, looper);
        } catch (ExecutionException ex) {
            throw new UncheckedExecutionException(ex.getCause());
        }
    }

    /**
     * UIスレッド以外なら、渡されたRunnableをUIスレッドで実行する。
     * UIスレッドの場合は、rを直接呼び出す。
     *
     * @param r 実行するRunnable
     * @return 引数と等しいRunnable。返り値に再び実行するようなRunnableを指定すれば
     *         ポストと実行を1行で書くことができる。
     */
    public static <R extends Runnable> R runOnUiThread(R r) {
        // On the UI thread r finishes before this returns. Elsewhere it is queued and may not have
        // run yet.
        if (runningOnUiThread()) {
            r.run();
            return r;
        }
        return postOnUiThread(r);
    }

    /**
     * 引数のCallableをUIスレッドで実行し、完了まで待機してその結果を返す。
     *
     * @throws ExecutionExceptionが投げられることがある。
     */
    public static <T> T runOnUiThreadBlocking(Callable<T> callable) throws ExecutionException {
        // The FutureTask is both the Runnable handed to runOnUiThread and the handle to wait on.
        // When already on the UI thread it has finished before get() is called, so there is no
        // deadlock.
        FutureTask<T> future = new FutureTask<T>(callable);
        runOnUiThread(future);
        try {
            return future.get();
        } catch (InterruptedException ex) {
            throw new RuntimeException("InteruptedException occurred", ex);
        }
    }

    /**
     * runOnUiThreadBlockingのExecutionExceptionをchecked をunchecked に変換したバージョン。
     *
     * @throws RuntimeExceptionが投げられることがある。
     */
    public static <T> T runOnUiThreadBlockingNoException(Callable<T> callable) {
        try {
            return runOnUiThreadBlocking(callable);
        } catch (ExecutionException ex) {
            // Here the whole ExecutionException is wrapped, not just its cause, unlike
            // runBlockingNoException.
            throw new RuntimeException("ExecutionException occurred", ex);
        }
    }

    /**
     * 直ちに実行できる場合は実行し、それ以外の場合は指定されたスレッドにpostする。
     * @throws RejectedExecutionExceptionが投げられることがある。
     */
    public static ListenableFuture<Void> runOrPost(Runnable runnable, Looper looper) {
        // The null result means the returned Void future completes with null once the runnable
        // finishes.
        return runOrPost(runnable, null, looper);
    }

    /**
     * 直ちに実行できる場合は実行し、それ以外の場合は指定されたスレッドにpostする。
     * @throws RejectedExecutionExceptionが投げられることがある。
     */
    public static <T> ListenableFuture<T> runOrPost(Runnable runnable, T result, Looper looper) {
        // The task is created before dispatch, so the caller gets the same future whether it ran
        // inline (already complete) or was posted.
        com.talbeza.guava.util.concurrent.ListenableFutureTask<T> future = com.talbeza.guava.util.concurrent.ListenableFutureTask.create(runnable, result);
        runOrPost(future, looper);
        return future;
    }

    /**
     * 直ちに実行できる場合は実行し、それ以外の場合は指定されたスレッドにpostする。
     * @throws RejectedExecutionExceptionが投げられることがある。
     */
    public static <T> ListenableFuture<T> runOrPost(Callable<T> callable, Looper looper) {
        com.talbeza.guava.util.concurrent.ListenableFutureTask<T> future = com.talbeza.guava.util.concurrent.ListenableFutureTask.create(callable);
        runOrPost(future, looper);
        return future;
    }

    /**
     * 直ちに実行できる場合は実行し、それ以外の場合は指定されたスレッドにpostする。
     * @throws RejectedExecutionExceptionが投げられることがある。
     */
    public static <T> void runOrPost(FutureTask<T> task, Looper looper) {
        // Looper.myLooper() is null on a thread without a Looper, so such callers always post.
        // Either way the task runs on the looper's own thread.
        if (Looper.myLooper() == looper) {
            task.run();
        } else {
            // Handler.post returns false when the message cannot be queued, typically because the
            // Looper is quitting. That case is reported as RejectedExecutionException instead of
            // returning a future that would never complete.
            if (!new Handler(looper).post(task)) {
                throw new RejectedExecutionException();
            }
        }
    }

    /**
     * 現在のスレッドがUIスレッドかどうかを調べる。
     */
    public static boolean runningOnUiThread() {
        // Threads without a Looper get null from myLooper and so report false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
