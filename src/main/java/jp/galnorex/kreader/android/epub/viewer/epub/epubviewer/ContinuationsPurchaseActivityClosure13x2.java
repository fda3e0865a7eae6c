package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.DialogInterface;

// OK on the failure dialog: the screen ends.
public class ContinuationsPurchaseActivityClosure13x2 implements DialogInterface.OnClickListener {
    private final ContinuationsPurchaseActivityClosure13 closure;

    public ContinuationsPurchaseActivityClosure13x2(ContinuationsPurchaseActivityClosure13 closure) {
        this.closure = closure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first so its window isn't left on the finishing activity.
        dialog.dismiss();
        closure.activity.finish();
    }
}
