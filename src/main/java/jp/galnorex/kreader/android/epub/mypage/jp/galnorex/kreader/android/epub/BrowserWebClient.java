package jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub;

import android.webkit.WebView;

import jp.galnorex.kreader.android.epub.mypage.WebBrowserActivity;
import jp.galnorex.kreader.android.epub.store.WebBrowserStoreActivity;

/**
 * The in-app browser's client: portal links it selects load in the same browser, and a store
 * screen hears when a page has loaded.
 */
public class BrowserWebClient extends PortalWebViewClient {

    public BrowserWebClient(final WebBrowserActivity activity) {
        super(activity);
        setListener(new PortalUrlListener() {
            public void onUrlSelected(String targetUrl) {
                // A portal link that is selected loads in this browser's own WebView.
                activity.getWebView().loadUrl(targetUrl);
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base handling runs first, so the store hears of the load only after it.
        super.onPageFinished(view, url);
        // Only a store screen is told. Other browser screens get the base handling alone.
        if (getActivity() instanceof WebBrowserStoreActivity) {
            ((WebBrowserStoreActivity) getActivity()).onStoreLoaded();
        }
    }
}
