package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;

/**
 * The shadows drawn at the gutter of a spread, on the inner edge of each page.
 */
public final class DropShadowSet {
    /** Width of a shadow in layout units (dp), at most a quarter of the page. */
    private static final float SHADOW_WIDTH = 16f;
    private static final int SHADOW_COLOR = 0x40000000;

    public DropShadowSet(Context context) {
        // the shadows are drawn in layout units; nothing depends on the context
    }

    /** Draws the shadow on the gutter side of a page (in layout units); a page that has the sheet to itself has none. */
    public void draw(Canvas canvas, Rect pageBounds, PhysicalPageSide side) {
        // Only a page on the left or right of a spread has a gutter; a page with any other side
        // gets no shadow.
        if (side != PhysicalPageSide.LEFT && side != PhysicalPageSide.RIGHT) {
            return;
        }
        // A page narrower than 64 units gets a shadow a quarter of its width, e.g. 40 wide gives
        // 10.
        float width = Math.min(SHADOW_WIDTH, pageBounds.width() / 4f);
        float edge = side == PhysicalPageSide.LEFT ? pageBounds.right : pageBounds.left;
        float inner = side == PhysicalPageSide.LEFT ? edge - width : edge + width;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(edge, 0, inner, 0, SHADOW_COLOR, 0, Shader.TileMode.CLAMP));
        // drawRect needs left <= right, and on a left page the inner end lies left of the gutter
        // edge.
        canvas.drawRect(Math.min(edge, inner), pageBounds.top, Math.max(edge, inner), pageBounds.bottom, paint);
    }
}
