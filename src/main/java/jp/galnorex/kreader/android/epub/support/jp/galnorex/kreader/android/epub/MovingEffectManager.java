package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Marks where a dragged row would land in the list and animates the rows around that place. */
public class MovingEffectManager {
    private static final long DURATION = 200L;

    private final UiAccessors.ListViewHost list;
    private View target;

    public MovingEffectManager(UiAccessors.ListViewHost list) {
        this.list = list;
    }

    /** The row the dragged one would land on (null: none). */
    public void setTargetView(View view) {
        // The same row again means no change and no redraw.
        if (target == view) {
            return;
        }
        // Only one row is activated at a time: the old one is cleared before the new one is set.
        if (target != null) {
            target.setActivated(false);
        }
        target = view;
        if (target != null) {
            target.setActivated(true);
        }
        // Redraws the list so the activated state shows.
        list.myInvalidateUi();
    }

    /** The dragged row was dropped on this row. */
    public void startLandingAnimation(View view) {
        setTargetView(view);
        // Fades from 30% to full opacity over 200 ms.
        Animation fadeIn = new AlphaAnimation(0.3f, 1f);
        fadeIn.setDuration(DURATION);
        view.startAnimation(fadeIn);
    }

    /** Opens a gap at the target row: the row before moves up, the row after moves down. */
    public void startVacantAnimation(View view, View previous, View next) {
        setTargetView(view);
        shift(previous, -0.25f);
        shift(next, 0.25f);
    }

    private static void shift(View row, float share) {
        if (row == null) {
            return;
        }
        // Moves a quarter of the row's height and then back. A 120 px row goes 30 px and returns,
        // 400 ms in all.
        Animation move = new TranslateAnimation(0f, 0f, 0f, row.getHeight() * share);
        move.setDuration(DURATION);
        move.setRepeatMode(Animation.REVERSE);
        move.setRepeatCount(1);
        row.startAnimation(move);
    }
}
