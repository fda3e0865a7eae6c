package com.talbeza.android.nfbookreader.rendering;

/**
 * Runs when the zoomed image of the current sheet becomes invalid: drops it and asks for it again.
 */
public class ContentOperatorProxyClosure1x2 implements Runnable {
    private final ContentOperatorProxyClosure closure;
    private final RenderedSheet sheet;

    public ContentOperatorProxyClosure1x2(ContentOperatorProxyClosure closure, RenderedSheet sheet) {
        this.closure = closure;
        this.sheet = sheet;
    }

    @Override
    public void run() {
        ContentOperatorProxy proxy = closure.proxy;
        // Identity check, so a late call cannot drop a newer zoomed image.
        if (proxy.mScaledSheet != sheet) {
            return;
        }
        proxy.nullifyScaledSheet();
        proxy.mScaledSheetTiler.reset();
        proxy.requestRenderScaledSheet();
        // The view is told at once that the zoomed image is gone.
        proxy.mCallback.onNewScaledSheet();
    }
}
