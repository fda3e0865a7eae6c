/*
 * Runs a Handler.Callback on its own HandlerThread that can be stopped and started again, with
 * messages buffered while it is stopped. While no handler exists, posted Runnables and sent
 * Messages are kept in a list, and start() replays them in their original order onto a fresh
 * thread. stop() queues a task that quits the worker's Looper after the work already queued, and
 * it drops the handler so that later sends are buffered again. Most methods lock on the instance
 * to switch between the live handler and the buffer.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handlerのメッセージ処理を一時停止・再開させるためのHandler
 */
public final class SuspendableHandler {
    private final String mThreadName;
    private final Handler.Callback mCallback;
    /**
     * Because it is queued behind earlier work, messages sent before stop() are still handled;
     * quitting the Looper then lets the HandlerThread's run() return.
     */
    private final Runnable mStopperTask = new Runnable() {
        @Override
        public void run() {
            // myLooper() gives the Looper of the thread running this task, which is the worker it
            // was posted to.
            Looper currentLooper = Looper.myLooper();
            if (currentLooper != null) {
                // 万一これができない場合、Looperとともにスレッドが破棄されないため、実害が発生してしまう
                currentLooper.quit();
            }
        }
    };

    /**
     * Non-null only between start() and stop(); every send, post and remove method picks the
     * buffer when it is null.
     */
    private Handler mHandler = null;
    // mHandlerがnullのときにpostされたメッセージを溜めておくためのFIFO
    // インデックス0の先頭の要素がもっとも古いメッセージ
    private final List<Object> mPendingMessages = new ArrayList<>();

    /**
     * @param callback 実行すべきタスクが定義されたコールバック
     * @param threadName メッセージ処理を行うスレッドの名前
     */
    public SuspendableHandler(Handler.Callback callback, String threadName) {
        if (callback == null) {
            throw new NullPointerException();
        }
        // Default name comes from the callback's toString().
        if (threadName == null) {
            threadName = "SuspendableHandler: " + callback;
        }
        mCallback = callback;
        mThreadName = threadName;
    }

    /**
     * Fallback so a worker thread is stopped if this object is collected without stop();
     * finalizers have no guaranteed timing.
     */
    @Override
    public void finalize()throws Throwable {
        // 念のため、提供元のActivityのonDestroy()などで、stop()が必ず呼ばれるようにすることが安全
        stop();
        super.finalize();
    }

    public boolean hasMessages(int what) {
        if (mHandler != null) {
            return mHandler.hasMessages(what);
        }
        // mHandlerがnullのときは、postされたメッセージのキューを調べる
        for (Object m : mPendingMessages) {
            if (m instanceof Message
                && ((Message)m).what == what) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
        synchronized (this) {
            return (mHandler != null);
        }
    }

    public void post(Runnable r) {
        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(r);
            }
            else {
                // Appended at the end so start() keeps arrival order.
                mPendingMessages.add(r);
            }
        }
    }

    public void removeMessages(int what) {
        synchronized (this) {
            if (mHandler != null) {
                mHandler.removeMessages(what);
            }
            else {
                Iterator<Object> iter = mPendingMessages.iterator();
                while (iter.hasNext()) {
                    Object m = iter.next();
                    if (!(m instanceof Message)) {
                        continue;
                    }
                    Message message = (Message)m;
                    if (message.what == what) {
                        // Handler#removeMessages(what)と同様にmessageをrecycle()する
                        iter.remove();
                        message.recycle();
                    }
                }
            }
        }
    }

    public void sendEmptyMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        sendMessage(what, arg1, arg2, null);
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        // Taken from the global Message pool; it is later owned by the Handler or the buffer, and
        // removeMessages may recycle it.
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = obj;
        sendMessage(m);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    public void sendMessage(Message m) {
        synchronized (this) {
            if (mHandler != null) {
                mHandler.sendMessage(m);
            }
            else {
                mPendingMessages.add(m);
            }
        }
    }

    public void start() {
        synchronized (this) {
            // A second start() while active is a no-op, so one worker exists per active period.
            if (mHandler != null) {
                return;
            }

            HandlerThread thread = new HandlerThread(mThreadName);
            // The thread must be running before getLooper(), which waits until its Looper is
            // ready.
            thread.start();
            mHandler = new Handler(thread.getLooper(), mCallback);
            // ここで、これまでにキューに溜まったメッセージを同じ順番でpostする
            for (Object m : mPendingMessages) {
                // The buffer only ever holds Messages and Runnables, so the cast in the else
                // branch holds.
                if (m instanceof Message) {
                    mHandler.sendMessage((Message)m);
                }
                else {
                    mHandler.post((Runnable)m);
                }
            }
            // The replayed items now belong to the handler, so they are not sent again on a later
            // start().
            mPendingMessages.clear();
        }
    }

    public void stop() {
        synchronized (this) {
            // 停止タスクをキューに投入し、処理スレッドのLooperを終了させる
            if (mHandler != null) {
                mHandler.post(mStopperTask);
                // New posts go to the buffer at once while the old thread drains its queue; the
                // next start() creates a new thread.
                mHandler = null;
            }
        }
    }
}
