/*
 * Connects a book page's web view to Java: it loads helper scripts from the app's assets, queues
 * them through a JavaScriptRunner, and makes every later script call wait until injection has
 * produced its result. Requests return ListenableFutures backed by MessageFuture messages, and
 * their results are transformed or handled on the current looper's executor. Page scripts report
 * back with "command:param" strings passed to onJavaScriptCallback, which sends them to whichever
 * listeners are registered. The injection future is created once and cached, so each injector
 * queues its helper scripts at most once. Listeners are optional, and every dispatch checks them
 * for null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.BookContentMotionEvent.EventType;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.io.CharStreams;
import com.talbeza.guava.io.InputSupplier;
import com.talbeza.guava.util.concurrent.AsyncFunction;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInjector {

    /**
     * Runs JavaScript for the injector. Results are delivered through the given message, if any.
     */
    public interface JavaScriptRunner {
        /**
         * Posts a JavaScript script, to be run later.
         */
        void runJavaScript(String src, Message result);

        /**
         * Runs the given JavaScript script immediately.
         */
        void runJavaScriptImmediately(String src, Message result);
    }

    /**
     * All state starts empty. Listeners are attached later through the setters, and injection
     * starts lazily on the first script call.
     */
    public JavaScriptInjector(AssetManager assetManager, JavaScriptRunner scriptRunner) {
        super();
        mAssetManager = assetManager;
        mScriptRunner = scriptRunner;
        mScriptInjected = null;
        mHighlightChangeListener = null;
        mUserEventListener = null;
        mContentMessageListener = null;
        mExternalMediaPlayerListener = null;
    }

    private final AssetManager mAssetManager;
    /**
     * Package-private so code in this package can run scripts directly, bypassing the injection
     * wait.
     */
    final JavaScriptRunner mScriptRunner;

    /**
     * Null until injectScripts first runs. After that it holds the future tied to bookmark.js's
     * result message, and every runJavaScript chains onto it.
     */
    private ListenableFuture<?> mScriptInjected;

    private UserEventListener mUserEventListener;
    private ContentMessage.ContentMessageListener mContentMessageListener;
    private ExternalMediaPlayerListener mExternalMediaPlayerListener;

    /**
     * Package-private. The highlight callbacks read it when their script completes, not when they
     * are scheduled, so a listener set in between still gets notified.
     */
    HighlightChangeListener mHighlightChangeListener;

    /**
     * Reads the asset at "nfbr/" plus the path as UTF-8 text. An IOException, such as a missing
     * asset, becomes an unchecked exception, so injectScripts fails at once instead of queuing a
     * partial set.
     */
    private String getScriptAsString(final String path) {
        try {
            return CharStreams.toString(
                    new InputSupplier<Reader>() {
                        @Override
                        public Reader getInput() throws IOException {
                            InputStream in = mAssetManager.open("nfbr/" + path);
                            return new InputStreamReader(in, "UTF-8");
                        }
                    });
        } catch (IOException e) {
            throw new RuntimeException("unexpected", e);
        }
    }

    private boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }

    private void postReady() {
        runJavaScript("_ACS.postReady()");
    }

    /**
     * Builds a JavaScript constructor call from left, top, width and height. For example, Rect(10,
     * 20, 110, 70) becomes "(new _ACS.Utils.Rect(10, 20, 100, 50))". Locale.US keeps the digits
     * ASCII.
     */
    private String rectToACSJSRect(Rect rect) {
        return String.format(Locale.US, "(new _ACS.Utils.Rect(%d, %d, %d, %d))",
                rect.left, rect.top, rect.width(), rect.height());
    }

    private void returnContentMessage(String msg) {
        ContentMessage cmsg = new ContentMessage(msg);
        if (mContentMessageListener != null)
            mContentMessageListener.onContentMessageCallback(cmsg);
    }

    /**
     * Expects JSON with type, playID and arg. For "play" and "pause", arg is a URI string; for
     * "setCurrentTime", arg is an integer. Other types are ignored, and malformed JSON is printed
     * and dropped without notifying the listener.
     */
    private void returnExternalMediaPlayer(String dataJSONStr) {
        if (mExternalMediaPlayerListener == null)
            return;

        try {
            JSONObject data = new JSONObject(dataJSONStr);
            if (data == null) return;
            String type = data.getString("type");
            int playID = data.getInt("playID");
            if (type.contentEquals("play") == true) {
                String src = data.getString("arg");
                mExternalMediaPlayerListener.onMediaPlay(playID, Uri.parse(src));
            } else if (type.contentEquals("pause") == true) {
                String src = data.getString("arg");
                mExternalMediaPlayerListener.onMediaPause(playID, Uri.parse(src));
            } else if (type.contentEquals("setCurrentTime") == true) {
                int curTime = data.getInt("arg");
                mExternalMediaPlayerListener.onMediaSetCurrentTime(playID, curTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a body tap reported by the page into an ACTION_UP MotionEvent for the user event
     * listener, classifying it by the element that was hit.
     */
    private void returnedUserEvent(String data) {
        EventType eventType = EventType.NORMAL;

        if (mUserEventListener == null) return;

        JSONObject json;
        int x = 0, y = 0;
        long downTime = 0;
        long eventTime = 0;
        try {
            json = new JSONObject(data);
            x = json.getInt("x");
            y = json.getInt("y");
            downTime = json.getLong("downTime");
            eventTime = json.getLong("eventTime");

            // A touch counts as a tap only if it lasted under 1.5 times the platform tap timeout.
            // If the timeout were 100 ms, the limit is 150 ms, so downTime 1000 with eventTime
            // 1200 (200 ms) is discarded below.
            int maxDeltaTime = (int) (ViewConfiguration.getTapTimeout() * 1.5);
            long deltaTime = eventTime - downTime;
            if (deltaTime < maxDeltaTime) {
                // Determine the type of consumed event, if any.
                if (json.has("elementName")) {
                    String elementName = json.getString("elementName");
                    // LINK, HIGHLIGHT and CANVAS map to the EventType constant of the same name.
                    // Any other element name means the page consumed the event. With no
                    // elementName, the type stays NORMAL.
                    if (elementName.equals("LINK") || elementName.equals("HIGHLIGHT") || elementName.equals("CANVAS")) {
                        eventType = EventType.valueOf(elementName.toUpperCase(Locale.US));
                    } else {
                        eventType = EventType.CONSUMED_EVENT;
                    }
                }
            }
            else {
                // Ignore long touches, characterized by long downTime and eventTime difference.
                return;
            }
        } catch (JSONException e) {
            // On a parse error, the fields parsed before the failure are kept, the rest stay zero,
            // and the event is still dispatched.
            e.printStackTrace();
        }

        // Treats the page's timestamps as wall-clock milliseconds and shifts them into the uptime
        // base that MotionEvent uses. With currentTimeMillis 1,000,000 and uptimeMillis 5,000, the
        // offset is 995,000, so a downTime of 999,900 becomes 4,900.
        long timeDiff = System.currentTimeMillis() - SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(downTime - timeDiff, eventTime - timeDiff, MotionEvent.ACTION_UP, x, y, 0);

        mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(eventType, null, ev));

        // The event is recycled right after the listener returns, so a listener must not keep the
        // MotionEvent.
        ev.recycle();
    }

    /**
     * Every script call goes through injection first. The first call starts injection; later calls
     * get the cached future. The script is posted only after that future succeeds, and its result
     * comes back as the runner's message.
     */
    private ListenableFuture<String> runJavaScript(final String js) {
        ListenableFuture<?> scriptInjector = injectScripts();
        // Run the script once the injected scripts are ready.
        return Futures.transform(scriptInjector, new AsyncFunction<Object, String>() {
            @Override
            public ListenableFuture<String> apply(Object input) {
                // This future completes when the runner delivers the message it obtains, carrying
                // the script's result.
                MessageFuture<String> message = new MessageFuture<String>();
                mScriptRunner.runJavaScript(js, message.obtainMessage());
                return message;
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * The JSON object's string form is dropped into the call as a JavaScript object literal, so
     * its escaping keeps the id and CFI text from breaking the script. Only success notifies the
     * listener; failure is ignored.
     */
    public void addExtraHighlight(ExtraHighlight highlight) {
        JSONObject array = new JSONObject();
        try {
            array.put("id", highlight.id);
            array.put("color", Utils.toCssColor(highlight.color));
            array.put("epubcfi", highlight.epubcfi);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        ListenableFuture<String> result = runJavaScript(String.format(Locale.US, "_ACS.Selection.addExtraHighlightFromEPUBCFI(%s)", array));
        Futures.addCallback(result, new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHighlightChangeListener != null)
                    mHighlightChangeListener.onHighlightAdded(highlight.id);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * The CFI is used as both id and cfi, so removeHighlight can later clear this highlight by
     * passing the same CFI as its id.
     */
    public void addHighlightFromCurrentSelection(String cfi, int color, String text) {
        JSONObject array = new JSONObject();
        try {
            array.put("id", cfi);
            array.put("color", Utils.toCssColor(color));
            array.put("cfi", cfi);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }

        ListenableFuture<String> result = runJavaScript(String.format(Locale.US, "_ACS.Selection.addHighlightFromCurrentSelection(%s)", array));
        Futures.addCallback(result, new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mHighlightChangeListener != null)
                    mHighlightChangeListener.onHighlightAdded(cfi);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * An empty array returns early and doesn't even trigger script injection.
     */
    public void addHighlights(JSONArray array) {
        if (array.length() <= 0)
            return;
        runJavaScript(String.format(Locale.US, "_ACS.Selection.addHighlight(%s)", array));
    }

    public void clearExtraHighlights() {
        runJavaScript("_ACS.Selection.clearExtraHighlights()");
    }

    /**
     * Return ongoing ScriptInjector task, or start a new one.
     */
    public ListenableFuture<?> injectScripts() {
        // Returns the same future whether injection is pending, finished or failed.
        if (mScriptInjected != null) return mScriptInjected;

        MessageFuture<Object> message = new MessageFuture<Object>();
        // The field is set before anything is queued. postReady calls runJavaScript, which calls
        // this method again; seeing the field already set, it returns instead of recursing
        // forever.
        mScriptInjected = message;

        // Scripts are posted in this order with no result message, except bookmark.js. The
        // returned future therefore completes on bookmark.js's result, and scripts posted after it
        // are not awaited by the future.
        mScriptRunner.runJavaScript(getScriptAsString("acs.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("external.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("epub_cfi.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("acs_epub_cfi.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("selection.js"), null);

        String scriptText = getScriptAsString("bookmark.js");
        mScriptRunner.runJavaScript(scriptText, message.obtainMessage());

        mScriptRunner.runJavaScript(getScriptAsString("acs_message.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("player.js"), null);
        // Because this goes through runJavaScript, the ready signal is posted only after the
        // injection future succeeds.
        postReady();

        return mScriptInjected;
    }

    /**
     * Does nothing without an external player listener or when both flags are false. Audio alone
     * gives "_ACS.Player.modifyMediaPlayerForExternal('audio')"; both give the selector 'video,
     * audio'.
     */
    public void modifyMediaPlayerForExternal(boolean eventAudio, boolean eventVideo) {
        if (mExternalMediaPlayerListener == null) {
            return;
        }
        String type = "";
        if (eventVideo == true && eventAudio == true)
            type = "video, audio";
        else if (eventAudio)
            type = "audio";
        else if (eventVideo)
            type = "video";
        else
            return;

        Futures.addCallback(runJavaScript(String.format(Locale.US, "_ACS.Player.modifyMediaPlayerForExternal('%s')", type)), new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Runs immediately and skips the injection wait, since the script uses only the DOM and not
     * _ACS. The message's result is never read.
     */
    public void modifyStylesForSingleImagePage() {
        MessageFuture<?> message = new MessageFuture<Object>();
        mScriptRunner.runJavaScriptImmediately(
                "(function() {" +
                "var imgs = document.getElementsByTagName('img');" +
                // do nothing unless the page contains exactly one image
                "if (imgs.length !== 1) return;" +
                "if (getComputedStyle(imgs[0]).position === 'absolute') {" +
                "imgs[0].style.maxWidth = 'none';" +
                "imgs[0].style.maxHeight = 'none';" +
                "return;" +
                "}" +
                // a lone image sized to 100% inside a vertical body of a horizontal document
                "var img = document.querySelector('html.hltr > body.vrtl > div:only-child > div:only-child > p:only-child > img:only-child');" +
                "if (img !== null) {" +
                    "var style = getComputedStyle(img);" +
                    "if (style.maxWidth !== '100%' || style.maxHeight !== '100%') return;" +
                    "var htmlcls = document.body.parentElement.classList;" +
                    "htmlcls.remove('hltr');" +
                    "htmlcls.add('vrtl');" +
                    "img.style.verticalAlign = 'top';" +
                "}" +
                "})();",
                message.obtainMessage());
    }

    /**
     * Handles callback from injected JavaScript.
     */
    public void onJavaScriptCallback(String arg) {
        // Splits at the first colon, so the parameter may contain further colons.
        // "link-tapped:ch2.xhtml#a" gives command "link-tapped" and param "ch2.xhtml#a". Strings
        // without a colon, or with an unknown command, are ignored.
        Log.v("JavaScript callback: %s", arg);
        int splitIndex = arg.indexOf(':');
        if (splitIndex < 0) return;
        String command = arg.substring(0, splitIndex);
        String param = arg.substring(splitIndex + 1);
        if (command.contentEquals("highlight-tapped")) {
            if (mUserEventListener == null) return;
            // A highlight tap carries the page's parameter as its data and has no MotionEvent.
            mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(EventType.HIGHLIGHT, param, null));
            return;
        }

        if (command.contentEquals("link-tapped")) {
            if (mUserEventListener == null) return;
            // A link tap with an empty target is dropped before reaching the listener.
            if (isEmpty(param)) return;
            UserEventListener listener = mUserEventListener;
            listener.onSingleTapConfirmed(new BookContentMotionEvent(BookContentMotionEvent.EventType.LINK, param, null));
            return;
        }

        if (command.contentEquals("body-tapped")) {
            // Body taps carry JSON that is parsed and filtered before dispatch; see
            // returnedUserEvent.
            returnedUserEvent(param);
            return;
        }

        if (command.contentEquals("acsmessage")) {
            returnContentMessage(param);
            return;
        }

        if (command.contentEquals("externalplayer")) {
            returnExternalMediaPlayer(param);
            return;
        }
    }

    public void postContentMessage(ContentMessage msg) {
        String msgStr = msg.getMessageData();
        // JSONObject.quote turns the message into a quoted, escaped string literal, so quotes or
        // newlines in the data can't end the JavaScript argument early.
        Futures.addCallback(runJavaScript(String.format(Locale.US, "_ACS.acsmessage.postMessage(%s)", JSONObject.quote(msgStr))), new FutureCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    public void postMediaEnded(int id) {
        // The end of a media item is sent back to the page only when an external player listener
        // is registered.
        if (mExternalMediaPlayerListener == null) return;
        runJavaScript(String.format(Locale.US, "_ACS.Player.postMediaEnded(%d)", id));
    }

    /**
     * Matches a highlight by id. For highlights added from the selection, the id is the CFI.
     */
    public void removeHighlight(String cfi) {
        JSONObject array = new JSONObject();
        try {
            array.put("id", cfi);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        runJavaScript(String.format(Locale.US, "_ACS.Selection.clearHighlight(%s)", array));
    }

    /**
     * Wraps the call in a function that returns its value, and passes the rectangle and a vertical
     * flag. The script's JSON result is mapped onto BookmarkData by Gson.
     */
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect rect, boolean isVerticalDocument) {
        return Futures.transform(runJavaScript(
                String.format(Locale.US, "(function(){" +
                        "return _ACS.Bookmark.getACSPosition(%s,{isVerticalDocument: %b});" +
                        "})()", rectToACSJSRect(rect), isVerticalDocument)),
                new Function<String, WebView.BookmarkData>() {
                    @Override
                    public WebView.BookmarkData apply(String result) {
                        // A fresh Gson is built for each result.
                        return new Gson().fromJson(result, WebView.BookmarkData.class);
                    }
                }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * The script returns "x,y", so "120,340" becomes Point(120, 340). A null result passes through
     * as null.
     */
    public ListenableFuture<Point> requestBookmarkPoint(int pageIndex, int index) {
        return Futures.transform(runJavaScript("_ACS.Bookmark.getBookmarkPoint(" + pageIndex + "," + index + ")"),
                new Function<String, Point>() {
                    @Override
                    public Point apply(String result) {
                        if (result == null) return null;
                        int commaIndex = result.indexOf(',');
                        return new Point(
                                Integer.parseInt(result.substring(0, commaIndex)),
                                Integer.parseInt(result.substring(commaIndex + 1))
                        );
                    }
                }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * The script returns width and height separated by a tab, so "300\t40" becomes Rect(0, 0, 300,
     * 40). Null or a single field gives null.
     */
    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        JSONObject array = new JSONObject();
        try {
            array.put("epubcfi", cfi);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        return Futures.transform(runJavaScript(String.format(Locale.US, "_ACS.Selection.getPositionFromCFI(%s)", array)), new Function<String, Rect>() {
            @Override
            public Rect apply(String result) {
                if (result == null) return null;
                String[] parts = result.split("\t");
                if (parts.length < 2) return null;
                int width = Integer.parseInt(parts[0]);
                int height = Integer.parseInt(parts[1]);
                return new Rect(0, 0, width, height);
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Accepts only "char-index(N)". Only the low 32 bits of N are kept, then 0x100 is subtracted
     * and negatives are clamped to 0. So "char-index(300)" gives 44 and "char-index(200)" gives 0.
     * A missing prefix or suffix, or a non-number, also gives 0.
     */
    public ListenableFuture<Point> requestCharIndexPoint(String arg) {
        final String prefix = "char-index(";
        int charIndex = 0;
        if (arg.startsWith(prefix)) {
            if (arg.endsWith(")")) {
                String indexStr = arg.substring(prefix.length(), arg.length() - 1);
                try {
                    charIndex = (int)(Long.parseLong(indexStr) & 0xFFFFFFFFL) - 0x100;
                    if (charIndex < 0) {
                        charIndex = 0;
                    }
                } catch (NumberFormatException e) {
                    charIndex = 0;
                }
            }
        }

        return Futures.transform(runJavaScript("_ACS.Bookmark.getCharIndexPoint(" + charIndex + ")"),
                new Function<String, Point>() {
                    @Override
                    public Point apply(String result) {
                        // Parses the same "x,y" form as requestBookmarkPoint.
                        if (result == null) return null;
                        int commaIndex = result.indexOf(',');
                        return new Point(
                                Integer.parseInt(result.substring(0, commaIndex)),
                                Integer.parseInt(result.substring(commaIndex + 1))
                        );
                    }
                }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Runs immediately, without waiting for injection. The future is the message itself and
     * resolves to a JSON array string of bounding boxes for each "image" element, in document
     * order, or "[]" when there are none.
     */
    public ListenableFuture<String> requestContentSVGElementImmediately() {
        MessageFuture<String> message = new MessageFuture<String>();
        mScriptRunner.runJavaScriptImmediately(
                "(function() {" +
                "    var svgElements = document.getElementsByTagName('image');\n" +
                "    var result = \"[\";\n" +
                "    for (var i = 0, len = svgElements.length; i < len; i++) {\n" +
                "        var svgElement = svgElements[i];\n" +
                "        var boundingClientRect = svgElement.getBoundingClientRect();\n" +
                "        var elementLeft = boundingClientRect.left;\n" +
                "        var elementTop = boundingClientRect.top;\n" +
                "        var elementRight = boundingClientRect.right;\n" +
                "        var elementBottom = boundingClientRect.bottom;\n" +
                "        if (i != 0) result = result.concat(\", \");\n" +
                "        result = result.concat(JSON.stringify({index:i, type:'SVG', left:elementLeft, right:elementRight, top:elementTop, bottom:elementBottom}));\n" +
                "    }\n" +
                "\n" +
                "    result = result.concat(\"]\");\n" +
                "    return result;\n" +
                "})();",
                message.obtainMessage());

        return message;
    }

    public ListenableFuture<String> requestSelectedText() {
        // The script's result string is returned as it is.
        return runJavaScript("_ACS.Selection.getSelectedText()");
    }

    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mContentMessageListener = listener;
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mExternalMediaPlayerListener = listener;
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mHighlightChangeListener = listener;
    }

    public void setUpTouchEventListeners(boolean enable) {
        // Concatenating the boolean yields the literal true or false inside the object.
        runJavaScript("_ACS.Selection.setUpTouchEventListeners({enabled:" + enable + "})");
    }

    public void setUserEventListener(UserEventListener listener) {
        mUserEventListener = listener;
    }
}
