package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Class for getting display properties. */
public class DisplayUtils {

    /**
     * Returns status bar height.
     * <p>
     * The value is the top of the window's visible display frame.
     *
     * @return Height in pixel unit, or 0 on failure.
     */
    public static final int getStatusBarHeight(final Activity activity) {
        try {
            final Rect rectFull = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectFull);
            return rectFull.top;
        }
        catch (ScreenException e) {
        }
        return 0;
    }

    /**
     * Returns a text size chosen by the display density (DPI).
     *
     * @return Text size for the display density, or 0 on failure.
     */
    public static final float getTextSizeForDensity(final Context ctx) {
        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager wm = (WindowManager) ctx.getSystemService(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(12, "{d`k\u007ff"));
            wm.getDefaultDisplay().getMetrics(metrics);
            switch( metrics.densityDpi ) {
                case 120:
                    return 19.0F;
                case 240:
                    return 38.0F;
                case 160:
                default:
                    // Denser displays keep the same size per density unit
                    return metrics.densityDpi > 240 ? 25.0F * metrics.density : 25.0F;
            }
        }
        catch (ScreenException e) {
        }
        return 0;
    }
}
