/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.WebViewClient of the maker's own browser
 * engine: the callbacks the engine's code overrides, called by the stand-in WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    /** The document itself could not be loaded. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** A document or a resource it needs could not be loaded. */
    public void onReceivedLoadError(WebView view, String failingUrl, String description) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
