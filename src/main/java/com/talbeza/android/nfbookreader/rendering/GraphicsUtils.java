/*
 * Static helpers for Android graphics types. They fill a canvas with a colour and an optional
 * Porter-Duff mode, swap x and y on sizes, points and rectangles, map points through a Matrix, and
 * round or scale rectangles. The map and roundRect pairs each have an allocating overload that
 * delegates to one writing into a caller-given destination.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

public final class GraphicsUtils
{
  private GraphicsUtils() {}
  
  public static void drawColor(Canvas canvas, int color, int flags, PorterDuff.Mode mode)
  {
    Paint paint = new Paint(flags);
    paint.setColor(color);
    // With a null mode the paint keeps its default transfer mode; drawPaint fills the whole clip
    // either way.
    if (mode != null) {
      paint.setXfermode(new PorterDuffXfermode(mode));
    }
    canvas.drawPaint(paint);
  }
  
  /**
   * The size overloads return new objects, while the PointF and RectF overloads change their
   * argument in place.
   */
  public static Size2D flipXY(Size2D size)
  {
    return new Size2D(size.getHeight(), size.getWidth());
  }
  
  public static SizeF flipXY(SizeF size)
  {
    return new SizeF(size.getHeight(), size.getWidth());
  }
  
  public static void flipXY(PointF point)
  {
    point.set(point.y, point.x);
  }
  
  public static void flipXY(RectF rect)
  {
    // Left swaps with top and right with bottom, so (1, 2, 3, 4) becomes (2, 1, 4, 3).
    rect.set(rect.top, rect.left, rect.bottom, rect.right);
  }
  
  public static boolean isSmaller(Rect rect, Rect other)
  {
    // Both dimensions must be strictly smaller, so an equal width gives false.
    return (rect.width() < other.width()) && (rect.height() < other.height());
  }
  
  public static PointF map(Matrix matrix, PointF point)
  {
    PointF result = new PointF();
    map(matrix, point, result);
    return result;
  }
  
  public static void map(Matrix matrix, PointF source, PointF destination)
  {
    // Coordinates are copied into an array first, so source and destination may be the same point.
    float[] coords = { source.x, source.y };
    matrix.mapPoints(coords);
    destination.set(coords[0], coords[1]);
  }
  
  public static Rect roundRect(RectF source)
  {
    Rect result = new Rect();
    roundRect(source, result);
    return result;
  }
  
  public static void roundRect(RectF source, Rect destination)
  {
    // Math.round rounds halves upward: 1.5 gives 2 and -1.5 gives -1.
    destination.left = Math.round(source.left);
    destination.top = Math.round(source.top);
    destination.right = Math.round(source.right);
    destination.bottom = Math.round(source.bottom);
  }
  
  public static void scale(Rect rect, float factor)
  {
    // The int cast truncates toward zero instead of rounding. With factor 0.5, left 3 becomes 1
    // and left -3 becomes -1.
    rect.left = ((int)(factor * rect.left));
    rect.top = ((int)(factor * rect.top));
    rect.right = ((int)(factor * rect.right));
    rect.bottom = ((int)(factor * rect.bottom));
  }
  
  public static void scale(RectF rect, float factor)
  {
    rect.left *= factor;
    rect.top *= factor;
    rect.right *= factor;
    rect.bottom *= factor;
  }
}
