/*
 * Tracks page loads for one rendering pass by advancing renderingCallback.mState and posting
 * messages to the controller's rendering handler. In state 0 only the finish of about:blank
 * counts: it moves to state 1 and posts message 1. In state 1 the next finish of the requested url
 * moves to state 2 and posts message 3. Later finishes do nothing, because no case handles state
 * 2. Load failures are collected in the controller's failed-URL set.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.android.nflifebrowser.webkit.WebViewClient;

import java.util.HashSet;

// RenderingCallback 用の WebViewClient
public class WebViewControllerRenderingCallbackClosure2 extends WebViewClient {
    /**
     * Shared with the controller: this client reads and advances the callback's mState, and takes
     * param, the rendering handler and the failed-URL set from its controller.
     */
    public final WebViewController.RenderingCallback renderingCallback;

    public WebViewControllerRenderingCallbackClosure2(WebViewController.RenderingCallback renderingCallback) {
        this.renderingCallback = renderingCallback;
    }

    // ページロードの完了を受け取る
    @Override
    public void onPageFinished(WebView view, String url) {
        if(StaticConfig.ENABLE_DEBUG_LOG) {
            Log.d("onPageFinished %s for %s", url, renderingCallback.controller.param.url);
        }
        switch (renderingCallback.mState) {
        case 0: {
            if(url.contentEquals("about:blank")) {
                // まず about:blank を読み終わるのを待たなければならない
                renderingCallback.mState = 1;
                renderingCallback.controller.mRenderingHandler.sendEmptyMessage(1);
            }
            break;
        }
        case 1: {
            // about:blank の完了通知は、要求した url 自体が about:blank の場合を除いて無視する
            if(url.contentEquals("about:blank") &&
               !renderingCallback.controller.param.url.contentEquals("about:blank")) {
                break;
            }
            renderingCallback.mState = 2; // ページロード終了
            renderingCallback.controller.mRenderingHandler.sendEmptyMessage(3);
            break;
        }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only logs the error. Unlike onReceivedLoadError, it does not record the URL in
        // mFailedUrls.
        Log.d("onReceivedError : errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
    }

    @Override
    public void onReceivedLoadError(WebView view, String failingUrl, String description) {
        Log.d("onReceivedLoadError %s for %s", failingUrl, description);

        // ロードに失敗した url を記録する
        if(renderingCallback.controller.mFailedUrls == null) {
            renderingCallback.controller.mFailedUrls = new HashSet<String>();
        }
        renderingCallback.controller.mFailedUrls.add(failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns true for every request without looking at the url or the view.
        return true;
    }
}
