package com.talbeza.android.nfbookreader.commic;

import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Size2D;

/// <summary>
/// キャッシュする画像とその元のサイズ
/// </summary>
public class BitmapData {
    public final Bitmap mBitmap;
    /**
     * The original size, which can differ from the size of mBitmap.
     */
    public final Size2D mSize;

    public BitmapData(Bitmap bitmap, Size2D size) {
        mBitmap = bitmap;
        mSize = size;
    }
}
