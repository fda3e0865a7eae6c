package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.app.Dialog;
import android.content.Context;

/**
 * Full-screen, title-less dialog that shows the splash image while the app starts.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        // The platform theme supplies the full screen and the missing title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
