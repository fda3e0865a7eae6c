package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the "storage changed" dialog acts as its OK button. */
public class OClosure25x3 implements DialogInterface.OnKeyListener {
    public final OClosure25 parent;

    public OClosure25x3(OClosure25 parent) {
        this.parent = parent;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the release of Back; acting on the press too would run OK twice. Other keys
        // go on to the dialog.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        new OClosure25x2(parent).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        return true;
    }
}
