/*
 * Fallback for a failed bitmap render. It logs the failure with a message chosen by the
 * throwable's type and returns a replacement future in place of the failed one.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.guava.util.concurrent.FutureFallback;
import com.talbeza.guava.util.concurrent.ListenableFuture;

public final class FoxitBitmapRenderingClosure implements FutureFallback<DIBitmap> {
    @Override
    public ListenableFuture<DIBitmap> create(Throwable t) {
        String msg;
        // FoxitException and OutOfMemoryError get their own messages, and anything else is logged
        // as unexpected.
        if (t instanceof FoxitException) {
            msg = "Cannot draw PDF file";
        } else if (t instanceof OutOfMemoryError) {
            msg = "Foxit needs more memory";
        } else {
            msg = "Unexpected error";
        }
        Log.e(msg, t);
        // 失敗時の代替となるFutureを返す
        return new FoxitBitmapRenderingClosure1x1(this);
    }
}
