package jp.galnorex.kreader.android.epub.store;

import android.view.KeyEvent;
import android.webkit.WebView;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataSource;
import jp.galnorex.kreader.android.epub.mypage.WebBrowserActivity;

/**
 * An in-app browser on the store's pages (My Page): the back key goes back in the page history
 * first; subclasses hear when a page has loaded.
 */
public abstract class WebBrowserStoreActivity extends WebBrowserActivity {

    public abstract void onStoreLoaded();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = getWebView();
        // Back pages through the history first, and leaves the screen only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public DataSource getDataSource() {
        // No data source: callers of getDataSource get null.
        return null;
    }
}
