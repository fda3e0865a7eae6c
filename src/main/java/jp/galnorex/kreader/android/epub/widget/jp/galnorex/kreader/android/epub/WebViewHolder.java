package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;

/**
 * Holds the in-app browser's WebView, set up with JavaScript and the app's user-agent suffix.
 */
public class WebViewHolder {

    private static WebViewHolder instance;
    private WebView webView;

    /**
     * Created lazily. The lock ensures at most one instance.
     */
    public static synchronized WebViewHolder getInstance() {
        if (instance == null) {
            instance = new WebViewHolder();
        }
        return instance;
    }

    /** Creates a new WebView for the given screen. */
    public void init(Activity activity) {
        // Each call replaces the previous WebView. Before the first call, setWebViewClient and
        // getWebView meet null.
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The suffix is appended to the default user agent after a space.
        settings.setUserAgentString(settings.getUserAgentString() + " " + getUserAgentSuffix(activity));
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public WebView getWebView() {
        return webView;
    }

    /** The app's name and version as it appears in the user agent. */
    public String getUserAgentSuffix(Context context) {
        // Package name and version name joined by a slash.
        return context.getPackageName() + "/" + AppVersion.getVersionName(context);
    }
}
