package com.talbeza.android.nfbookreader;

import android.os.HandlerThread;

import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.concurrent.LazyListenableFuture;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFutureTask;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Useful utility methods for accessing Foxit library, and a single thread that
 * runs all the jobs related to Foxit library. <b>Every access to Foxit library
 * should be done inside this thread</b> (unless you're sure that only one
 * thread accesses a Foxit instance).
 * <p>
 * The thread will be started automatically when the class is loaded.
 * <p>
 * See documents of {@link Foxit} for further information about {@code init} and
 * {@code close} sequences.
 */
public final class FoxitThread {
  /**
   * Receives the Foxit instance that execute keeps open for as long as run lasts.
   */
  public interface FoxitTask<V> {
    public V run(Foxit foxit) throws FoxitException;
  }

  /**
   * A single thread runs every Foxit job one at a time, whichever thread posted it.
   */
  private static final HandlerThread sThread = new HandlerThread("Foxit");

  private static final LooperExecutor sExecutor;
  static {
    // The thread must be started before getLooper, which returns null for a thread that isn't
    // running.
    sThread.start();
    sExecutor = new LooperExecutor(sThread.getLooper());
  }

  /** Must be called from the Foxit thread. */
  static <V> V execute(FoxitTask<V> task) throws FoxitException {
    // Each task gets its own init/close pair, so the library stays initialized while the task
    // runs, even if it throws.
    Foxit foxit = Foxit.init();
    try {
      return task.run(foxit);
    } finally {
      foxit.close();
    }
  }

  public static <V> V get(Future<V> future) throws FoxitException {
    try {
      return future.get();
    } catch (ExecutionException e) {
      // Unwraps the task's failure so callers see the original FoxitException, RuntimeException or
      // Error. Other checked causes are wrapped as UncheckedExecutionException.
      Throwable cause = e.getCause();
      if (cause instanceof FoxitException) {
        throw (FoxitException)cause;
      } else if (cause instanceof RuntimeException) {
        throw (RuntimeException)cause;
      } else if (cause instanceof Error) {
        throw (Error)cause;
      } else {
        throw new UncheckedExecutionException(cause);
      }
    } catch (InterruptedException e) {
      // An interrupt while waiting surfaces as an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * The task will be executed asynchronously.
   *
   * @param <V>    result type of the task.
   * @param task   the task to execute.
   * @return the future.
   */
  public static <V> ListenableFuture<V> post(FoxitTask<V> task) {
    // Rejects a null task here, on the caller's thread, rather than later on the Foxit thread.
    Preconditions.checkNotNull(task);
    return post(toCallable(task));
  }

  /**
   * The task will be executed asynchronously.
   *
   * @param <V>  result type of the task.
   * @param task the task to execute.
   * @return     the future.
   */
  public static <V> ListenableFuture<V> post(ListenableFutureTask<V> task) {
    postDirectly(task);
    return task;
  }

  /**
   * The task will be executed asynchronously.
   * @param  runnable the runnable to execute.
   * @return          the future.
   */
  public static ListenableFuture<Void> post(Runnable runnable) {
    return post(runnable, null);
  }

  /**
   * The task will be executed asynchronously.
   * @param  runnable the runnable to execute.
   * @param  result   the result to return.
   * @return          the future.
   */
  public static <V> ListenableFuture<V> post(Runnable runnable, V result) {
    return post(ListenableFutureTask.create(runnable, result));
  }

  /**
   * The task will be executed asynchronously.
   * @param <V>      result type of the task.
   * @param callable the callable to execute.
   * @return         the future.
   */
  public static <V> ListenableFuture<V> post(Callable<V> callable) {
    return post(ListenableFutureTask.create(callable));
  }

  /**
   * The task will be <b>always</b> executed asynchronously.
   * @param runnable the runnable to execute.
   */
  public static void postDirectly(Runnable runnable) {
    sExecutor.execute(runnable);
  }

  /**
   * Runs the task on the Foxit thread and returns its result.
   * <p>
   * If current thread is Foxit thread, the task will be executed immediately without blocking.
   * Otherwise, post the task and blocks caller thread until it completes.
   * @param <V>  result type of the task
   * @param task the task to run
   * @return     result of the task
   */
  public static <V> V runBlocking(FoxitTask<V> task) throws FoxitException {
    // Posting and waiting from the Foxit thread would deadlock, because the only thread able to
    // run the task is the one blocked. So the task runs inline instead.
    if (Thread.currentThread().equals(sThread)) {
      return execute(task);
    } else {
      return get(post(task));
    }
  }

  /**
   * Runs the task on the Foxit thread and returns its result.
   * <p>
   * If current thread is Foxit thread, the task will be executed immediately without blocking.
   * Otherwise, post the task and blocks caller thread until it completes.
   * @param <V>  result type of the task
   * @param task the task to run
   * @return     result of the task
   */
  public static <V> V runBlocking(Callable<V> task) throws Exception {
    if (Thread.currentThread().equals(sThread)) {
      // Unlike the FoxitTask overload, the callable is not wrapped in an init/close pair.
      return task.call();
    } else {
      try {
        return post(task).get();
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Exception) {
          throw (Exception)cause;
        } else if (cause instanceof Error) {
          throw (Error)cause;
        } else {
          // A cause that is neither an Exception nor an Error is rethrown as the
          // ExecutionException itself.
          throw e;
        }
      }
    }
  }

  /**
   * Runs the given task {@link #runOrPost immediately or postpones} it.
   *
   * @param <V>  result type of the task
   * @param task a task to run
   * @return     the future
   */
  public static <V> ListenableFuture<V> runOrPost(FoxitTask<V> task) {
    return runOrPost(toCallable(task));
  }

  /**
   * Runs the given task {@link #runOrPost immediately or postpones} it.
   *
   * @param <V>    result type of the task
   * @param task   a task to run
   * @return       the future
   */
  public static <V> ListenableFuture<V> runOrPost(Callable<V> task) {
    ListenableFutureTask<V> job = ListenableFutureTask.create(task);
    runOrPost(job);
    return job;
  }

   /**
    * Runs the given job immediately or postpones it.
    * <p>
    * If current thread is Foxit thread, the job will be executed immediately.
    * Otherwise, the job is posted to the Foxit thread.
    *
    * @param <V>    result type of the task
    * @param job    a job to run
    */
  public static <V> void runOrPost(ListenableFutureTask<V> job) {
    if (Thread.currentThread().equals(sThread)) {
      // Runs synchronously, so the future is already done when this returns.
      job.run();
    } else {
      postDirectly(job);
    }
  }

  public static <V> LazyListenableFuture<V> runOrPostLazily(final FoxitTask<V> task) {
    // The task is started only when the outer future is run.
    ListenableFutureTask<ListenableFuture<V>> temp = ListenableFutureTask.create(() -> runOrPost(task));
    // Flattens the future-of-future, so the result completes with the inner task's value or
    // failure once temp has run.
    ListenableFuture<V> job = Futures.dereference(temp);
    return new LazyListenableFuture<V>(temp, job);
  }

   /**
    * Converts a {@link FoxitTask} instance into a {@link Callable} one.
    * @param <V>  result type of the task
    * @param task the task to convert
    * @return     the callable
    */
  private static <V> Callable<V> toCallable(final FoxitTask<V> task) {
    return new Callable<V>() {
      @Override
      public V call() throws Exception {
        // Goes through execute so each converted task runs inside an init/close pair; this must
        // happen on the Foxit thread.
        return execute(task);
      }
    };
  }
}
