package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ShareTargets {

    /** A share target as SnsShareHelper lists them for an image; the same as a chooser item. */
    public static class ShareTarget extends ShareChooser.ShareChooserItem {

        /**
         * Adds nothing to a chooser item, so an array of targets goes straight into
         * ShareChooser.show.
         */
        public ShareTarget(Intent intent, String label, Drawable icon) {
            super(intent, label, icon);
        }
    }
}
