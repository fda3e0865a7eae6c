package com.talbeza.android.nfbookreader.epub;

import com.talbeza.guava.util.concurrent.FutureCallback;

/**
 * 章のタイトルを受け取り、ヘッダ文書の描画に進むコールバック。
 */
public final class HeaderDrawerClosure implements FutureCallback<String> {
    private final HeaderDrawer mDrawer;

    public HeaderDrawerClosure(HeaderDrawer drawer) {
        mDrawer = drawer;
    }

    @Override
    public void onSuccess(String title) {
        mDrawer.renderHeaderDocument(title);
    }

    @Override
    public void onFailure(Throwable t) {
        // Finishing without a title draws no header but still ends the drawer's run.
        mDrawer.finish();
    }
}
