package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;

/**
 * View Utility class.
 */
public class ViewUtils {

    /**
     * Disables motion event splitting on API level 11 and above.
     *
     * @param viewGroup View group to change.
     */
    public static void disableMotionSplitting(final ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 11) {
            MotionSplitHelper.disableSplitting(viewGroup);
        }
    }

    /**
     * Motion splitting helper class.
     */
    static class MotionSplitHelper {

        public MotionSplitHelper() {
        }

        /**
         * Disables motion event splitting.
         *
         * @param viewGroup View group to change.
         */
        @TargetApi(11)
        public static void disableSplitting(final ViewGroup viewGroup) {
            try {
                viewGroup.setMotionEventSplittingEnabled(false);
            }
            catch (ReaderRenderException e) {
            }
        }
    }
}
