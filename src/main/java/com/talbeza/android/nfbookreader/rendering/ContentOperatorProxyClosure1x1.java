package com.talbeza.android.nfbookreader.rendering;

/**
 * Runs when the image of a main sheet becomes invalid: drops it from the ring if it is still
 * there and asks for it again.
 */
public class ContentOperatorProxyClosure1x1 implements Runnable {
    private final ContentOperatorProxyClosure closure;
    private final RenderedSheet sheet;
    private final int sheetIndex;

    public ContentOperatorProxyClosure1x1(ContentOperatorProxyClosure closure, RenderedSheet sheet, int sheetIndex) {
        this.closure = closure;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
    }

    @Override
    public void run() {
        ContentOperatorProxy proxy = closure.proxy;
        // Identity check: a sheet already replaced or dropped is left alone, so a late call cannot
        // remove its successor.
        if (proxy.mSheets[sheetIndex] != sheet) {
            return;
        }
        proxy.nullifySheetWithIndex(sheetIndex);
        proxy.validateAllSheets();
        // Only the loss of the current sheet is reported. Neighbours are just asked for again.
        if (sheetIndex == proxy.mCurrentSheetIndex) {
            proxy.mCallback.onCurrentSheetInvalidated();
        }
    }
}
