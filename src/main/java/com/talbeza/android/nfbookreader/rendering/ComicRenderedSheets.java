package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comic sheets around the scroll position and their rendered images, shared by the comic
 * content operator (which sets the sheets and renders them on the content thread) and the comic
 * view (which draws the rendered ones). The listener is told on the handler's thread.
 */
public final class ComicRenderedSheets {
    public interface Listener {
        void onNewRenderedSheet(RenderedSheet sheet);

        /** All the wanted sheets are rendered. */
        void onRenderingFinished();
    }

    public interface ComicRenderer {
        RenderedSheet renderSheet(int pageNo, float scale, RectF viewport, boolean isPoorQuality);
    }

    /**
     * One shared instance, so the operator and the view see the same sheets. Every field is read
     * and written under its monitor.
     */
    private static final ComicRenderedSheets sInstance = new ComicRenderedSheets();

    private Handler mHandler = null;
    private ComicRenderer mRenderer = null;
    private Listener mListener = null;
    private Sheet[] mSheets = null;
    private Sheet[] mPreloadSheets = null;
    /** Rendered sheets by their min page number. */
    private final Map<Integer, RenderedSheet> mRendered = new HashMap<>();
    private int mCurrentPageNo = Integer.MIN_VALUE;
    private boolean mRendering = false;

    private ComicRenderedSheets() {
    }

