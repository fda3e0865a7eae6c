package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Collections;
import java.util.Set;

/**
 * A {@link Renderer} that loads its document in a WebView made on the WebView thread, sized as the
 * parameter says. It first loads about:blank, then the document; the content features go through
 * a {@link JavaScriptInjector}.
 */
public final class WebViewController extends Renderer implements JavaScriptInjector.JavaScriptRunner {
    private static final int MSG_LOAD_DOCUMENT = 1;
    private static final int MSG_DOCUMENT_LOADED = 3;

    /** Follows the loads of the WebView: 0 loading about:blank, 1 loading the document, 2 loaded. */
    public static final class RenderingCallback {
        public final WebViewController controller;
        /**
         * Starts at 0 because the constructor loads about:blank before anything else.
         */
        public int mState = 0;

        RenderingCallback(WebViewController controller) {
            this.controller = controller;
        }
    }

    private final WebView mWebView;
    private final PaginationType mPaginationType;
    private final JavaScriptInjector mInjector;
    final Handler mRenderingHandler;
    /**
     * Null until a failure is recorded; getFailedUrls() reports null as an empty set.
     */
    Set<String> mFailedUrls = null;

    public WebViewController(Context context, RenderingParameter param, PaginationType paginationType) {
        super(param);
        mPaginationType = paginationType;
        // Made with no Looper, so it is bound to the thread running the constructor, the one that
        // also makes mWebView; the load messages are handled there.
        mRenderingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_LOAD_DOCUMENT:
                    // The document is loaded only after about:blank, when this message arrives;
                    // loadUrl replaces the blank page.
                    mWebView.loadUrl(WebViewController.this.param.url);
                    break;
                case MSG_DOCUMENT_LOADED:
                    onDocumentLoaded();
                    break;
                }
            }
        };
        // The handler above reads mWebView only when it handles a message, after this assignment.
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A textSize of 0 or less counts as unset and gives 100 percent.
        mWebView.getSettings().setTextZoom(param.textSize > 0 ? param.textSize : 100);
        mWebView.getSettings().setStandardFontFamily(param.standardFontFamily);
        mWebView.getSettings().setSerifFontFamily(param.fontSet);
        // The view is measured and laid out here at exactly param.width x param.height, because
        // this class never adds it to a window. drawPage() draws it at that size.
        mWebView.measure(View.MeasureSpec.makeMeasureSpec(param.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(param.height, View.MeasureSpec.EXACTLY));
        mWebView.layout(0, 0, param.width, param.height);
        mInjector = new JavaScriptInjector(context.getAssets(), this);
        // The client is set before the first loadUrl so that it sees the about:blank load from its
        // start (state 0).
        mWebView.setWebViewClient(new WebViewControllerRenderingCallbackClosure2(new RenderingCallback(this)));
        mWebView.loadUrl("about:blank");
    }

    /**
     * Runs once the document has loaded. It links the user style sheet through a JavaScript string
     * that JSONObject.quote() escapes, adjusts the content through the injector, and reports the
     * summary last.
     */
    private void onDocumentLoaded() {
        // the user style sheet is a data: URL that the document links to
        mWebView.evaluateJavascript("(function(){var l=document.createElement('link');l.rel='stylesheet';"
                + "l.href=" + JSONObject.quote(param.userStyleSheetLocation) + ";"
                + "(document.head||document.documentElement).appendChild(l);})();", null);
        if (!param.paginated) {
            mInjector.modifyStylesForSingleImagePage();
        }
        mInjector.modifyMediaPlayerForExternal(param.playAudioByExternalPlayer, param.playVideoByExternalPlayer);
        // Always reports success, a page count of 1 and the view size as bounds, whatever the
        // pagination type.
        mPageView.onRenderingSummaryComputed(new RenderingSummary(true, mPaginationType, 1,
                new Rect(0, 0, param.width, param.height), mWebView.getTitle()));
    }

    /**
     * Nothing is queued: this behaves exactly as runJavaScriptImmediately().
     */
    @Override
    public void runJavaScript(String src, Message result) {
        runJavaScriptImmediately(src, result);
    }

    @Override
    public void runJavaScriptImmediately(String src, final Message result) {
        // With a null result the value is dropped. Otherwise the result is sent to its target with
        // obj set to the converted value.
        mWebView.evaluateJavascript(src, result == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                result.obj = toJavaValue(value);
                result.sendToTarget();
            }
        });
    }

    /** A JavaScript result as evaluateJavascript gives it (JSON), as the injector takes it: strings unquoted. */
    private static String toJavaValue(String json) {
        if (json == null || json.equals("null") || json.equals("undefined")) {
            return null;
        }
        try {
            // "\"abc\"" gives abc, "12" gives 12, "true" gives true, and an object or array gives
            // its JSON text again.
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            // Text that is not JSON is passed on unchanged rather than failing.
            return json;
        }
    }

    @Override
    public DrawResult drawPage(Canvas canvas, float zoomFactor, SearchState searchState, ImageQuality quality) {
        // Only the keyword goes to the WebView, and the search restarts on every draw. With no
        // search, the old marks are cleared so they do not stay.
        if (searchState != null) {
            mWebView.findAllAsync(searchState.keyword);
        } else {
            mWebView.clearMatches();
        }
        // save/restore keeps the zoom scale from carrying over into the caller's later drawing on
        // the canvas.
        canvas.save();
        canvas.scale(zoomFactor, zoomFactor);
        mWebView.draw(canvas);
        canvas.restore();
        // Always GOOD, whatever quality was asked for.
        return new DrawResult(ImageQuality.GOOD);
    }

    @Override
    public void destroy() {
        // Pending load messages are dropped first, so none of them reaches the WebView after
        // destroy().
        mRenderingHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
    }

    @Override
    public Set<String> getFailedUrls() {
        // The caller gets a read-only view; it still shows later additions to mFailedUrls.
        return mFailedUrls == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(mFailedUrls);
    }

    @Override
    public PaginationType getPaginationType() {
        return mPaginationType;
    }

    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {
        mInjector.addExtraHighlight(extraHighlight);
    }

    @Override
    public void addHighlightFromCurrentSelection(String id, int color, String text) {
        mInjector.addHighlightFromCurrentSelection(id, color, text);
    }

    @Override
    public void addHighlights(JSONArray highlights) {
        mInjector.addHighlights(highlights);
    }

    @Override
    public void clearExtraHighlights() {
        mInjector.clearExtraHighlights();
    }

    @Override
    public void removeHighlight(String id) {
        mInjector.removeHighlight(id);
    }

    @Override
    public void postContentMessage(ContentMessage message) {
        mInjector.postContentMessage(message);
    }

    @Override
    public void postMediaEnded(int id) {
        mInjector.postMediaEnded(id);
    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect rect) {
        // Only RIGHT_TO_LEFT sets the flag; every other type passes false.
        return mInjector.requestBookmarkData(rect, mPaginationType == PaginationType.RIGHT_TO_LEFT);
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int pageIndex, int index) {
        return mInjector.requestBookmarkPoint(pageIndex, index);
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        return mInjector.requestCFIPoint(cfi);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String charIndex) {
        return mInjector.requestCharIndexPoint(charIndex);
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mInjector.setContentMessageListener(listener);
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mInjector.setExternalMediaPlayerListener(listener);
    }

    @Override
    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mInjector.setHighlightChangeListener(listener);
    }

    @Override
    public void setUserEventListener(UserEventListener listener) {
        mInjector.setUserEventListener(listener);
    }

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
        // Enabling or disabling maps to setting up the injector's touch listeners.
        mInjector.setUpTouchEventListeners(enabled);
    }
}
