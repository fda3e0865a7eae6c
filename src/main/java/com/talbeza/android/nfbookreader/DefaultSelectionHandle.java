package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * The selection handle drawn when the application sets none: a round knob under the start
 * (left) or the end (right) of the selected text.
 */
public class DefaultSelectionHandle implements SelectionHandle {
    public enum Type {
        START, END
    }

    /**
     * Knob radius; the centre sits this far below the character's bottom, so the knob just touches
     * it.
     */
    private static final float RADIUS_DIP = 10.0f;
    /**
     * Hits are tested against a square reaching this far from the knob centre in each direction,
     * which is 48 px at density 2.
     */
    private static final float HIT_RADIUS_DIP = 24.0f;

    private final Type mType;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultSelectionHandle(View view, Type type) {
        mType = type;
        mDensity = view.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
    }

    /** Where the knob is for the character's rectangle. */
    private PointF knobCenter(RectF charPos) {
        // START hangs from the left edge of the character, END from the right edge.
        float x = mType == Type.START ? charPos.left : charPos.right;
        return new PointF(x, charPos.bottom + RADIUS_DIP * mDensity);
    }

    @Override
    public boolean hitTest(PointF point, SelectionHandleParameters param) {
        RectF charPos = param == null ? null : param.getCharacterPosition();
        if (charPos == null) {
            return false;
        }
        PointF center = knobCenter(charPos);
        float radius = HIT_RADIUS_DIP * mDensity;
        // A touch on the character itself also counts as a hit.
        return charPos.contains(point.x, point.y)
                || (Math.abs(point.x - center.x) <= radius && Math.abs(point.y - center.y) <= radius);
    }

    @Override
    public void draw(Canvas canvas, SelectionHandleParameters param) {
        RectF charPos = param == null ? null : param.getCharacterPosition();
        if (charPos == null) {
            return;
        }
        PointF center = knobCenter(charPos);
        float x = mType == Type.START ? charPos.left : charPos.right;
        // A stem 2 dip wide that runs from the character's top down to the knob centre.
        canvas.drawRect(x - mDensity, charPos.top, x + mDensity, center.y, mPaint);
        canvas.drawCircle(center.x, center.y, RADIUS_DIP * mDensity, mPaint);
    }
}
