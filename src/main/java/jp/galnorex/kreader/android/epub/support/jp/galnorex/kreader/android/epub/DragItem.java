package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.view.MotionEvent;
import android.view.View;

/** The dragged bookshelf row under the names BookshelfDragHandler uses; MovingPopupManager draws it. */
public class DragItem extends MovingPopupManager {

    /**
     * Each method only renames a MovingPopupManager method. offsetY and rowHeight keep that
     * class's meaning, and the picture is added to the window by the constructor.
     */
    public DragItem(View row, UiAccessors.WindowHost host, int offsetY) {
        super(row, host, offsetY);
    }

    public boolean moveTo(MotionEvent event, int rowHeight) {
        return updatePosition(event, rowHeight);
    }

    public boolean isVisible() {
        return isShowing();
    }

    public int getOffset() {
        return getOffsetY();
    }

    public void release() {
        dismiss();
    }
}
