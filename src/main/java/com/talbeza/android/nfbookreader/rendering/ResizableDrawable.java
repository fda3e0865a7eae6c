/*
 * Content with an intrinsic pixel size that draws into whatever rectangle of a canvas it is given.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface ResizableDrawable {
    int getIntrinsicWidth();
    int getIntrinsicHeight();
    // 描画対象を表す矩形の座標系はcanvasに与えられたものと共通。
    void draw(Canvas canvas, RectF uri);
}
