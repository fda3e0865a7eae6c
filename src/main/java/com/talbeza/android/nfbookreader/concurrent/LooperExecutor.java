package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * 渡されたRunnableを指定されたLooperのスレッドで実行するExecutor。
 */
public final class LooperExecutor implements Executor {
    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * 現在のスレッドのLooperで実行するExecutorを返す。
     */
    public static LooperExecutor currentLooperExecutor() {
        Looper looper = Looper.myLooper();
        // myLooper is null on a thread that never called Looper.prepare.
        if (looper == null) {
            throw new IllegalStateException("no Looper on this thread");
        }
        return new LooperExecutor(looper);
    }

    @Override
    public void execute(Runnable command) {
        // post returns false when the Looper is quitting; throwing keeps the command from being
        // dropped silently.
        if (!mHandler.post(command)) {
            throw new RejectedExecutionException();
        }
    }
}
