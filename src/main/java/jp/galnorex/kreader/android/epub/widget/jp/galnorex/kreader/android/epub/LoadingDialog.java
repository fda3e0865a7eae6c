package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A title-less wait dialog: a spinner and an optional message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // Message id 0 means a spinner only.
        this(context, 0);
    }

    public LoadingDialog(Context context, int messageId) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        // Resource id 0 is never a valid string, so it stands for "no message".
        if (messageId != 0) {
            TextView message = new TextView(context);
            message.setText(messageId);
            layout.addView(message);
        }
        setContentView(layout);
    }
}
