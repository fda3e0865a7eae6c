package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.Uninterruptibles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A sheet of {@link PaginatedEPUBContent}: one page alone, or the pages of a spread placed on
 * their sides (a missing side is left blank). Its states are locked on the content thread, never
 * on the WebView thread, which loads and draws the renderers.
 */
final class EPUBSheet extends Sheet {
    /** How long locking waits for the renderers to load. */
    private static final long LOAD_TIMEOUT_MILLIS = 10000;
    /** How long a question to a renderer waits for the answer. */
    private static final long QUERY_TIMEOUT_MILLIS = 3000;

    private final PaginatedEPUBContent mContent;
    /** The pages from left to right, nulls for blank sides. */
    private final PaginatedChapter.ChapterPage[] mSlots;
    private final Rect[] mSlotBounds;
    private final SizeF mSize;

    /**
     * @param single the page alone on the sheet, or null for a spread of verso and recto (either may be null)
     */
    EPUBSheet(PaginatedEPUBContent content, PaginatedChapter.ChapterPage verso, PaginatedChapter.ChapterPage single,
            PaginatedChapter.ChapterPage recto) {
        mContent = content;
        if (single != null) {
            mSlots = new PaginatedChapter.ChapterPage[] {single};
        } else {
            // Which physical side the verso takes depends on the reading direction; slots are
            // always stored left to right.
            boolean versoOnLeft = PhysicalPageSide.fromLogical(LogicalPageSide.VERSO, content.getDirection())
                    == PhysicalPageSide.LEFT;
            mSlots = versoOnLeft ? new PaginatedChapter.ChapterPage[] {verso, recto}
                    : new PaginatedChapter.ChapterPage[] {recto, verso};
        }
        mSlotBounds = new Rect[mSlots.length];
        int x = 0;
        int height = 0;
        for (int i = 0; i < mSlots.length; i++) {
            // A blank side borrows the size of the page opposite (slot 1 - i of two), so a
            // half-empty spread keeps its full width. At least one page must be non-null.
            PaginatedChapter.ChapterPage page = mSlots[i] != null ? mSlots[i] : mSlots[mSlots.length - 1 - i];
            Size2D size = page.getChapter().getLayout().getPageSize();
            // Slots sit side by side from x = 0 with their tops aligned. Pages 600 and 500 wide
            // give [0, 600) and [600, 1100), a sheet 1100 wide.
            mSlotBounds[i] = new Rect(x, 0, x + size.getWidth(), size.getHeight());
            x += size.getWidth();
            // The sheet is as tall as its tallest page.
            height = Math.max(height, size.getHeight());
        }
        mSize = new SizeF(x, height);
    }

    /** The pages of the sheet in page number order. */
    List<PaginatedChapter.ChapterPage> getPages() {
        List<PaginatedChapter.ChapterPage> pages = new ArrayList<PaginatedChapter.ChapterPage>();
        // Blank sides are left out, so the list holds one or two pages.
        for (int i : slotsInPageOrder()) {
            pages.add(mSlots[i]);
        }
        return pages;
    }

