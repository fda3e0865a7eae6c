package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Looper;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;
import com.talbeza.guava.util.concurrent.Uninterruptibles;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Keeps the {@link Renderer}s of a book on the WebView thread: makes them for the documents asked
 * for, hands them out locked until they are unlocked, and forgets the least recently used unlocked
 * ones. Work for it is posted to {@link RenderingControllerClosure2}.
 */
public final class RenderingController {
    static final int MSG_START_REQUESTED_RENDERING = 1;
    static final int MSG_ADD_AVAILABLE_URI = 2;
    static final int MSG_DESTROY = 3;
    static final int MSG_SET_HIGHLIGHT_SET = 4;
    static final int MSG_SET_HIGHLIGHT_DATA = 5;
    static final int MSG_REMOVE_HIGHLIGHT = 6;
    static final int MSG_ADD_EXTRAHIGHLIGHT = 7;
    static final int MSG_CLEAR_EXTRAHIGHLIGHTS = 8;
    static final int MSG_POST_CONTENT_MESSAGE = 9;
    static final int MSG_SET_USEREVENT_ENABLED = 10;
    static final int MSG_POST_MEDIA_ENDED = 11;

    /** Unlocked renderers kept beside the locked ones and the ones to preload. */
    private static final int MAX_UNLOCKED_RENDERERS = 3;

    final String TAG = "RenderingController";

    private static final class WebViewThread {
        /**
         * The thread starts when this holder class is first used, because the JVM initializes a
         * nested class on first access.
         */
        static final HandlerThread THREAD = new HandlerThread("WebView");
        static final LooperExecutor EXECUTOR;

        static {
            THREAD.start();
            EXECUTOR = new LooperExecutor(THREAD.getLooper());
        }
    }

    /** The thread renderers live on; the paginated content is used there too. */
    public static Looper getWebViewThreadLooper() {
        return WebViewThread.THREAD.getLooper();
    }

    public static LooperExecutor getWebViewThreadExecutor() {
        return WebViewThread.EXECUTOR;
    }

    /** Told on the WebView thread when what some documents show has changed. */
    public interface InvalidationListener {
        void onRenderersInvalidated(Set<RenderingParameter> parameters);
    }

    /** Answers requests for documents that became available by invalidating the renderers that missed them. */
    final class ResourceAvailability {
        void addAvailableUri(String uri) {
            invalidateRenderers(uri);
        }
    }

    /** A renderer, locked while in use, until it is unlocked. Drawing is done on the WebView thread. */
    public final class LockedState {
        private final Entry mEntry;
        private boolean mUnlocked = false;

        LockedState(Entry entry) {
            mEntry = entry;
            // Every LockedState holds one lock from the moment it is made. Where the state cannot
            // be handed out, its maker gives the lock back (see startRendering and
            // onRenderingSummaryComputed).
            entry.mLocks++;
        }

        /** The renderer, or null if none could be made for the document. */
        public Renderer getRenderer() {
            return mEntry.mRenderer;
        }

        public RenderingSummary getSummary() {
            return mEntry.mSummary;
        }

        public DrawResult draw(Canvas canvas, float zoomFactor, SearchState searchState, ImageQuality quality) {
            return mEntry.mRenderer == null ? null : mEntry.mRenderer.drawPage(canvas, zoomFactor, searchState, quality);
        }

