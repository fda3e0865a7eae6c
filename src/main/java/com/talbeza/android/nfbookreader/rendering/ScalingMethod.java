/*
 * Chooses whether a Bitmap is drawn whole or split into tiles.
 */
package com.talbeza.android.nfbookreader.rendering;

public enum ScalingMethod {
    PLAIN, // Bitmapをそのまま使う指定。
    TILED  // Bitmapを必要に応じて分割して利用する指定。
}
