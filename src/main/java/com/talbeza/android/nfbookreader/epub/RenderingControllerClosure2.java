/*
 * Runs RenderingController operations on the thread of the given Looper, selected by numeric
 * message codes 1 to 11. The logged names show which operation each code starts. Senders put the
 * argument in msg.obj with exactly the type each case casts to, and the controller's fields are
 * changed only on this handler's thread.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;

import java.util.concurrent.CountDownLatch;

/**
 * RenderingControllerへの処理依頼を受け取るHandler。
 */
public class RenderingControllerClosure2 extends Handler {
    private final RenderingController controller;

    public RenderingControllerClosure2(RenderingController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Log.d(controller.TAG + ":handleMessage(MSG_START_REQUESTED_RENDERING)");
                // Drops any start requests still queued, so a burst of them causes one
                // startRendering call. For example, if three are queued, the first runs and the
                // other two are removed.
                removeMessages(1);
                controller.startRendering();
                break;
            }
            case 2: {
                Log.d(controller.TAG + ":handleMessage(MSG_ADD_AVAILABLE_URI)");
                String href = (String)msg.obj;
                controller.mResourceAvailability.addAvailableUri(href);
                break;
            }
            case 3: {
                Log.d(controller.TAG + ":handleMessage(MSG_DESTROY)");
                controller.destory();
                // Counted down only after destory returns, so a thread waiting on this latch
                // resumes once teardown has finished. msg.obj must be a CountDownLatch.
                CountDownLatch latch = (CountDownLatch) msg.obj;
                latch.countDown();
                break;
            }
            case 4: {
                Log.d(controller.TAG + ":handleMessage(MSG_SET_HIGHLIGHT_SET)");
                // レンダラーを無効化してからハイライトセットを差し替える。
                controller.invalidateRenderers(null);
                // Stored directly with no further call, so the new set applies to renderers
                // created after the invalidation.
                controller.mHighlightSet = (HighlightSet) msg.obj;
                break;
            }
            case 5: {
                Log.d(controller.TAG + ":handleMessage(MSG_SET_HIGHLIGHT_DATA)");
                controller.setHighlightData((String) msg.obj);
                break;
            }
            case 6: {
                Log.d(controller.TAG + ":handleMessage(MSG_REMOVE_HIGHLIGHT)");
                controller.removeHighlight((String) msg.obj);
                break;
            }
            case 7: {
                Log.d(controller.TAG + ":handleMessage(MSG_ADD_EXTRAHIGHLIGHT)");
                controller.addExtraHighlight((ExtraHighlight) msg.obj);
                break;
            }
            case 8: {
                Log.d(controller.TAG + ":handleMessage(MSG_CLEAR_EXTRAHIGHLIGHTS)");
                controller.clearExtraHighlights();
                break;
            }
            case 9: {
                Log.d(controller.TAG + ":handleMessage(MSG_POST_CONTENT_MESSAGE)");
                controller.postContentMessage((ContentMessage) msg.obj);
                break;
            }
            case 10: {
                Log.d(controller.TAG + ":handleMessage(MSG_SET_USEREVENT_ENABLED)");
                // msg.obj is unboxed, so it must be a non-null Boolean.
                controller.setUserEventListenerEnabled((Boolean)msg.obj);
                break;
            }
            case 11:
                // This case has no log line. msg.obj is unboxed, so it must be a non-null Integer.
                controller.postMediaEnded((Integer) msg.obj);
                break;
        }
    }
}
