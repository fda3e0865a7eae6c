package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.DialogInterface;

// The failure dialog went away: the screen ends.
public class ContinuationsPurchaseActivityClosure13x1 implements DialogInterface.OnCancelListener {
    private final ContinuationsPurchaseActivityClosure13 closure;

    public ContinuationsPurchaseActivityClosure13x1(ContinuationsPurchaseActivityClosure13 closure) {
        this.closure = closure;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, by the back key or a tap outside, ends the screen just as OK does.
        closure.activity.finish();
    }
}
