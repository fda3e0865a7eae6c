package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/** The picture of a dragged list row, drawn over the list and following the finger. */
public class MovingPopupManager {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final ImageView image;
    private final int offsetY;
    private final int listTop;
    private boolean showing;

    /** @param offsetY the finger's distance from the row's middle when the drag began */
    public MovingPopupManager(View row, UiAccessors.WindowHost host, int offsetY) {
        this.offsetY = offsetY;
        this.windowManager = host.getWindowManagerUi();
        // Touch and row positions are relative to the list, but the popup sits in screen
        // coordinates. This offset bridges the two.
        this.listTop = host.getStatusBarHeightUi() + host.getHeaderTabsHeightUi();
        // At least 1 by 1, since a bitmap cannot be empty. A row not yet laid out still gets a
        // picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(picture));
        image = new ImageView(host.getContextUi());
        image.setImageBitmap(picture);
        image.setAlpha(0.7f);
        params = new WindowManager.LayoutParams(row.getWidth(), row.getHeight(), WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = listTop + row.getTop();
        windowManager.addView(image, params);
        showing = true;
    }

    /** Moves the picture to the finger; false once it is gone. */
    public boolean updatePosition(MotionEvent event, int rowHeight) {
        if (!showing) {
            return false;
        }
        // Example: listTop 150, finger at 400, offsetY 10, rowHeight 100 gives y = 150 + 400 - 10
        // - 50 = 490, the picture's top.
        params.y = listTop + (int) event.getY() - offsetY - rowHeight / 2;
        windowManager.updateViewLayout(image, params);
        return true;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        // Does nothing when the picture is already gone, so a second call removes nothing.
        if (showing) {
            windowManager.removeView(image);
            showing = false;
        }
    }
}
