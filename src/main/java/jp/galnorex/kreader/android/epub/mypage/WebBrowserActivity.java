/*
 * An abstract activity that takes its WebView from WebViewHolder and keeps that view's state when
 * the activity is recreated. Before asking for the view, it initialises the holder with this
 * activity and a new BrowserWebClient. onSaveInstanceState writes the WebView state into a nested
 * Bundle, and onRestoreInstanceState reads such a Bundle back into the view. hasSavedState lets
 * subclasses check the saved state for a nested Bundle so they can skip their first page load. The
 * save and restore methods use webView, which is only set in onCreate, so they expect onCreate to
 * have run first.
 */
package jp.galnorex.kreader.android.epub.mypage;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.webkit.WebView;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.BrowserWebClient;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.SessionException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.WebViewHolder;

/**
 * Represents a web-browser activity which can save/restore its web view state.
 */
public abstract class WebBrowserActivity extends KreaderActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Return a {@link WebView} owned by this activity.
     *
     * @return  {@link WebView} object.
     */
    public WebView getWebView() { return webView; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // webView stays null when a SessionException is caught here or inside createWebView.
            webView = createWebView();
        } catch (SessionException e) {
            // ignore
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (AppLog.DEBUG) { AppLog.logInfo(SubstringDecryptor.decrypt(1829, "")); }

        super.onRestoreInstanceState(savedInstanceState);

        // Restore previous state.
        Bundle bundle = savedInstanceState.getBundle(SubstringDecryptor.decrypt(12, "{hlYyte@`tbr"));
        // If the saved state has no nested Bundle, the WebView is left as it is.
        if (null != bundle) {
            webView.restoreState(bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (AppLog.DEBUG) { AppLog.logInfo(StringDecryptor.decrypt("", 1197)); }

        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();
        // The WebView's state goes into its own Bundle and is not written straight into outState.
        webView.saveState(bundle);
        outState.putBundle(SubstringDecryptor.decrypt(104, "?,(\u001d%(9\u001c$0&6"), bundle);
    }

    /**
     * Return whether state is restored or not.
     *
     * @param savedInstanceState  {@link Bundle} object passed from {@link #onCreate(Bundle)}.
     * @return {@code true} if state restored, otherwise {@code false}.
     */
    public boolean hasSavedState(Bundle savedInstanceState) {
        try {
            // On a first launch onCreate receives a null Bundle, so this yields false.
            if (null != savedInstanceState) {
                return null != savedInstanceState.getBundle(StringDecryptor.decrypt("s`dQal}Xxlzj", 4));
            }
        } catch (SessionException e) {
            // ignore
        }
        return false;
    }

    public WebView createWebView() {
        try {
            BrowserWebClient client = new BrowserWebClient(this);
            // The holder supplies the WebView; init and the client are set on it before getWebView
            // hands the view back.
            WebViewHolder holder = WebViewHolder.getInstance();
            holder.init(this);
            holder.setWebViewClient(client);

            return holder.getWebView();
        } catch (SessionException e) {
            return null;
        }
    }

    /**
     * Only onCreate sets this field; getWebView and the state methods read it.
     */
    private WebView webView;
}
