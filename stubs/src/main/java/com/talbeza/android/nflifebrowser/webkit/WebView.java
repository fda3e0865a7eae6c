/*
 * Stand-in for com.talbeza.android.nflifebrowser.webkit.WebView, the maker's own browser engine
 * (a renderer that is not to be had). It is a plain android.webkit.WebView that reports to the
 * engine's own WebViewClient. Robolectric's WebView loads no pages, so the stand-in reads each
 * document itself (content: URIs through the content resolver) and reports it to the client.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

public class WebView extends android.webkit.WebView {

    /** The position of a bookmark in a document, as the bookmark script reports it. */
    public static class BookmarkData {
        public String epubcfi;
        public String text;
    }

    public WebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.webkit.WebViewClient client = getWebViewClient();
                try {
                    if (url.startsWith("content:")) {
                        java.io.InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(url));
                        for (byte[] buffer = new byte[8192]; in.read(buffer) != -1; ) {
                        }
                        in.close();
                    }
                } catch (Exception e) {
                    // a document that cannot be read is a load error, as in a browser
                    client.onReceivedError(WebView.this, android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND, String.valueOf(e), url);
                }
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
                client.onReceivedLoadError(WebView.this, failingUrl, description);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request,
                    WebResourceError error) {
                if (!request.isForMainFrame()) {
                    client.onReceivedLoadError(WebView.this, request.getUrl().toString(),
                            String.valueOf(error.getDescription()));
                } else {
                    super.onReceivedError(view, request, error);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }
}
