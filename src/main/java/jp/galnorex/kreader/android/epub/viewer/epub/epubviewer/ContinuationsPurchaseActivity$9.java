package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.DialogInterface;

// Cancel button of the purchase dialogs.
public class ContinuationsPurchaseActivity$9 implements DialogInterface.OnClickListener {
    public ContinuationsPurchaseActivity$9(ContinuationsPurchaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
