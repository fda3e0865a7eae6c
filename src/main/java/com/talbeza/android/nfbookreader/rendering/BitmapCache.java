/*
 * Keeps no bitmaps: allocate delegates to BitmapAllocator, add recycles a live bitmap at once, and
 * clear does nothing.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Size2D;

@Deprecated
public final class BitmapCache {
    public Bitmap allocate(Size2D size) {
        return BitmapAllocator.allocate(size);
    }

    public void add(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void clear() {
        // do nothing
    }
}