    private List<Integer> slotsInPageOrder() {
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < mSlots.length; i++) {
            if (mSlots[i] != null) {
                slots.add(i);
            }
        }
        // Slots run left to right, so in a right-to-left spread the left page has the higher
        // number. E.g. left 8 and right 7 give [1, 0].
        if (slots.size() == 2 && mSlots[slots.get(0)].getPageNo() > mSlots[slots.get(1)].getPageNo()) {
            slots.add(slots.remove(0));
        }
        return slots;
    }

    @Override
    public int getMinPageNo() {
        // Needs at least one page on the sheet; the list is never empty then.
        return mSlots[slotsInPageOrder().get(0)].getPageNo();
    }

    @Override
    public int getMaxPageNo() {
        List<Integer> slots = slotsInPageOrder();
        return mSlots[slots.get(slots.size() - 1)].getPageNo();
    }

    @Override
    public SizeF getSize() {
        return mSize;
    }

    @Override
    public void setCurrent() {
        // Renderers load on the WebView thread, so preloading is queued there and not waited for.
        RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mContent.preloadAround(EPUBSheet.this);
            }
        });
    }

    @Override
    public Path getLinkHighlightPath(PointF point) {
        EPUBState state = lockState();
        try {
            return state == null ? null : state.getLinkHighlightPath(point);
        } finally {
            unlock(state);
        }
    }

    @Override
    public LinkTarget getLinkTarget(PointF point) {
        EPUBState state = lockState();
        try {
            return state == null ? null : state.getLinkTarget(point);
        } finally {
            unlock(state);
        }
    }

    /**
     * lockState may return null, so finally blocks pass its result here unchecked.
     */
    private static void unlock(State state) {
        if (state != null) {
            state.unlock();
        }
    }

    @Override
    public EPUBState lockState() {
        if (Looper.myLooper() == RenderingController.getWebViewThreadLooper()) {
            // the renderers load on this thread: waiting for them here would never end
            Log.e("a sheet can't be locked on the WebView thread");
            return null;
        }
        // Pages that share a rendering parameter share one request and one lock.
        Map<RenderingParameter, ListenableFuture<RenderingController.LockedState>> futures =
                new LinkedHashMap<RenderingParameter, ListenableFuture<RenderingController.LockedState>>();
        for (PaginatedChapter.ChapterPage page : mSlots) {
            if (page != null) {
                PaginatedChapter chapter = page.getChapter();
                RenderingParameter parameter = chapter.getLayout().getRenderingParameter();
                if (!futures.containsKey(parameter)) {
                    futures.put(parameter, mContent.mRenderingController.requestLockedState(parameter,
                            chapter.getPaginationType()));
                }
            }
        }
        // EPUBState treats a missing or null entry as a page that isn't loaded.
        return new EPUBState(RenderingController.awaitAll(futures, LOAD_TIMEOUT_MILLIS));
    }

    /** Runs the callable on the WebView thread and waits for it. */
    private static <T> T onWebViewThread(Callable<T> callable) {
        return ThreadUtils.runBlockingNoException(callable, RenderingController.getWebViewThreadLooper());
    }

    /** Asks a renderer on the WebView thread and waits a while for the answer; null if none came. */
    private static <T> T ask(Callable<ListenableFuture<T>> question) {
        // Only the question runs on the WebView thread; the answer is awaited here, which leaves
        // that thread free to produce it.
        ListenableFuture<T> future = onWebViewThread(question);
        try {
            return Uninterruptibles.getUninterruptibly(future, QUERY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w("no answer from the content: " + e);
            // A timeout or any failure gives null. The request is cancelled without interrupting a
            // running task.
            future.cancel(false);
            return null;
        }
    }

    /**
     * The locks taken by lockState, one per rendering parameter. A page whose state is missing or
     * null draws its loading image and answers no queries.
     */
    final class EPUBState extends State {
        private final Map<RenderingParameter, RenderingController.LockedState> mStates;

        EPUBState(Map<RenderingParameter, RenderingController.LockedState> states) {
            mStates = states;
            // Each loaded chapter keeps the summary of its state, which getCaptionedPageReference
            // reads for the title.
            for (PaginatedChapter.ChapterPage page : mSlots) {
                RenderingController.LockedState state = page == null ? null : stateOf(page);
                if (state != null) {
                    page.getChapter().setRenderingSummary(state.getSummary());
                }
            }
        }

        private RenderingController.LockedState stateOf(PaginatedChapter.ChapterPage page) {
            return mStates.get(page.getChapter().getLayout().getRenderingParameter());
        }

        private Renderer rendererOf(PaginatedChapter.ChapterPage page) {
            RenderingController.LockedState state = stateOf(page);
            return state == null ? null : state.getRenderer();
        }

        /** Maps the page's document coordinates (zoom 1) to sheet coordinates: the content fitted in its box. */
        private Matrix documentToSheet(int slot) {
            PaginatedChapter.ChapterPage page = mSlots[slot];
            ChapterLayout layout = page.getChapter().getLayout();
            Rect box = layout.getContentBounds();
            Rect source = page.getSourceBounds();
            RenderingController.LockedState state = stateOf(page);
            // An unknown source size falls back to the content bounds the renderer reported, if
            // any.
            if (source.isEmpty() && state != null && state.getSummary().contentBounds != null) {
                source = state.getSummary().contentBounds;
            }
            float fit = 1f;
            // Only prepaginated pages are scaled; an empty source keeps fit 1 and avoids dividing
            // by zero.
            if (layout.isPrepaginated() && !source.isEmpty()) {
                // E.g. a 1000 x 1500 image in a 500 x 600 box: fit = min(0.5, 0.4) = 0.4, drawn at
                // 400 x 600.
                fit = Math.min((float) box.width() / source.width(), (float) box.height() / source.height());
            }
            Matrix matrix = new Matrix();
            matrix.setScale(fit, fit);
            float width = source.isEmpty() ? box.width() : source.width() * fit;
            float height = source.isEmpty() ? box.height() : source.height() * fit;
            // Centres the fitted content in the box. In the example above it sits 50 units in from
            // box.left and 0 from box.top.
            matrix.postTranslate(mSlotBounds[slot].left + box.left + (box.width() - width) / 2,
                    mSlotBounds[slot].top + box.top + (box.height() - height) / 2);
            return matrix;
        }

        /** The slot of the page at the point (sheet coordinates), or -1. */
        private int slotAt(PointF point) {
            for (int i = 0; i < mSlots.length; i++) {
                // Coordinates are truncated to ints, and Rect.contains excludes the right and
                // bottom edges. Blank sides never match, so a point there gives -1.
                if (mSlots[i] != null && mSlotBounds[i].contains((int) point.x, (int) point.y)) {
                    return i;
                }
            }
            return -1;
        }

        private PointF toDocument(int slot, PointF point) {
            Matrix inverse = new Matrix();
            // If the matrix can't be inverted (a fit of 0 from an empty box), the inverse stays
            // identity.
            documentToSheet(slot).invert(inverse);
            float[] xy = {point.x, point.y};
            inverse.mapPoints(xy);
            return new PointF(xy[0], xy[1]);
        }

        private Rect documentRect(int slot) {
            Rect box = mSlots[slot].getChapter().getLayout().getContentBounds();
            // The content box moved to the origin: the page's area in document coordinates at zoom
            // 1.
            return new Rect(0, 0, box.width(), box.height());
        }

        @Override
        public Rect[] getPageBounds() {
            List<Rect> bounds = new ArrayList<Rect>();
            // The bounds come in page number order, not left to right. Copies keep callers from
            // changing the slot bounds.
            for (int i : slotsInPageOrder()) {
                bounds.add(new Rect(mSlotBounds[i]));
            }
            return bounds.toArray(new Rect[bounds.size()]);
        }

        @Override
        public DrawResult draw(final Canvas canvas, float scale, final ImageQuality quality, boolean drawGutter) {
            // Stays GOOD only if every non-blank page drew well.
            ImageQuality result = ImageQuality.GOOD;
            for (int i = 0; i < mSlots.length; i++) {
                PaginatedChapter.ChapterPage page = mSlots[i];
                if (page == null) {
                    continue;
                }
                PaginatedChapter chapter = page.getChapter();
                final Rect pageRect = new Rect(0, 0, mSlotBounds[i].width(), mSlotBounds[i].height());
                canvas.save();
                // Scale before translating, so slot offsets in layout units are scaled with the
                // page.
                canvas.scale(scale, scale);
                canvas.translate(mSlotBounds[i].left, mSlotBounds[i].top);
                // Keeps the background, the content and the shadow inside this page's slot.
                canvas.clipRect(pageRect);
                if (chapter.getBackgroundColor() != 0) {
                    canvas.drawColor(chapter.getBackgroundColor());
                }
                final RenderingController.LockedState state = stateOf(page);
                if (state == null || state.getRenderer() == null) {
                    if (chapter.getLoadingImage() != null) {
                        chapter.getLoadingImage().draw(canvas, pageRect);
                    }
                } else {
                    final Matrix matrix = documentToSheet(i);
                    // The canvas already sits at the slot's corner, so the slot offset is removed
                    // from the matrix.
                    matrix.postTranslate(-mSlotBounds[i].left, -mSlotBounds[i].top);
                    // The matrix holds only a uniform scale and a translation, so the radius of 1
                    // is the fit, e.g. 0.4.
                    final float zoom = matrix.mapRadius(1f);
                    // Drawn on the WebView thread while this thread waits, so only one thread uses
                    // the canvas at a time.
                    DrawResult drawn = onWebViewThread(new Callable<DrawResult>() {
                        @Override
                        public DrawResult call() {
                            canvas.save();
                            // Only the matrix's translation goes to the canvas; its scale reaches
                            // the renderer as zoom.
                            float[] origin = {0, 0};
                            matrix.mapPoints(origin);
                            canvas.translate(origin[0], origin[1]);
                            try {
                                return state.draw(canvas, zoom, mContent.mSearchState, quality);
                            } finally {
                                canvas.restore();
                            }
                        }
                    });
                    // A missing result counts as a poor image.
                    if (drawn == null || drawn.imageQuality == ImageQuality.POOR) {
                        result = ImageQuality.POOR;
                    }
                }
                if (chapter.getLayout().getHeaderBounds() != null) {
                    // A chapter whose first page takes a whole spread gets a SPREAD header.
                    // Otherwise the slot gives the side, and a lone page counts as LEFT.
                    drawHeader(canvas, page, PhysicalPageSide.SPREAD == chapter.getLayout().getFirstPageSide()
                            ? PhysicalPageSide.SPREAD : (i == 0 ? PhysicalPageSide.LEFT : PhysicalPageSide.RIGHT));
                }
                // Gutter shadows appear only in two-slot spreads. A blank side is skipped above,
                // so a half-empty spread shades only its one page.
                if (drawGutter && chapter.getDropShadowSet() != null && mSlots.length == 2) {
                    chapter.getDropShadowSet().draw(canvas, pageRect, i == 0 ? PhysicalPageSide.LEFT : PhysicalPageSide.RIGHT);
                }
                // Matches the save above: the header and shadow are drawn in the page's own
                // coordinates.
                canvas.restore();
            }
            return new DrawResult(result);
        }

        private void drawHeader(Canvas canvas, PaginatedChapter.ChapterPage page, PhysicalPageSide side) {
            PaginatedChapter chapter = page.getChapter();
            HeaderDrawer drawer = new HeaderDrawer();
            drawer.paginationType = chapter.getPaginationType();
            drawer.side = side;
            drawer.layout = chapter.getLayout();
            drawer.renderingController = chapter.getRenderingController();
            drawer.pageNo = page.getPageNo() + 1;
            drawer.bgColor = chapter.getBackgroundColor();
            drawer.canvas = canvas;
            drawer.start();
            try {
                // Blocks until the drawer finishes. On interrupt it stops waiting and restores the
                // flag for the caller.
                drawer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void unlock() {
            // One unlock per rendering parameter, even where two pages shared it; missing states
            // are skipped.
            for (RenderingController.LockedState state : mStates.values()) {
                if (state != null) {
                    state.unlock();
                }
            }
        }

        Path getLinkHighlightPath(final PointF point) {
            final int slot = slotAt(point);
            // A point outside every page or on a blank side finds nothing.
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return null;
            }
            Path path = ask(new Callable<ListenableFuture<Path>>() {
                @Override
                public ListenableFuture<Path> call() {
                    return renderer.requestLinkEnclosingPath(toDocument(slot, point));
                }
            });
            if (path != null) {
                // The renderer answers in document coordinates; the path is mapped back onto the
                // sheet.
                path.transform(documentToSheet(slot));
            }
            return path;
        }

        LinkTarget getLinkTarget(final PointF point) {
            final int slot = slotAt(point);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return null;
            }
            String href = ask(new Callable<ListenableFuture<String>>() {
                @Override
                public ListenableFuture<String> call() {
                    return renderer.requestLinkTarget(toDocument(slot, point));
                }
            });
            return href == null ? null : new LinkTarget(href);
        }

        @Override
        public Path[] getAllLinkHighlightPaths() {
            List<Path> paths = new ArrayList<Path>();
            for (int i = 0; i < mSlots.length; i++) {
                final Renderer renderer = mSlots[i] == null ? null : rendererOf(mSlots[i]);
                if (renderer == null) {
                    continue;
                }
                Path[] found = ask(new Callable<ListenableFuture<Path[]>>() {
                    @Override
                    public ListenableFuture<Path[]> call() {
                        return renderer.requestAllLinkEnclosingPath();
                    }
                });
                if (found != null) {
                    Matrix matrix = documentToSheet(i);
                    for (Path path : found) {
                        path.transform(matrix);
                        paths.add(path);
                    }
                }
            }
            // Returns null, not an empty array, when no page had links or none answered.
            return paths.isEmpty() ? null : paths.toArray(new Path[paths.size()]);
        }

        @Override
        public LinkTarget getImageTarget(final PointF point) {
            final int slot = slotAt(point);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return null;
            }
            String uri = ask(new Callable<ListenableFuture<String>>() {
                @Override
                public ListenableFuture<String> call() {
                    return renderer.requestImageURI(toDocument(slot, point));
                }
            });
            return uri == null ? null : new LinkTarget(uri);
        }

        @Override
        public String getClassAttrOfSpan(final PointF point) {
            final int slot = slotAt(point);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return null;
            }
            return ask(new Callable<ListenableFuture<String>>() {
                @Override
                public ListenableFuture<String> call() {
                    return renderer.requestClassAttrOfSpan(toDocument(slot, point));
                }
            });
        }

        @Override
        public TextAndIndex getTextAroundPoint(final PointF point) {
            final int slot = slotAt(point);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return null;
            }
            // Answered inside the WebView thread call itself, with no query timeout as in ask.
            return onWebViewThread(new Callable<TextAndIndex>() {
                @Override
                public TextAndIndex call() {
                    PointF documentPoint = toDocument(slot, point);
                    return renderer.requestTextAroundDocumentPoint((int) documentPoint.x, (int) documentPoint.y,
                            documentRect(slot));
                }
            });
        }

        /** The chapter of the page at the point (the first page for null), captioned with its title. */
        @Override
        public Index getCaptionedPageReference(PointF point) {
            int slot = point == null ? slotsInPageOrder().get(0) : slotAt(point);
            if (slot < 0) {
                return null;
            }
            PaginatedChapter chapter = mSlots[slot].getChapter();
            // Null until a locked state has given the chapter its summary, so the title may be
            // missing.
            RenderingSummary summary = chapter.getRenderingSummary();
            return new Index(mSlots[slot].getPageNo(), chapter.getRelativeURI(),
                    summary == null ? null : summary.title, 0);
        }

        @Override
        public String getText(int pageNo) {
            for (int i = 0; i < mSlots.length; i++) {
                final int slot = i;
                // Only the slot holding that page counts; null if the page isn't on this sheet or
                // isn't loaded.
                final Renderer renderer = mSlots[i] == null || mSlots[i].getPageNo() != pageNo ? null : rendererOf(mSlots[i]);
                if (renderer != null) {
                    return onWebViewThread(new Callable<String>() {
                        @Override
                        public String call() {
                            return renderer.getText(documentRect(slot));
                        }
                    });
                }
            }
            return null;
        }

        @Override
        public void handleRelocatedMotionEvent(final RelocatedMotionEvent event) {
            final int slot = slotAt(event.sheetPosition);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer != null) {
                onWebViewThread(new Callable<Void>() {
                    @Override
                    public Void call() {
                        renderer.handleRelocatedMotionEvent(new RelocatedMotionEvent(event.motionEvent,
                                toDocument(slot, event.sheetPosition)));
                        return null;
                    }
                });
            }
        }

        @Override
        public boolean startSelection(final PointF point) {
            final int slot = slotAt(point);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer == null) {
                return false;
            }
            return onWebViewThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return renderer.startSelection(documentRect(slot), toDocument(slot, point));
                }
            });
        }

        @Override
        public SelectionListener.SelectionState handleSelectionTouchEvent(final SelectionMotionEvent event) {
            final int slot = slotAt(event.sheetPosition);
            final Renderer renderer = slot < 0 ? null : rendererOf(mSlots[slot]);
            if (renderer != null) {
                onWebViewThread(new Callable<Void>() {
                    @Override
                    public Void call() {
                        renderer.handleSelectionTouchEvent(new SelectionMotionEvent(event.motionEvent,
                                toDocument(slot, event.sheetPosition), event.onStartHandle, event.onEndHandle));
                        return null;
                    }
                });
            }
            return null;
        }

        @Override
        public String endSelection() {
            onWebViewThread(new Callable<Void>() {
                @Override
                public Void call() {
                    for (PaginatedChapter.ChapterPage page : mSlots) {
                        Renderer renderer = page == null ? null : rendererOf(page);
                        if (renderer != null) {
                            renderer.endSelection();
                        }
                    }
                    return null;
                }
            });
            return null;
        }

        @Override
        public void addHighlightFromCurrentSelection(final String memo, final int color) {
            onWebViewThread(new Callable<Void>() {
                @Override
                public Void call() {
                    for (PaginatedChapter.ChapterPage page : mSlots) {
                        Renderer renderer = page == null ? null : rendererOf(page);
                        if (renderer != null) {
                            renderer.addHighlightFromCurrentSelection(memo, color, memo);
                        }
                    }
                    return null;
                }
            });
        }
    }
}