    public static ComicRenderedSheets getInstance() {
        return sInstance;
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void setComicRender(ComicRenderer renderer) {
        mRenderer = renderer;
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    /** The page shown; its sheet is rendered first. reset drops the images of other pages. */
    public synchronized void setCurrentPageNo(int pageNo, boolean reset) {
        mCurrentPageNo = pageNo;
        if (reset) {
            // Keeps only images of sheets holding the page; for page 7, the sheet of pages 6..7
            // stays.
            mRendered.values().removeIf(sheet -> !sheet.containsPageNo(pageNo));
        }
    }

    public void setSheets(Sheet[] sheets) {
        setSheets(sheets, true);
    }

    /** The sheets around the scroll position, in page order; forward is the scroll direction. */
    public void setSheets(Sheet[] sheets, boolean forward) {
        synchronized (this) {
            mSheets = sheets;
            if (sheets == null) {
                mRendered.clear();
                return;
            }
            List<Integer> wanted = new ArrayList<>();
            addMinPageNos(sheets, wanted);
            addMinPageNos(mPreloadSheets, wanted);
            // Images of sheets that are neither around the position nor preloaded are dropped. The
            // map is keyed by min page number, so the kept list holds those numbers.
            mRendered.keySet().retainAll(wanted);
        }
        // Rendering runs outside the monitor, so the view can keep reading and drawing the
        // rendered sheets while this pass works.
        render(sheets, forward);
    }

    /** Sheets to render ahead (the next ones in the scroll direction), or null. */
    public void setRenderingSheet(Sheet[] sheets) {
        synchronized (this) {
            mPreloadSheets = sheets;
        }
        if (sheets != null) {
            render(sheets, true);
        }
    }

    private static void addMinPageNos(Sheet[] sheets, List<Integer> out) {
        if (sheets != null) {
            for (Sheet sheet : sheets) {
                out.add(sheet.getMinPageNo());
            }
        }
    }

    private synchronized boolean isWanted(Sheet sheet) {
        return (mSheets != null && Arrays.asList(mSheets).contains(sheet))
                || (mPreloadSheets != null && Arrays.asList(mPreloadSheets).contains(sheet));
    }

    private void render(Sheet[] sheets, boolean forward) {
        // Copied because the order is changed below and the caller's array must stay as it is.
        List<Sheet> order = new ArrayList<>(Arrays.asList(sheets));
        if (!forward) {
            // Going backward, the sheets are rendered from the last one in page order.
            Collections.reverse(order);
        }
        int currentPageNo;
        synchronized (this) {
            currentPageNo = mCurrentPageNo;
        }
        for (Sheet sheet : order) {
            // The sheet holding the page shown moves to the front. The break ends the loop as soon
            // as the list is changed, so iteration never goes on over the changed list.
            if (sheet.containsPageNo(currentPageNo)) {
                order.remove(sheet);
                order.add(0, sheet);
                break;
            }
        }
        for (Sheet sheet : order) {
            ComicRenderer renderer;
            synchronized (this) {
                renderer = mRenderer;
                // The renderer is read for each sheet because onDestroy may clear it meanwhile.
                // Sheets already rendered are skipped.
                if (renderer == null || mRendered.containsKey(sheet.getMinPageNo())) {
                    continue;
                }
                mRendering = true;
            }
            // Always the whole sheet, at zoom 1 and in good quality.
            final RenderedSheet rendered = renderer.renderSheet(sheet.getMinPageNo(), 1.0f, null, false);
            // The sheets may be replaced while the renderer runs; an image of a sheet that is no
            // longer wanted is thrown away.
            if (rendered == null || !isWanted(sheet)) {
                continue;
            }
            synchronized (this) {
                mRendered.put(sheet.getMinPageNo(), rendered);
            }
            post(listener -> listener.onNewRenderedSheet(rendered));
        }
        synchronized (this) {
            // onRenderingFinished follows only a pass that went to render at least one sheet; a
            // pass that skipped every sheet sends nothing.
            if (!mRendering) {
                return;
            }
            mRendering = false;
        }
        post(Listener::onRenderingFinished);
    }

    private interface ListenerCall {
        void call(Listener listener);
    }

    private void post(final ListenerCall call) {
        Handler handler;
        synchronized (this) {
            handler = mHandler;
        }
        if (handler == null) {
            return;
        }
        // The listener is read when the call runs, so the listener set at that moment gets it;
        // with none set, nothing is called.
        handler.post(() -> {
            Listener listener;
            synchronized (ComicRenderedSheets.this) {
                listener = mListener;
            }
            if (listener != null) {
                call.call(listener);
            }
        });
    }

    /** The rendered sheets (the wanted ones and those rendered ahead) in page order, or null. */
    public synchronized RenderedSheet[] getRenderingSheets() {
        if (mSheets == null || mRendered.isEmpty()) {
            return null;
        }
        List<RenderedSheet> sheets = new ArrayList<>(mRendered.values());
        // Map values have no order, so they are sorted by min page number.
        sheets.sort((a, b) -> Integer.compare(a.minPageNo, b.minPageNo));
        return sheets.toArray(new RenderedSheet[0]);
    }

    public synchronized boolean isRendering() {
        return mRendering;
    }

    public synchronized boolean isRendered(int pageNo) {
        for (RenderedSheet sheet : mRendered.values()) {
            if (sheet.containsPageNo(pageNo)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the images of the pages (their content changed). */
    public synchronized void invalidatePages(int firstPageNo, int lastPageNo) {
        // Drops every image overlapping first..last. For the range 5..7, sheets 4..5 and 7..9 go,
        // but 1..4 stays.
        mRendered.values().removeIf(sheet -> sheet.maxPageNo >= firstPageNo && sheet.minPageNo <= lastPageNo);
    }

    public synchronized void clearRendered() {
        mRendered.clear();
    }

    public Sheet.State lockState(Sheet sheet) {
        return sheet == null ? null : sheet.lockState();
    }

    public void releaseState(Sheet.State state) {
        if (state != null) {
            state.unlock();
        }
    }

    /** The outlines of the links of the wanted sheet that starts with the page, or null. */
    public Path[] getCurrentSheetHighlightPaths(int minPageNo) {
        Sheet target = null;
        synchronized (this) {
            if (mSheets != null) {
                for (Sheet sheet : mSheets) {
                    if (sheet.getMinPageNo() == minPageNo) {
                        target = sheet;
                    }
                }
            }
        }
        // The state is locked outside the monitor and released in finally, even when getting the
        // paths throws.
        Sheet.State state = lockState(target);
        if (state == null) {
            return null;
        }
        try {
            return state.getAllLinkHighlightPaths();
        } finally {
            releaseState(state);
        }
    }

    public synchronized void onDestroy() {
        mSheets = null;
        mPreloadSheets = null;
        mRendered.clear();
        mRenderer = null;
        mHandler = null;
    }
}
