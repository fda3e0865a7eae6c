package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.view.View;

/** The drop mark of the bookshelf's row drag, under the names BookshelfDragHandler uses. */
public class DragIndicator extends MovingEffectManager {

    /**
     * Each method passes straight to the MovingEffectManager method with the same effect.
     */
    public DragIndicator(UiAccessors.ListViewHost list) {
        super(list);
    }

    public void setTarget(View view) {
        setTargetView(view);
    }

    public void showAt(View view) {
        startLandingAnimation(view);
    }

    public void showBetween(View view, View previous, View next) {
        startVacantAnimation(view, previous, next);
    }
}
