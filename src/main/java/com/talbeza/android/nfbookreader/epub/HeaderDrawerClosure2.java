package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.guava.util.concurrent.FutureCallback;

/**
 * ヘッダ文書のレンダラを受け取り、キャンバスに描画して描画を終えるコールバック。WebViewのスレッドで実行される。
 */
public final class HeaderDrawerClosure2 implements FutureCallback<RenderingController.LockedState> {
    private final HeaderDrawer mDrawer;

    public HeaderDrawerClosure2(HeaderDrawer drawer) {
        mDrawer = drawer;
    }

    @Override
    public void onSuccess(RenderingController.LockedState state) {
        // Unlock and finish run even if drawing throws, so the lock is always released and the
        // drawer ends.
        try {
            // The header is drawn at zoom 1 with no search state.
            state.draw(mDrawer.canvas, 1.0f, null, ImageQuality.GOOD);
        } finally {
            state.unlock();
            mDrawer.finish();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        mDrawer.finish();
    }
}
