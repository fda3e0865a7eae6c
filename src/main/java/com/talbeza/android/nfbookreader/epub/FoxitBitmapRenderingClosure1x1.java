package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.guava.util.concurrent.AbstractFuture;

/**
 * PDF描画に失敗したときの代替のFuture。ビットマップなし(null)で完了している。
 */
public final class FoxitBitmapRenderingClosure1x1 extends AbstractFuture<DIBitmap> {
    public final FoxitBitmapRenderingClosure fallback;

    /**
     * Completes at once with null, so get never blocks; fallback is only held here.
     */
    public FoxitBitmapRenderingClosure1x1(FoxitBitmapRenderingClosure fallback) {
        this.fallback = fallback;
        set(null);
    }
}
