package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.view.View;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.PortalLinkOpener;

// Header account button: opens My Page.
public class ContinuationsPurchaseActivity$8 implements View.OnClickListener {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$8(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PortalLinkOpener.openMyPage(activity);
    }
}
