package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import org.json.JSONArray;

import java.util.Collections;
import java.util.Set;

/**
 * Loads one document (a chapter, or a header) as a {@link RenderingParameter} describes it and
 * draws it. Renderers are made, used and destroyed by {@link RenderingController} on the WebView
 * thread; once loaded a renderer reports its {@link RenderingSummary} to its listener.
 * <p>
 * Points and rectangles are in the coordinates of the document at zoom 1. The content features a
 * renderer does not have answer null (or do nothing).
 */
public abstract class Renderer {
    /** Receives what a renderer reports, on the thread the renderer was made on. */
    public interface Listener {
        /**
         * The controller answers the requests waiting for this renderer only when this is called.
         */
        void onRenderingSummaryComputed(RenderingSummary summary);

        /** The renderer drew in good quality and let its low quality image go. */
        void onRemoveBitmapLQ();
    }

    final RenderingParameter param;
    /**
     * RenderingController sets this to the entry that owns the renderer, and only after the
     * constructor returns. A renderer cannot report to it from its constructor.
     */
    Listener mPageView;

    public Renderer(RenderingParameter param) {
        // A missing parameter fails here, where the renderer is made, rather than later when it is
        // used.
        if (param == null) {
            throw new NullPointerException();
        }
        this.param = param;
    }

    /** Draws the document with its top-left corner at the canvas origin; null if it could not. */
    public abstract DrawResult drawPage(Canvas canvas, float zoomFactor, SearchState searchState, ImageQuality quality);

    /** Releases what the renderer holds; it is not used afterwards. */
    public void destroy() {
    }

    public void addExtraHighlight(ExtraHighlight extraHighlight) {
    }

    public void addHighlightFromCurrentSelection(String id, int color, String text) {
    }

    public void addHighlights(JSONArray highlights) {
    }

    public void clearExtraHighlights() {
    }

    public void endSelection() {
    }

    public Rect[] findAndGetAllMatchRects(String keyword, String options) {
        // This is an empty array rather than null when there is nothing to search.
        return new Rect[0];
    }

    /** The URLs the document needed but could not load. */
    public Set<String> getFailedUrls() {
        // RenderingController drops a renderer when one of these URLs becomes available. A
        // renderer that never fails to load keeps this empty and is never dropped that way.
        return Collections.emptySet();
    }

    public PaginationType getPaginationType() {
        // NONE is also the pagination type of the summary made for a document that has no
        // renderer.
        return PaginationType.NONE;
    }

    public String getText(Rect rect) {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
    }

    public void handleSelectionTouchEvent(SelectionMotionEvent event) {
    }

    public void notifyOnPageScroll(PageView.ScrollState state) {
    }

    public void pauseAudio() {
    }

    public void postContentMessage(ContentMessage message) {
    }

    public void postMediaEnded(int id) {
    }

    public void removeHighlight(String id) {
    }

    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // The default futures are already done with null, so callbacks added to them run without
        // waiting.
        return Futures.immediateFuture(null);
    }

    /** Sends the message with the position (a Point) of the anchor as obj, null if not found. */
    public void requestAnchorPosition(String anchor, Message result) {
        result.obj = null;
        // The message is always sent, so a caller waiting for it is answered even by a renderer
        // without anchors.
        result.sendToTarget();
    }

    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect rect) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Point> requestBookmarkPoint(int pageIndex, int index) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Point> requestCharIndexPoint(String charIndex) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<String> requestImageURI(PointF point) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<String> requestLinkTarget(PointF point) {
        return Futures.immediateFuture(null);
    }

    public TextAndIndex requestTextAroundDocumentPoint(int x, int y, Rect rect) {
        return null;
    }

    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
    }

    public void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
    }

    public void setSelectionHighlightColor(int color) {
    }

    public void setUserEventListener(UserEventListener listener) {
    }

    public void setUserEventListenerEnabled(boolean enabled) {
    }

    public boolean startSelection(Rect rect, PointF point) {
        return false;
    }
}
