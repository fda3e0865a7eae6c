package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.guava.util.concurrent.AbstractFuture;

/**
 * {@link #obtainMessage()}で得たMessageが処理されると、そのobjを結果として完了するFuture。
 * Messageは生成したスレッドのLooperで処理される。
 */
public final class MessageFuture<V> extends AbstractFuture<V> {
    private final Handler mHandler;

    public MessageFuture() {
        Looper looper = Looper.myLooper();
        // On a thread without a Looper the main Looper is used, so handleMessage then runs on the
        // main thread.
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                set((V) msg.obj);
            }
        };
    }

    /**
     * Only the first message handled completes the future; later ones change nothing.
     */
    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }
}