        public void unlock() {
            // This is posted to the WebView thread, so unlock may be called from any thread. The
            // lock counts and mEntries are touched on that thread only.
            getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A second unlock of the same state does nothing.
                    if (!mUnlocked) {
                        mUnlocked = true;
                        mEntry.mLocks--;
                        // trim walks only mEntries, so nothing else destroys an entry that was
                        // taken out of the map while locked.
                        if (mEntry.mLocks == 0 && mEntries.get(mEntry.mParameter) != mEntry) {
                            // replaced by a new renderer while it was locked
                            removeEntry(mEntry);
                        }
                        trim();
                    }
                }
            });
        }
    }

    private final class Entry implements Renderer.Listener {
        final RenderingParameter mParameter;
        final PaginationType mPaginationType;
        Renderer mRenderer;
        RenderingSummary mSummary;
        int mLocks = 0;
        boolean mStale = false;
        /**
         * These are requests that arrived before the summary. They are answered when it comes, or
         * cancelled by destory.
         */
        final List<SettableFuture<LockedState>> mWaiting = new ArrayList<SettableFuture<LockedState>>();

        Entry(RenderingParameter parameter, PaginationType paginationType) {
            mParameter = parameter;
            mPaginationType = paginationType;
        }

        @Override
        public void onRenderingSummaryComputed(RenderingSummary summary) {
            if (mRenderer == null) {
                return;
            }
            mSummary = summary;
            mCache.putRenderingSummary(mParameter, summary);
            // Content state set before the document loaded reaches the renderer here.
            // loadedRenderersChanged covers only renderers with a summary, so no change is missed
            // either way.
            applyContentState(mRenderer);
            for (SettableFuture<LockedState> waiting : mWaiting) {
                LockedState state = new LockedState(this);
                // set fails when the request was cancelled in the meantime. The lock the new state
                // took is then given back.
                if (!waiting.set(state)) {
                    mLocks--;
                }
            }
            mWaiting.clear();
        }

        /** Lets the low quality image of a comic page go once it was drawn in good quality. */
        @Override
        public void onRemoveBitmapLQ() {
            if (mRenderer instanceof ComicRenderer) {
                ComicRenderer comic = (ComicRenderer) mRenderer;
                Bitmap bitmap = comic.mBitmapLQ;
                comic.mBitmapLQ = null;
                // The check keeps a bitmap that is already recycled from being recycled again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private static final class Request {
        final RenderingParameter mParameter;
        final PaginationType mPaginationType;
        final SettableFuture<LockedState> mFuture;

        Request(RenderingParameter parameter, PaginationType paginationType, SettableFuture<LockedState> future) {
            mParameter = parameter;
            mPaginationType = paginationType;
            mFuture = future;
        }
    }

    private final Context mContext;
    private final Cache mCache;
    private final RenderingControllerClosure2 mHandler;
    final ResourceAvailability mResourceAvailability = new ResourceAvailability();
    HighlightSet mHighlightSet = new HighlightSet();
    private final List<ExtraHighlight> mExtraHighlights = new ArrayList<ExtraHighlight>();
    private Boolean mUserEventListenerEnabled = null;
    private Integer mSelectionHighlightColor = null;
    private String mFontSet = null;
    private volatile HighlightChangeListener mHighlightChangeListener;
    private volatile ContentMessage.ContentMessageListener mContentMessageListener;
    private volatile ExternalMediaPlayerListener mExternalMediaPlayerListener;
    private final List<InvalidationListener> mInvalidationListeners = new CopyOnWriteArrayList<InvalidationListener>();
    private volatile HighlightGestureListener mHighlightGestureListener;

    /** Renderers by document, least recently used first. Used on the WebView thread only. */
    private final LinkedHashMap<RenderingParameter, Entry> mEntries =
            new LinkedHashMap<RenderingParameter, Entry>(16, 0.75f, true);
    private final List<Request> mRequests = new ArrayList<Request>();
    private final Set<RenderingParameter> mPreloaded = new HashSet<RenderingParameter>();
    private boolean mDestroyed = false;

    public RenderingController(Context context, Cache cache) {
        // The application context is used when there is one, so the renderers do not hold on to
        // the caller's own context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCache = cache;
        mHandler = new RenderingControllerClosure2(this, getWebViewThreadLooper());
    }

    void sendMessage(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Asks for the renderer of a document, loaded. The future, set on the WebView thread, gives it
     * locked; it has to be unlocked.
     */
    public ListenableFuture<LockedState> requestLockedState(RenderingParameter parameter, PaginationType paginationType) {
        SettableFuture<LockedState> future = SettableFuture.create();
        // mRequests is filled from any thread and drained on the WebView thread, hence the lock.
        synchronized (mRequests) {
            mRequests.add(new Request(parameter, paginationType, future));
        }
        mHandler.sendEmptyMessage(MSG_START_REQUESTED_RENDERING);
        return future;
    }

    /** Gives the title of a document to the callback on the WebView thread (null if it has none). */
    public void requestTitle(RenderingParameter parameter, PaginationType paginationType,
            final FutureCallback<String> callback) {
        final RenderingSummary cached = mCache.getRenderingSummary(parameter);
        // A cached summary answers without making or loading a renderer. The answer is still
        // posted so the callback always runs on the WebView thread.
        if (cached != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(cached.title);
                }
            });
            return;
        }
        Futures.addCallback(requestLockedState(parameter, paginationType), new FutureCallback<LockedState>() {
            @Override
            public void onSuccess(LockedState state) {
                String title = state.getSummary() == null ? null : state.getSummary().title;
                // The state is unlocked before the callback, so the renderer is not kept just for
                // its title.
                state.unlock();
                callback.onSuccess(title);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        }, getWebViewThreadExecutor());
    }

    /** Handles the requests made so far (MSG_START_REQUESTED_RENDERING). */
    void startRendering() {
        List<Request> requests;
        synchronized (mRequests) {
            // The list is copied and cleared under the lock, so requests can keep arriving from
            // other threads while this batch runs.
            requests = new ArrayList<Request>(mRequests);
            mRequests.clear();
        }
        for (Request request : requests) {
            if (mDestroyed) {
                // After destory no entries are made. The future is cancelled, so awaitAll and any
                // callbacks see a cancellation.
                request.mFuture.cancel(false);
                continue;
            }
            // A request cancelled before this point makes no entry.
            if (request.mFuture.isCancelled()) {
                continue;
            }
            Entry entry = obtainEntry(request.mParameter, request.mPaginationType);
            if (entry.mSummary != null) {
                LockedState state = new LockedState(entry);
                // set fails if the request was cancelled after the check above. The lock is then
                // given back.
                if (!request.mFuture.set(state)) {
                    entry.mLocks--;
                }
            } else {
                entry.mWaiting.add(request.mFuture);
            }
        }
        trim();
    }

    private Entry obtainEntry(RenderingParameter parameter, PaginationType paginationType) {
        Entry entry = mEntries.get(parameter);
        // A stale entry is replaced, not reused. If the stale entry is locked, it stays out of the
        // map until it is unlocked (see unlock).
        if (entry != null && !entry.mStale) {
            return entry;
        }
        entry = new Entry(parameter, paginationType);
        mEntries.put(parameter, entry);
        try {
            entry.mRenderer = createRenderer(parameter, paginationType);
        } catch (RuntimeException e) {
            Log.e("cannot make a renderer for " + parameter.url, e);
            entry.mRenderer = null;
        }
        if (entry.mRenderer == null) {
            // When no renderer could be made, the entry still gets a summary at once. Its requests
            // are then answered with a state whose renderer is null instead of waiting forever.
            entry.mSummary = new RenderingSummary(false, PaginationType.NONE, -1, new Rect(), null);
        } else {
            entry.mRenderer.mPageView = entry;
            // Listeners are set when the renderer is made, while the content state waits for the
            // summary.
            applyListeners(entry.mRenderer);
        }
        return entry;
    }

    /** A renderer for the document; null for the kinds of document no renderer here can show. */
    private Renderer createRenderer(RenderingParameter parameter, PaginationType paginationType) {
        switch (parameter.renderer) {
        case WEBVIEW:
            return new WebViewController(mContext, parameter, paginationType);
        case COMIC:
            return new ComicRenderer(parameter, mContext);
        default:
            // PDF needs the Foxit library; advertisements are views of the application.
            return null;
        }
    }

    private void applyListeners(Renderer renderer) {
        renderer.setHighlightChangeListener(mHighlightChangeListener);
        renderer.setContentMessageListener(mContentMessageListener);
        renderer.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
        renderer.setHighlightGestureListener(mHighlightGestureListener);
    }

    private void applyContentState(Renderer renderer) {
        // null means the value was never set, and the renderer keeps its own default.
        if (mSelectionHighlightColor != null) {
            renderer.setSelectionHighlightColor(mSelectionHighlightColor);
        }
        if (mUserEventListenerEnabled != null) {
            renderer.setUserEventListenerEnabled(mUserEventListenerEnabled);
        }
        if (mHighlightSet.toJSONArray().length() > 0) {
            renderer.addHighlights(mHighlightSet.toJSONArray());
        }
        for (ExtraHighlight highlight : mExtraHighlights) {
            renderer.addExtraHighlight(highlight);
        }
    }

    /** Destroys the unused renderers beyond the ones to keep. */
    private void trim() {
        // This counts the unlocked entries that are kept, newest first. For example, with a limit
        // of 3 and unlocked, unpreloaded entries A, B, C, D and E, E used last: E, D and C are
        // kept, and B and A are destroyed. Stale entries are removed whatever the count and are
        // not counted. Locked, waited-for and preloaded entries are neither counted nor removed.
        int unlocked = 0;
        // The values are copied because removeEntry changes mEntries during the walk.
        List<Entry> entries = new ArrayList<Entry>(mEntries.values());
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.mLocks > 0 || !entry.mWaiting.isEmpty()) {
                continue;
            }
            if (entry.mStale || (!mPreloaded.contains(entry.mParameter) && ++unlocked > MAX_UNLOCKED_RENDERERS)) {
                removeEntry(entry);
            }
        }
    }

    private void removeEntry(Entry entry) {
        // The entry is removed from the map only if it is still there, so a replaced entry never
        // takes its successor out.
        if (mEntries.get(entry.mParameter) == entry) {
            mEntries.remove(entry.mParameter);
        }
        if (entry.mRenderer != null) {
            entry.mRenderer.destroy();
        }
    }

    /** Loads the renderers of these chapters ahead of their use; null stops preloading. */
    public void setChaptersToPreload(final List<PaginatedChapter> chapters) {
        post(new Runnable() {
            @Override
            public void run() {
                // The new list replaces the old one. Chapters no longer listed are kept only
                // within trim's count.
                mPreloaded.clear();
                if (chapters != null && !mDestroyed) {
                    for (PaginatedChapter chapter : chapters) {
                        RenderingParameter parameter = chapter.getLayout().getRenderingParameter();
                        mPreloaded.add(parameter);
                        // This makes and loads the renderer now without locking it.
                        obtainEntry(parameter, chapter.getPaginationType());
                    }
                }
                trim();
            }
        });
    }

    /** Sets the fonts documents are rendered with; the renderers made with other fonts are dropped. */
    public void setFontSetAsync(final String fontSet) {
        post(new Runnable() {
            @Override
            public void run() {
                // The first font set is only recorded. A change clears the cached summaries and
                // drops every renderer made with the old fonts.
                if (mFontSet != null && !mFontSet.equals(fontSet)) {
                    mCache.clear();
                    invalidateRenderers(null);
                }
                mFontSet = fontSet;
            }
        });
    }

    /**
     * Drops the renderers of the document at uri, and those that could not load it; all of them
     * if uri is null. Locked renderers go when unlocked. The listeners are told.
     */
    void invalidateRenderers(String uri) {
        Set<RenderingParameter> invalidated = new HashSet<RenderingParameter>();
        for (Entry entry : new ArrayList<Entry>(mEntries.values())) {
            if (uri == null || entry.mParameter.url.equals(uri)
                    || (entry.mRenderer != null && entry.mRenderer.getFailedUrls().contains(uri))) {
                // Entries are marked rather than removed. trim destroys the unlocked ones, and
                // obtainEntry replaces the others on their next request.
                entry.mStale = true;
                invalidated.add(entry.mParameter);
            }
        }
        trim();
        notifyInvalidated(invalidated);
    }

    private void notifyInvalidated(Set<RenderingParameter> parameters) {
        if (parameters.isEmpty()) {
            return;
        }
        for (InvalidationListener listener : mInvalidationListeners) {
            listener.onRenderersInvalidated(parameters);
        }
    }

    /** Loaded renderers, told of a change of the content state; the listeners learn their pages changed. */
    private List<Renderer> loadedRenderersChanged() {
        List<Renderer> renderers = new ArrayList<Renderer>();
        Set<RenderingParameter> parameters = new HashSet<RenderingParameter>();
        for (Entry entry : mEntries.values()) {
            // Only loaded renderers are told here. Renderers still loading get the state from
            // applyContentState when their summary comes.
            if (entry.mRenderer != null && entry.mSummary != null) {
                renderers.add(entry.mRenderer);
                parameters.add(entry.mParameter);
            }
        }
        notifyInvalidated(parameters);
        return renderers;
    }

    public void addInvalidationListener(InvalidationListener listener) {
        mInvalidationListeners.add(listener);
    }

    public void removeInvalidationListener(InvalidationListener listener) {
        mInvalidationListeners.remove(listener);
    }

    /** Sets the highlights of the book from a JSON array (MSG_SET_HIGHLIGHT_DATA). */
    void setHighlightData(String data) {
        try {
            // On bad JSON the previous set stays and nothing is invalidated.
            mHighlightSet = new HighlightSet(data);
        } catch (JSONException e) {
            Log.e("bad highlight data", e);
            return;
        }
        // A new set rebuilds every renderer rather than patching the loaded ones.
        invalidateRenderers(null);
    }

    void removeHighlight(String id) {
        mHighlightSet.remove(id);
        for (Renderer renderer : loadedRenderersChanged()) {
            renderer.removeHighlight(id);
        }
    }

    void addExtraHighlight(ExtraHighlight highlight) {
        mExtraHighlights.add(highlight);
        for (Renderer renderer : loadedRenderersChanged()) {
            renderer.addExtraHighlight(highlight);
        }
    }

    void clearExtraHighlights() {
        mExtraHighlights.clear();
        for (Renderer renderer : loadedRenderersChanged()) {
            renderer.clearExtraHighlights();
        }
    }

    void postContentMessage(ContentMessage message) {
        for (Entry entry : mEntries.values()) {
            if (entry.mRenderer != null && entry.mSummary != null) {
                entry.mRenderer.postContentMessage(message);
            }
        }
    }

    void postMediaEnded(int id) {
        for (Entry entry : mEntries.values()) {
            if (entry.mRenderer != null && entry.mSummary != null) {
                entry.mRenderer.postMediaEnded(id);
            }
        }
    }

    void setUserEventListenerEnabled(boolean enabled) {
        // The value is kept so renderers loaded later get it too.
        mUserEventListenerEnabled = enabled;
        for (Entry entry : mEntries.values()) {
            if (entry.mRenderer != null && entry.mSummary != null) {
                entry.mRenderer.setUserEventListenerEnabled(enabled);
            }
        }
    }

    public void setSelectionHighlightColor(final int color) {
        post(new Runnable() {
            @Override
            public void run() {
                mSelectionHighlightColor = color;
                for (Renderer renderer : loadedRenderersChanged()) {
                    renderer.setSelectionHighlightColor(color);
                }
            }
        });
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mHighlightChangeListener = listener;
        reapplyListeners();
    }

    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mContentMessageListener = listener;
        reapplyListeners();
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mExternalMediaPlayerListener = listener;
        reapplyListeners();
    }

    public void setHighlightGestureListener(HighlightGestureListener listener) {
        mHighlightGestureListener = listener;
        reapplyListeners();
    }

    private void reapplyListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Entry entry : mEntries.values()) {
                    if (entry.mRenderer != null) {
                        applyListeners(entry.mRenderer);
                    }
                }
            }
        });
    }

    /** Destroys all the renderers (MSG_DESTROY); no more are made. */
    void destory() {
        mDestroyed = true;
        for (Iterator<Entry> i = mEntries.values().iterator(); i.hasNext();) {
            Entry entry = i.next();
            i.remove();
            for (SettableFuture<LockedState> waiting : entry.mWaiting) {
                // Waiting requests are cancelled so nobody waits for a renderer that will never
                // load.
                waiting.cancel(false);
            }
            if (entry.mRenderer != null) {
                entry.mRenderer.destroy();
            }
        }
    }

    /** Destroys all the renderers and waits until it is done. */
    public void destroyBlocking() {
        // Waiting for the latch on the WebView thread would block the very thread that handles
        // MSG_DESTROY, so destory runs directly.
        if (Looper.myLooper() == getWebViewThreadLooper()) {
            destory();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // The latch goes with the message, and this thread waits until it is counted down,
        // ignoring interrupts.
        sendMessage(MSG_DESTROY, latch);
        Uninterruptibles.awaitUninterruptibly(latch);
    }

    /** For each request of the map, its locked state; null where it could not be had in time. */
    static Map<RenderingParameter, LockedState> awaitAll(Map<RenderingParameter, ListenableFuture<LockedState>> futures,
            long timeoutMillis) {
        Map<RenderingParameter, LockedState> states = new LinkedHashMap<RenderingParameter, LockedState>();
        // One deadline covers all the futures, not one timeout each. For example, with a timeout
        // of 500 ms, if the first future takes 400 ms the second gets at most 100 ms. Any later
        // ones, once past the deadline, are only checked with a wait of 0.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (Map.Entry<RenderingParameter, ListenableFuture<LockedState>> entry : futures.entrySet()) {
            ListenableFuture<LockedState> future = entry.getValue();
            LockedState state = null;
            try {
                state = Uninterruptibles.getUninterruptibly(future,
                        Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // cancel fails only if the future completed in the meantime. Its state then holds
                // a lock, so it is returned for the caller to unlock. If cancel succeeds, the
                // controller's later set fails and the controller gives the lock back.
                if (!future.cancel(false)) {
                    state = Futures.getUnchecked(future);
                }
            } catch (ExecutionException e) {
                Log.e("rendering of " + entry.getKey().url + " failed", e);
            } catch (CancellationException e) {
                // the controller was destroyed
            }
            // Failed, cancelled or late requests map to null. The map keeps the order of the
            // futures.
            states.put(entry.getKey(), state);
        }
        return states;
    }
}
