/*
 * Displays comic-style paginated content as a strip of rendered sheet images that the user
 * scrolls, zooms and turns, and reports page changes, taps, pinches and visible page areas to
 * listeners. Content loading, pagination, rendering and lookups such as links, text, captions and
 * thumbnails go to a ComicContentOperatorProxy; many lookups post a TaskBroker to it and block on
 * the result. One inner CallbackImpl receives events from the operator, the ComicScroller, the
 * ComicScaleGestureListener and the shared ComicRenderedSheets registry, and mostly reacts by
 * updating state and invalidating. onDraw then reads the rendered sheets and the scroller's offset
 * and scale, draws sheets, gaps and advertisements, reports the fling range back to the scroller,
 * and detects page changes. A main-looper Handler carries highlight results back to the UI thread,
 * and the onStart, onResume, onPause, onStop and finish calls forward lifecycle to the operator
 * and scroller.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.collect.Lists;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * コミック等ページ割をするビューワでの、個々のページを描画する{@link android.view.View}のサブクラスです。
 */
public class PageViewComic extends View {
    /**
     * ページめくり方向
     */
    private PageProgressionDirection mPageProgressionDirection;
    /**
     * Set by rendering callbacks and by a detected page change; onDraw consumes it once to fire
     * onPageDrawFinished and, when the sheet exceeds the view and no scroll is running, to compute
     * scroll analytics.
     */
    private boolean                  mViewIsDirty = false;
    /**
     * Fill paint for the gap drawn beside each sheet; it stays transparent until
     * setInterpageSpaceColor gives it a colour.
     */
    private final Paint              mInterpageSpacePaint = createInterpageSpacePaint();
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    private int                           mDefaultColor        = Color.BLACK;
    private ProgressDialogManager         mProgressDialogManager;
    private PageView.OnPageChangedListener        mOnPageChangedListener;
    private PageView.PageChangeFailureListener    mPageChangeFailureListener = null;

    private PageView.DrawListener         mDrawListener;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    /**
     * Wall-clock time of the last reported page change; the starting -1 fails the "> 0" test, so
     * the first change reports a reading time of -1.
     */
    private long                          mPageOpenedTimeAt    = -1L;
    /**
     * Page number sent as the "previous page" to the analytics listener; Integer.MIN_VALUE until
     * the first change is reported.
     */
    private int                           mLastPageNo          = Integer.MIN_VALUE;
    /**
     * Last set of page areas reported for scrolling, compared against new areas so identical
     * positions are not reported twice; onLayout resets it to this same single full-page entry
     * when the view size changes.
     */
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea = {
            new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0, 0, 100, 100))};
    /**
     * Set when a neighbour move is requested without animation; while set, changed scroll areas
     * are recorded but not sent through onPageScrolled, and onScrollFinished clears it.
     */
    private boolean                       mIsPageMovedToNeighbor = false;
    /**
     * Gap in pixels between sheets, kept non-negative by setInterpageSpace;
     * getDisplayedSheets(true) also widens the viewport by this amount so sheets just beyond the
     * gap are drawn.
     */
    private int                           mInterpageSpace      = 0;
    /**
     * Page number onDraw last accepted as shown; it is compared with the operator's current page
     * to detect a change, and onStart sets it to Integer.MIN_VALUE so the first drawn page counts
     * as a change.
     */
    private int                           mCurrentPageNo;

    /*package*/ final ComicContentOperatorProxy mContentOperator;
    /**
     * Owns scroll offset, fling range, scale focus and coordinate conversion; most position
     * questions in this class are answered by it.
     */
    private ComicScroller                  mComicScroller;
    /*package*/ ComicScaleGestureListener  mComicScaleGestureListener;
    /**
     * Shared registry obtained through getInstance; it holds the sheets currently rendered and is
     * cleared on repagination.
     */
    private ComicRenderedSheets            mComicRenderedSheets;

    /**
     * Message codes for mHandler; highlightLink, getAllLinkEnclosingPath and
     * setScrollChangedRecently use the literal values 2, 5 and 3, so these constants and those
     * literals must stay equal.
     */
    private static final int MSG_UPDATE_HIGHLIGHT_PATH = 2;
    private static final int MSG_RESET_SCROLL_CHANGED_RECENTLY = 3;
    private static final int MSG_UPDATE_ALL_LINK_PATH = 5;

    // Message handler. Call invalidate to redraw view on main thread
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so highlight paths and link areas produced elsewhere are
        // applied and redrawn on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Cases that break fall through to the invalidate at the end; the scroll-bar reset and
            // unknown codes return without it, because setScrollChangedRecently invalidates by
            // itself when needed.
            switch (msg.what) {
            case MSG_UPDATE_HIGHLIGHT_PATH: {
                @SuppressWarnings("unchecked")
                TaskBroker<?, Path> taskBroker = (TaskBroker<?, Path>) msg.obj;
                try {
                    // Reads the path computed for the point that highlightLink stored; the broker
                    // was created there with this message attached as its done message.
                    mHighlightPath = taskBroker.getUninterruptibly();
                } catch (ExecutionException e) {
                    // A failed computation becomes an AssertionError, so it crashes on the main
                    // thread instead of leaving a stale highlight.
                    throw new AssertionError(e);
                }
                // Finds the scroll offset of the sheet under the stored touch point so onDraw can
                // place the highlight box; with no touch point the offset is null and onDraw draws
                // no highlight.
                mCurrentSheetOffsetPoint = mCurrentTouchPoint == null ? null : getTouchedSheetOffsetPoint(mCurrentTouchPoint);
                break;
            }
            case MSG_RESET_SCROLL_CHANGED_RECENTLY:
                setScrollChangedRecently(false);
                return;
            case MSG_UPDATE_ALL_LINK_PATH: {
                // Link areas that arrive after the manager has been removed are dropped without a
                // redraw.
                if (mLinkHighlightManager == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                TaskBroker<?, LinkHighlightArea[]> taskBroker = (TaskBroker<?, LinkHighlightArea[]>) msg.obj;
                try {
                    LinkHighlightArea[] linkHighlightAreas = taskBroker.getUninterruptibly();
                    // A null result adds no area but still falls through to the redraw.
                    if (linkHighlightAreas != null) {
                        mLinkHighlightManager.addLinkHighlightArea(linkHighlightAreas);
                    }
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                break;
            }
            default:
                return;
            }
            invalidate();
        }
    };

    /**
     * Code-only constructor; delegates with no attributes.
     */
    public PageViewComic(final Context context) {
        this(context, null);
    }

    public PageViewComic(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The framework's initial layer type is kept so invalidatePage, setContents and onStop can
        // return to it after updateViewLayerType switched to software drawing.
        mDefaultLayerType = getLayerType();
        mLayerType = mDefaultLayerType;

        initScrollbarConfig(context);
        // Default selection handles are installed here; setStartSelectionHandle and
        // setEndSelectionHandle can replace them later.
        setStartSelectionHandle(new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.START));
        setEndSelectionHandle(new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.END));
        // One CallbackImpl serves the operator, the sheet registry, the scroller and the scale
        // listener, so it must exist before any of them is built.
        mCallbackImpl = new CallbackImpl();
        mContentOperator = new ComicContentOperatorProxy(context, mCallbackImpl);
        mComicRenderedSheets = ComicRenderedSheets.getInstance();
        mComicRenderedSheets.setListener(mCallbackImpl);

        mComicScroller = new ComicScroller(context, this);
        mComicScroller.setCallback(mCallbackImpl);
        // Field initializers have already run, so scroller and operator both start with HORIZONTAL
        // scrolling and the CURL animation type and agree on sheet placement.
        mComicScroller.setScrollDirection(mScrollDirection);
        mComicScroller.setAnimationType(mAnimationType);
        mContentOperator.setScrollDirection(mScrollDirection);
        mContentOperator.setAnimationType(mAnimationType);
        mComicScaleGestureListener = new ComicScaleGestureListener(context, this, mCallbackImpl);
        // Pinch events feed the scale listener, while ComicScroller itself acts as the listener of
        // the ordinary gesture detector, so flings and scrolls move the strip directly.
        mScaleGestureDetector = new ScaleGestureDetector(context, mComicScaleGestureListener);
        mComicGestureDetector = new GestureDetector(context, mComicScroller);
        // Default slide duration taken from the scroller; updateSheetPlacerAnimationSettings
        // restores it for animated types and uses 0 for the others.
        mSlideAnimationDuration = mComicScroller.getScrollDuration();

        mScalingFramePaint = createScalingFramePaint(context);
        setVideoSettingListener(mSettableVideoSettingCallback);
        // Queried once per view; updateViewLayerType compares each sheet's largest dimension
        // against it.
        mOpenGLMaximumTextureSize = getOpenGLMaximumTextureSize();
        Log.d("PageViewComic::OpenGLMaximumTextureSize = " + mOpenGLMaximumTextureSize);
        mTextureSizeCache = new HashMap<>();
    }

    /**
     * Non-click variant: PAGE_ZOOM and PAGE_SCROLL both use every displayed sheet and percentage
     * areas.
     */
    private void calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType type) {
        calcContentCoordinateForPageAnalytics(type, false);
    }

    /**
     * At scale 1 in page-by-page mode, brings the sheet holding the middle of the view fully in
     * view once the scroll has stopped (when no sheet is displayed yet, at the next draw).
     */
    private void adjustScrollPosition() {
        mAdjustScrollPositionAgain = false;
        // Snapping applies only to paged modes at scale 1; continuous scroll or a zoomed sheet
        // keeps the free position.
        if (getAnimationType() == PageView.AnimationType.SCROLL || getScale() != 1.0f) {
            return;
        }
        RenderedSheet[] sheets = getDisplayedSheets(false);
        RectF viewport = mComicScroller.computeCurrentSheetViewport();
        if (sheets == null || viewport == null) {
            // With nothing displayed yet, the flag makes drawSheets call this method again at the
            // end of the next draw.
            mAdjustScrollPositionAgain = true;
            return;
        }
        // Falls back to the first displayed sheet when none contains the viewport centre, for
        // example when the centre lies in a gap between sheets.
        RenderedSheet target = sheets[0];
        for (RenderedSheet sheet : sheets) {
            SheetImage image = sheet.sheetImage;
            Rect bounds = new Rect(image.getHorizontalScrollOffset(), image.getVerticalScrollOffset(),
                    image.getHorizontalScrollOffset() + image.getSize().getWidth(),
                    image.getVerticalScrollOffset() + image.getSize().getHeight());
            // The centre is taken in content coordinates, the same space as the sheet scroll
            // offsets.
            if (bounds.contains((int) viewport.centerX(), (int) viewport.centerY())) {
                target = sheet;
                break;
            }
        }
        SheetImage image = target.sheetImage;
        Size2D size = image.getSize();
        // Only the extent along the scroll axis is checked; a sheet longer than the view along
        // that axis is never snapped, since aligning its start would hide its end.
        boolean fits = mScrollDirection == PageView.ScrollDirection.VERTICAL
                ? size.getHeight() <= mViewSize.height() : size.getWidth() <= mViewSize.width();
        boolean aligned = mScrollDirection == PageView.ScrollDirection.VERTICAL
                ? Math.abs(image.getVerticalScrollOffset() - viewport.top) < 1.0f
                : Math.abs(image.getHorizontalScrollOffset() - viewport.left) < 1.0f;
        // Example: horizontal, view width 1080, sheet at offset 2160 with width 1080, viewport
        // left 2000; the sheet fits and is 160 px off, so the scroller animates to 2160.
        if (fits && !aligned) {
            mComicScroller.setScroll(image.getHorizontalScrollOffset(), image.getVerticalScrollOffset(), true, true);
        }
    }

    /**
     * Works out, for every page whose area is visible, the visible part as percentages of that
     * page and sends it to the analytics listener as a zoom or scroll event; clickZoom narrows it
     * to one sheet and reports whole pages.
     */
    private void calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType type, boolean clickZoom){
        if(mPageAnalyticsListener == null || type == null){
            return;
        }

        RectF currentSheetViewport = mComicScroller.computeCurrentSheetViewport();
        Rect[] bounds = getCurrentPageBounds();
        if(currentSheetViewport == null || bounds == null){
            return;
        }

        // The current sheet's page bounds serve here only as a guard; the areas below use each
        // displayed sheet's own bounds.
        RectF[] pageBounds = roundRect(bounds);

        RenderedSheet[] sheets = mComicRenderedSheets.getRenderingSheets();
        if(sheets == null || pageBounds == null){
            return;
        }

        ArrayList<RenderedSheet> displayedSheets;
        // For a zoom triggered by click, only the sheet holding the current page is measured.
        if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && clickZoom){
            // 現在のシートのみを対象とする
            RenderedSheet mostFrontSheet = getCurrentRenderedSheet();
            if(mostFrontSheet != null){
                displayedSheets = new ArrayList<RenderedSheet>();
                displayedSheets.add(mostFrontSheet);
            }else{
                return;
            }
        }else{
            displayedSheets = getDisplayedSheets(currentSheetViewport, sheets);

            // In the other click case, more than one visible sheet makes the position ambiguous,
            // so nothing is reported and the last area is left unchanged.
            if(clickZoom && displayedSheets.size() > 1){
                displayedSheets = null;
            }
        }
        if(displayedSheets == null){
            return;
        }

        ArrayList<PageView.PageAnalyticsListener.PageAnalyticsArea> areaList = new ArrayList<>();
        for(RenderedSheet sheet : displayedSheets){
            int y = sheet.sheetImage.getVerticalScrollOffset();
            int x = sheet.sheetImage.getHorizontalScrollOffset();

            // Sheet rectangle in content coordinates, clipped to the viewport and then shifted so
            // the sheet's top-left becomes the origin.
            RectF displayedRect = new RectF(x, y, x + sheet.sheetImage.getSize().getWidth(), y + sheet.sheetImage.getSize().getHeight());
            displayedRect.intersect(currentSheetViewport);
            displayedRect.offset(-x, -y);

            Rect[] sheetPageBounds = sheet.sheetImage.getPageBounds();
            RectF[] sheetPageRects = roundRect(sheetPageBounds);

            // Page index i runs from 0 over the sheet's page range, so the sheet's page-bounds
            // array must hold at least maxPageNo - minPageNo + 1 entries.
            for(int i = 0; sheet.minPageNo + i <= sheet.maxPageNo; ++i){
                RectF pageDisplayedRect = new RectF(displayedRect);
                if(RectF.intersects(displayedRect, sheetPageRects[i])) {
                    pageDisplayedRect.intersect(sheetPageRects[i]);

                    // Moves the clipped rectangle into page-local coordinates, so a right-hand
                    // page starting at x 1000 maps a visible 1200 to 200.
                    if(sheetPageRects[i].left > 0){
                        pageDisplayedRect.offset(-sheetPageRects[i].left, 0);
                    }
                    if(sheetPageRects[i].top > 0){
                        pageDisplayedRect.offset(0, -sheetPageRects[i].top);
                    }

                    PageView.PageAnalyticsListener.PageAnalyticsArea area;
                    if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && clickZoom){
                        // A click zoom reports the whole page, 0 to 100 on both axes, regardless
                        // of what part is visible.
                        area = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(sheet.minPageNo + i), new RectF(0, 0, 100, 100));
                    }else{
                        // Example: page 1000 wide, visible from 250 to 750 in page coordinates,
                        // gives left 25 and right 75; top and bottom are scaled by the page height
                        // the same way.
                        float left = (Math.abs(pageDisplayedRect.left)    / sheetPageBounds[i].width() ) * 100;
                        float top  = (Math.abs(pageDisplayedRect.top)     / sheetPageBounds[i].height()) * 100;
                        float right  = (Math.abs(pageDisplayedRect.right)  / sheetPageBounds[i].width() ) * 100;
                        float bottom = (Math.abs(pageDisplayedRect.bottom) / sheetPageBounds[i].height()) * 100;

                        area = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(sheet.minPageNo + i), new RectF(left, top, right, bottom));
                    }
                    areaList.add(area);
                }
            }
        }

        PageView.PageAnalyticsListener.PageAnalyticsArea[] currentAreas = areaList.toArray(new PageView.PageAnalyticsListener.PageAnalyticsArea[areaList.size()]);

        if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM){
            mPageAnalyticsListener.onPageZoomed(currentAreas);
        }else if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL){
            // Scroll events are sent only when the page numbers or areas differ from the previous
            // report.
            if(!isSameArea(currentAreas, mLastDisplayedArea)){
                // 隣接ページへ移動した場合はスクロールを通知しない
                if(!mIsPageMovedToNeighbor){
                    mPageAnalyticsListener.onPageScrolled(currentAreas);
                }
            }
        }

        // Stored for every reporting type, so a zoom report also becomes the baseline for the next
        // scroll comparison.
        mLastDisplayedArea = currentAreas;
    }

    /**
     * Turns an internal page number into a 1-based position from the first page; example: min page
     * 10, page 12 gives 3. Without a fixed page count, and for an Integer.MIN_VALUE input, the
     * result is Integer.MIN_VALUE.
     */
    private int calculatePageNoForAnalytics(int pageNo){
        PageNoManager pageNoManager = getPageNoManager();
        if(!pageNoManager.pageCountIsFixed()){
            return Integer.MIN_VALUE;
        }
        if(pageNo != Integer.MIN_VALUE){
            pageNo = pageNo - pageNoManager.getMinPageNo() + 1;
        }
        return pageNo;
    }

    /**
     * Reports the previous and new page together with the time spent on the previous one, then
     * makes the new page the baseline for the next call.
     */
    private void callAnalyticsListenerOnPageChanged(){
        if(mPageAnalyticsListener != null){
            int readingTimeMs = -1;
            long nowTime = System.currentTimeMillis();
            if(mPageOpenedTimeAt > 0){
                // Example: opened at 1000 ms and changed at 4500 ms gives a reading time of 3500
                // ms.
                readingTimeMs = (int)(nowTime - mPageOpenedTimeAt);
            }
            mPageOpenedTimeAt = nowTime;

            int lastPageNo = mLastPageNo;
            int currentPageNo = calculatePageNoForAnalytics(getCurrentPageNo());
            mPageAnalyticsListener.onPageChanged(lastPageNo, currentPageNo, readingTimeMs);
            mLastPageNo = currentPageNo;
        }
    }

    private void callOnPageChangedListener(int pageNo) {
        if(mOnPageChangedListener != null){
            // isLastPage and isFirstPage are asked at notification time, so the flags reflect the
            // operator's knowledge of neighbour sheets at that moment.
            mOnPageChangedListener.onPageChanged(pageNo, isLastPage(), isFirstPage());
        }
    }

    private void callOnPageDrawFinished(){
        if(mDrawListener != null){
            mDrawListener.onPageDrawFinished();
        }
    }

    /**
     * Works only when a draw listener is set: marks the view dirty, posts a runnable that clears
     * the flag and requests a redraw on the main looper, and notifies the listener of the miss
     * right away.
     */
    private void callOnPageDrawMiss(){
        if(mDrawListener != null){
            mViewIsDirty = true;
            mHandler.post(new Runnable(){
                @Override
                public void run(){
                    mViewIsDirty = false;
                    invalidate();
                }
            });
            mDrawListener.onPageDrawMiss();
        }
    }

    private void callPageChangeFailureListener(LogicalDirection direction){
        if(mPageChangeFailureListener != null){
            mPageChangeFailureListener.onPageChangeFailure(direction);
        }
    }

    /**
     * @param thread キャンセルするスレッド（nullの場合は何もしない）
     */
    private static void cancelThread(CancellableThread thread){
        if (thread != null) {
            thread.cancel();
        }
    }

    /**
     * Fill paint for inter-sheet gaps, transparent by default so a gap shows the background
     * colour.
     */
    private static Paint createInterpageSpacePaint(){
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Stroke paint for the scaling frame, 6 dp wide; at density 3.0 the stroke is 18 px.
     */
    private static Paint createScalingFramePaint(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth( Math.round( 6 * scale ) );
        return paint;
    }

    /**
     * シート描画用のPaintを生成します。高速描画でない場合はビットマップのフィルタリングを有効にします。
     */
    private Paint createSheetPaint(){
        Paint returnValue = new Paint();
        // shouldDrawQuickly returns false in this class, so sheets drawn with this paint are
        // filtered when scaled.
        if(!shouldDrawQuickly()){
            returnValue.setFilterBitmap(true);
        }
        return returnValue;
    }

    private void dismissProgressDialog(){
        if( mProgressDialogManager != null)
            mProgressDialogManager.dismissProgressDialog();
    }

    /**
     * Leaves the dialog up while the operator is still rendering; onNewRenderedSheet calls this
     * after each sheet, so the dialog closes once rendering is done.
     */
    private void dismissProgressDialogIfLoaded(){
        if( mProgressDialogManager != null && !isLoading()){
            mProgressDialogManager.dismissProgressDialog();
            Log.t("PAGE_LOADED: pagenum="+mCurrentPageNo);
        }
    }


    /**
     * A synthetic ACTION_CANCEL sent through dispatchTouchEvent makes the gesture detectors drop
     * the gesture in progress before selection starts; the event is recycled after dispatch.
     */
    private void dispatchCancelEvent(){
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    /**
     * Detaches a replaced drawable so its invalidations no longer reach this view and its
     * scheduled frames are dropped.
     */
    private void dispose(Drawable shouldDispose){
        if(shouldDispose != null){
            shouldDispose.setCallback(null);
            unscheduleDrawable(shouldDispose);
        }
    }

    /**
     * Chooses the gap drawing for the scroll axis; any direction other than VERTICAL is drawn as
     * horizontal.
     */
    private void drawBackwardInterSheetSpace(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        switch(mScrollDirection){
            case HORIZONTAL:
            default:
                drawBackwardInterSheetSpaceHorizontal(canvas, viewOrigin, position, sheet);
                break;
            case VERTICAL:
                drawBackwardInterSheetSpaceVertical(canvas, viewOrigin, position, sheet);
                break;
        }
    }

    /**
     * Draws a gap rectangle mInterpageSpace wide beside the sheet, on its left for right-to-left
     * progression and after its right edge otherwise, spanning the sheet's height.
     */
    private void drawBackwardInterSheetSpaceHorizontal(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        float y0 = viewOrigin.x + position.x;
        SheetImage sheetImage = sheet.sheetImage;
        float y1 = viewOrigin.y - sheetImage.getVerticalScrollOffset();
        float canvasViewWidth = position.x;
        Size2D sheetSize = sheetImage.getSize();
        float scalingRate = mComicScaleGestureListener.getScale();

        int scrollFix = 0;

        if(mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT){
            int viewWidth = sheetSize.getWidth();

            if(mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL)){
                viewWidth = mContentOperator.getViewSize().getWidth();
            }

            // Right-to-left shift for zoom: with view width 1080 and scale 2 the value is (1080 -
            // 540) * -1 = -540, moving the rectangle left by the width hidden by the zoom.
            scrollFix = (int)((float)viewWidth - ((float)viewWidth/scalingRate)) * -1;
        }

        RectF sheetRect;
        if(mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT){
            float x0 = y0 - sheetImage.getHorizontalScrollOffset() + scrollFix;
            int viewWidth = canvas.getWidth();
            // Places the gap at the left edge of a right-to-left sheet, also removing the part of
            // the sheet wider than the canvas.
            float x1 = -canvasViewWidth - (sheetSize.getWidth() - viewWidth) + x0;
            sheetRect = new RectF(x1 - mInterpageSpace, -y1, x1, sheetSize.getHeight() - y1);
        }else{
            float x0 = position.x - (y0 - sheet.sheetImage.getHorizontalScrollOffset()) + sheetSize.getWidth();
            sheetRect = new RectF(x0, -y1, x0 + mInterpageSpace, sheetSize.getHeight() - y1);
        }

        canvas.drawRect(sheetRect, mInterpageSpacePaint);
    }

    /**
     * Vertical gap: a band mInterpageSpace high directly below the sheet, as wide as the sheet.
     */
    private void drawBackwardInterSheetSpaceVertical(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        float y0 = viewOrigin.y + position.y;
        SheetImage sheetImage = sheet.sheetImage;
        float y1 = viewOrigin.x - sheetImage.getHorizontalScrollOffset();
        float canvasViewHeight = position.y;
        Size2D sheetSize = sheet.sheetImage.getSize();
        float x0 = canvasViewHeight + (y0 - sheetImage.getVerticalScrollOffset()) + sheetSize.getHeight();
        RectF sheetRect = new RectF(-y1, x0, sheetSize.getWidth() - y1, x0 + mInterpageSpace);
        canvas.drawRect(sheetRect, mInterpageSpacePaint);
    }

    private void drawCanvasBackground(Canvas canvas){
        if(canvas != null){
            // Fills the whole canvas before anything else, so gaps and areas outside sheets show
            // mDefaultColor.
            canvas.drawColor(mDefaultColor);
        }
    }

    /**
     * Any direction other than VERTICAL is drawn as horizontal; the returned point is only checked
     * for null by drawSheets.
     */
    private PointF drawSheet(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet, float scale) {
        switch(mScrollDirection) {
            case HORIZONTAL:
                return drawSheetHorizontal(canvas, viewOrigin, position, sheet, scale);
            case VERTICAL:
                return drawSheetVertical(canvas, viewOrigin, position, sheet, scale);
            default:
                return drawSheetHorizontal(canvas, viewOrigin, position, sheet, scale);
        }
    }
	// View の実際のサイズ
	private Rect mViewSize = new Rect(0, 0, 0, 0);
	// 描画時にスクロール位置を再調整するかどうか
	private boolean mAdjustScrollPositionAgain = false;

	/**
	 * When set, a sheet whose first page carries an advertisement is shown through the
	 * advertisement's view or the manager's own onDraw instead of the sheet bitmap.
	 */
	AdvertisementManager mAdvertisementManager;

	/**
	 * 左右にスクロールさせたときにだけ必要な処理
	 */
	private PointF drawSheetHorizontal(Canvas canvas, PointF viewPoint, PointF relPoint, RenderedSheet sheet, float scale) {
		// Horizontal draw position in content space: the view origin plus the sheet's offset
		// relative to it, while the vertical origin subtracts the sheet's vertical offset.
		float sheetDrawPointX = viewPoint.x + relPoint.x;
		float sheetDrawPointY = viewPoint.y - sheet.sheetImage.getVerticalScrollOffset();
		Size2D sheetSize = sheet.sheetImage.getSize();
		int canvasWidth = 0;

		// 右から左の場合、拡大率に応じて画面からはみ出す幅を算出する
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			if (mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL)) {
				canvasWidth = mContentOperator.getViewSize().getWidth();
			} else {
				canvasWidth = sheetSize.getWidth();
			}
			// Same zoom shift as for the gaps; example: view width 1080, scale 1.5, gives (1080 -
			// 720) * -1 = -360.
			canvasWidth = (int)(canvasWidth - (float)canvasWidth / scale) * -1;
		}

		Paint paint = null;
		{
			paint = new Paint();
			paint.setFilterBitmap(true);
		}

		PointF result;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			// For right-to-left sheets the horizontal offset is removed and the zoom shift added,
			// so the sheet is laid out from the right.
			sheetDrawPointX = sheetDrawPointX - sheet.sheetImage.getHorizontalScrollOffset() + canvasWidth;

			// Amount by which the sheet is wider than the canvas; it is subtracted so the right
			// edge of a wide right-to-left sheet lines up with the view.
			int goneSize = sheetSize.getWidth() - canvas.getWidth();	// はみ出し量
			AdvertisementManager.Advertisement adNote = null;
			if(null != mAdvertisementManager) {
				// シートの先頭ページに貼られた広告を取得する
				adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
			}
			// Advertisements are looked up by the sheet's first page, so a sheet spanning several
			// pages shares one.
			if(adNote != null) {
				if (adNote.mView != null) {
					// Pivot at the origin makes the view scale from its top-left like the canvas;
					// translations are multiplied by scale because view properties are in screen
					// pixels while these positions are in unscaled canvas units.
					adNote.mView.setPivotX(0);
					adNote.mView.setPivotY(0);
					adNote.mView.setScaleX(scale);
					adNote.mView.setScaleY(scale);
					// Example: relPoint.x 0, goneSize 200, draw point 500 and scale 2 give a
					// translation of (0 - 200 + 500) * 2 = 600 px.
					adNote.mView.setTranslationX((-relPoint.x - goneSize + sheetDrawPointX) * scale);
					adNote.mView.setTranslationY(-sheetDrawPointY * scale);
				}
				// オンスクリーン広告の場合はCanvasへの描画は不要
				mAdvertisementManager.onDraw(adNote);
			} else {
				sheet.sheetImage.draw(canvas, (-relPoint.x - goneSize + sheetDrawPointX), -sheetDrawPointY, paint);
			}
			result = new PointF(sheetSize.getWidth() - sheetDrawPointX, 0);
		} else {
			sheetDrawPointX = sheetDrawPointX - sheet.sheetImage.getHorizontalScrollOffset();
			AdvertisementManager.Advertisement adNote = null;
			if(null != mAdvertisementManager) {
				// シートの先頭ページに貼られた広告を取得する
				adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
			}
			if(adNote != null) {
				if (adNote.mView != null) {
					adNote.mView.setPivotX(0);
					adNote.mView.setPivotY(0);
					adNote.mView.setScaleX(scale);
					adNote.mView.setScaleY(scale);
					adNote.mView.setTranslationX((relPoint.x - sheetDrawPointX) * scale);
					adNote.mView.setTranslationY(-sheetDrawPointY * scale);
				}
				// オンスクリーン広告の場合はCanvasへの描画は不要
				mAdvertisementManager.onDraw(adNote);
			} else {
				sheet.sheetImage.draw(canvas, relPoint.x - sheetDrawPointX, -sheetDrawPointY, paint);
			}
			result = new PointF(sheetSize.getWidth() - sheetDrawPointX, -sheetDrawPointY);
		}
		return result;
	}


	/**
	 * 上下にスクロールさせたときにだけ必要な処理
	 */
	private PointF drawSheetVertical(Canvas canvas, PointF viewPoint, PointF relPoint, RenderedSheet sheet, float scale) {
		// Vertical counterpart: x comes only from the sheet's horizontal offset, and y is the view
		// origin plus the relative offset minus the sheet's vertical offset.
		float sheetDrawPointX = viewPoint.x - sheet.sheetImage.getHorizontalScrollOffset();
		float sheetDrawPointY = viewPoint.y + relPoint.y;
		Size2D sheetSize = sheet.sheetImage.getSize();
		Paint paint = null;
		paint = new Paint();
		paint.setFilterBitmap(true);
		sheetDrawPointY = sheetDrawPointY - sheet.sheetImage.getVerticalScrollOffset();

		AdvertisementManager.Advertisement adNote = null;
		if(null != mAdvertisementManager) {
			adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
		}
		if(adNote != null) {
			if (adNote.mView != null) {
				adNote.mView.setPivotX(0);
				adNote.mView.setPivotY(0);
				adNote.mView.setScaleX(scale);
				adNote.mView.setScaleY(scale);
				// Same pivot and scaling rule as the horizontal case, with the scroll axis
				// swapped.
				adNote.mView.setTranslationY((relPoint.y - sheetDrawPointY) * scale);
				adNote.mView.setTranslationX(-sheetDrawPointX * scale);
			}
			// オンスクリーン広告の場合はCanvasへの描画は不要
			mAdvertisementManager.onDraw(adNote);
		} else {
			sheet.sheetImage.draw(canvas, -sheetDrawPointX, relPoint.y-sheetDrawPointY , paint);
		}
		PointF result = new PointF(0, sheetSize.getHeight() - sheetDrawPointY);
		return result;
	}
	/**
	 * 表示範囲内のシートを描画し、スクロール範囲を ComicScroller に通知する
	 */
	private void drawSheets(Canvas canvas, RenderedSheet[] drawingSheets, float vScrollOffsetX, float vScrollOffsetY, float scale) {
		// viewPoint holds the content offset at the top-left of the view; relPoint is recomputed
		// per sheet as the sheet's offset relative to it.
		PointF relPoint = new PointF(0.0f, 0.0f);
		PointF viewPoint = new PointF(vScrollOffsetX, vScrollOffsetY);
		float currentPositionX;
		float currentPositionY;

		// 描画中央現在位置を算出
		if (mScrollDirection == PageView.ScrollDirection.VERTICAL) {
			currentPositionX = vScrollOffsetX;
			currentPositionY = vScrollOffsetY + canvas.getHeight() / scale / 2.0f;
		} else {
			currentPositionX = vScrollOffsetX + canvas.getWidth() / scale / 2.0f;
			currentPositionY = vScrollOffsetY;
		}

		// Sentinels for the fling range; it is sent to the scroller only if every bound was
		// updated by at least one sheet.
		int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;

		boolean needZoom = false;
		//		set scrolling parameter
		int len = drawingSheets.length;
		for (int i = 0; i < len; i++) {
			RenderedSheet drawingSheet = drawingSheets[i];
			if (drawingSheet == null) {
				continue;
			}
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			float scrollOffsetX = drawingSheet.sheetImage.getHorizontalScrollOffset() - vScrollOffsetX;
			float scrollOffsetY = drawingSheet.sheetImage.getVerticalScrollOffset() - vScrollOffsetY;
			// Stops at the first sheet that starts at or beyond the canvas width or height from
			// the current offset, so later sheets are neither drawn nor counted in the range.
			if (scrollOffsetX >= canvas.getWidth() || scrollOffsetY >= canvas.getHeight()) {
				break;
			}
			relPoint = new PointF(scrollOffsetX, scrollOffsetY);

			int posX = drawingSheet.sheetImage.getHorizontalScrollOffset();
			int posY = drawingSheet.sheetImage.getVerticalScrollOffset();
			int width = drawingSheet.sheetImage.getSize().getWidth();
			int height = drawingSheet.sheetImage.getSize().getHeight();
			// Once any sheet is larger than the view, needZoom stays true for the rest of the loop
			// and widens the range to sheet ends.
			if ((width > mViewSize.width()) || (height > mViewSize.height())) {
				needZoom = true;
			}
			boolean displayed = (posX <= currentPositionX) && (currentPositionX <= posX + width) &&
					(posY <= currentPositionY) && (currentPositionY <= posY + height);

			// In continuous scroll or at scale 1 every visible sheet counts toward the range; when
			// zoomed in paged mode only the sheet under the view centre does, so a fling cannot
			// leave the zoomed sheet.
			if (getAnimationType() == PageView.AnimationType.SCROLL || scale == 1 || displayed) {
				if (left > posX) {
					left = posX;
				}
				if (top > posY) {
					top = posY;
				}
				// When zoomed or oversized the range reaches each sheet's far edge; otherwise it
				// stops at sheet starts. Example at scale 1: sheets at x 0 and 1080 give range 0
				// to 1080.
				if (scale > 1 || needZoom) {
					if (right < posX + width) {
						right = posX + width;
					}
					if (bottom < posY + height) {
						bottom = posY + height;
					}
				} else {
					if (right < posX) {
						right = posX;
					}
					if (bottom < posY) {
						bottom = posY;
					}
				}
			}

			// The gap is drawn first so the sheet paints over any overlap.
			this.drawBackwardInterSheetSpace(canvas, viewPoint, relPoint, drawingSheet);
			PointF nextViewPoint = this.drawSheet(canvas, viewPoint, relPoint, drawingSheet, scale);
			if (nextViewPoint == null) {
				break;
			}
		}
		// スクロール範囲を通知
		if (left != Integer.MAX_VALUE && top != Integer.MAX_VALUE && right != Integer.MIN_VALUE && bottom != Integer.MIN_VALUE) {
			mComicScroller.setScrollFlingRange(left, top, right, bottom, needZoom);
		}
		// Retries the snap that adjustScrollPosition deferred when no sheet was displayed.
		if(mAdjustScrollPositionAgain){
			adjustScrollPosition();
		}
	}

	/**
	 * 当該ページ内すべてのリンク囲み線の座標を取得する。
	 */
	private void getAllLinkEnclosingPath() {
		// Requests every link outline of the current page; the result comes back through mHandler
		// as message 5 and is added to the link highlight manager.
		Log.d("PageViewComic::getAllLinkEnclosingPath()");
		TaskBroker broker = new TaskBroker<>(null);
		broker.addDoneMessage(mHandler.obtainMessage(5, broker));
		mContentOperator.requestAllLinkHighlightPath(broker);
	}

	/**
	 * 現在のtouchedPointを元にハイライトする矩形を作成する。
	 *
	 * @param overLappedRect
	 * ハイライト候補の矩形
	 * @param touchedPointOnRtLView
	 * 現在のtouchedPoint
	 * @param doubleTapPaddingRect
	 * 右から左の横スクロール時、位置の調整にその横幅を使う矩形
	 * @return　ハイライトする矩形
	 */
	private Rect getCurrentHighlightBound(RectF overLappedRect, Point touchedPointOnRtLView, Rect doubleTapPaddingRect) {
		// Example for left-to-right: a touch point at x 500 with scroll offset 300 shifts the
		// rounded box 200 px right; y is shifted by the vertical scroll offset the same way.
		Rect scaledRect = new Rect();
		overLappedRect.round(scaledRect);

		RectF sheetBound = mComicScroller.computeCurrentSheetViewport();
		float left = touchedPointOnRtLView.x - mComicScroller.getScrollOffsetX();


		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			if (!mScrollDirection.equals(PageView.ScrollDirection.VERTICAL)) {
					// For right-to-left horizontal layout, the left edge is mirrored using the
					// view width, the sheet width passed in and the viewport width beyond the
					// view.
					left = (left - (mViewSize.width() - doubleTapPaddingRect.width()) - (int) (sheetBound.width() - mViewSize.width())) * -1;
			}
		}
		float top = touchedPointOnRtLView.y - mComicScroller.getScrollOffsetY();

		scaledRect.offset(Math.round(left), Math.round(top));

		return scaledRect;
	}

	/**
	 * Returns the first non-null rendered sheet whose page range includes the operator's current
	 * page, or null when the registry is empty or no sheet holds that page.
	 */
	private RenderedSheet getCurrentRenderedSheet() {
		RenderedSheet rSheets[] = mComicRenderedSheets.getRenderingSheets();
		if (rSheets == null) {
			return null;
		}
		int pageNo = mContentOperator.getCurrentPageNo();
		int len = rSheets.length;
		for (int i = 0; i < len; i++) {
			RenderedSheet rSheet = rSheets[i];
			if (rSheet == null || rSheet.sheetImage == null) {
				continue;
			}
			if (rSheet.minPageNo <= pageNo && pageNo <= rSheet.maxPageNo) {
				return rSheet;
			}
		}
		return null;
	}

	/**
	 * 引数のViewCoordinates 上のビットマップ上の座標を返す。
	 *
	 * @param currentPoint
	 * スクロールで隠れた領域も含んだ座標系上の点
	 * @return シート上の座標。シートの範囲外の場合は null
	 */
	private PointF getCurrentSheetPoint(PageProgressionDirection direction, SheetImage sheetImage, PointF currentPoint) {
		int 	x = (int)currentPoint.x;
		int 	y = (int)currentPoint.y;
		RectF  sizeRect = sheetImage.getSize().toRectF();
		//当該画像上のタッチポイントを含むか判定
		if(sheetImage.getHorizontalScrollOffset() <= x && sheetImage.getHorizontalScrollOffset()+sizeRect.width() >= x
				&& sheetImage.getVerticalScrollOffset() <= y && sheetImage.getVerticalScrollOffset()+sizeRect.height() >= y){
			PointF result = new PointF(x-sheetImage.getHorizontalScrollOffset(),
									 currentPoint.y - sheetImage.getVerticalScrollOffset());
			if( direction == PageProgressionDirection.RIGHT_TO_LEFT
					&& mScrollDirection == PageView.ScrollDirection.HORIZONTAL ){
				// Mirrors x for right-to-left horizontal sheets; example: sheet width 1000, local
				// x 200 becomes 800.
				result.x = sheetImage.getSize().getWidth() - result.x;
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Collects sheets whose rectangle overlaps the given screen rectangle in content coordinates;
	 * null entries are skipped, and the result is empty rather than null when nothing overlaps.
	 */
	private ArrayList<RenderedSheet> getDisplayedSheets(RectF screen, RenderedSheet[] drawingSheets) {
		ArrayList<RenderedSheet> displayedSheets = new ArrayList<RenderedSheet>();
		RenderedSheet drawingSheet;

		for (int i = 0, len = drawingSheets.length; i < len; i++) {
			drawingSheet = drawingSheets[i];
			if (drawingSheet == null) {
				continue;
			}
			float top = (float) (drawingSheet.sheetImage.getVerticalScrollOffset());
			float left = (float) (drawingSheet.sheetImage.getHorizontalScrollOffset());
			// Right and bottom end one pixel inside the sheet, so a sheet ending at 1079 does not
			// count as shown on a screen starting at 1080.
			float right = (float) (drawingSheet.sheetImage.getHorizontalScrollOffset() + drawingSheet.sheetImage.getSize().getWidth() - 1);
			float bottom = (float) (drawingSheet.sheetImage.getVerticalScrollOffset() + drawingSheet.sheetImage.getSize().getHeight() - 1);
			RectF displayedRect = new RectF(left, top, right, bottom);
			// intersect changes only displayedRect, which is used just for the log, so the
			// caller's screen rectangle is left intact.
			if (displayedRect.intersect(screen)) {
				Log.d("PageViewComic::getDisplayedSheets displayedRect(" + displayedRect.left + "," + displayedRect.top + " - "
						+ displayedRect.right + "," + displayedRect.bottom + ")");
				displayedSheets.add(drawingSheet);
			}
		}

		return displayedSheets;
	}

    // 次に自動付加するスクロール側
    private LogicalDirection mNextInitialScrollSide = PageViewComic.DEFAULT_INITIAL_SCROLL_SIDE;

    // テキスト選択時にハンドルのhitTestメソッドへ渡すパラメータ
    private SelectionHandleParameters mStartSelectionParameters;
    /**
     * Handle hit-test parameters, filled by onSelectionPositionChanged and cleared by
     * endSelection.
     */
    private SelectionHandleParameters mEndSelectionParameters;
    // 開始文字の位置
    private RectF mStartSelectionPosition;
    // 終了文字の位置
    private RectF mEndSelectionPosition;
    /**
     * Handles tested against touches in handleSelectionTouchEvent; the constructor installs
     * default ones.
     */
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    // リンクハイライトを実行するManager
    LinkHighlightManager mLinkHighlightManager = null;

    /**
     * Sheets overlapping the current viewport; with includePreLoadSide the viewport grows by
     * mInterpageSpace on every side. An empty result becomes null, so callers treat null as
     * "nothing visible".
     */
    private RenderedSheet[] getDisplayedSheets(boolean includePreLoadSide) {
        // 現在表示されているシートを取得する
        RenderedSheet[] sheets = mComicRenderedSheets.getRenderingSheets();
        if (null == sheets) {
            return null;
        }

        RectF currentViewport = mComicScroller.computeCurrentSheetViewport();
        if (null == currentViewport) {
            return null;
        }

        // ページ間の余白分だけビューポートを広げる
        if (includePreLoadSide) {
            currentViewport = new RectF(
                    currentViewport.left - mInterpageSpace,
                    currentViewport.top - mInterpageSpace,
                    currentViewport.right + mInterpageSpace,
                    currentViewport.bottom + mInterpageSpace);
        }

        ArrayList<RenderedSheet> listSheet = getDisplayedSheets(currentViewport, sheets);
        if(listSheet == null || listSheet.size() ==0){
            return null;
        }
        RenderedSheet[] sheetlist = listSheet.toArray(new RenderedSheet[0]);
        return sheetlist;
    }

    /**
     * 全EGLConfigのうち、最大のPBuffer幅を返します。ディスプレイを取得できない場合は0を返します。
     */
    private int getOpenGLMaximumTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            return 0;
        }
        // The display must be initialized before configurations can be counted and read.
        egl.eglInitialize(display, new int[2]);
        int[] numConfigs = new int[1];
        // First call only counts the configurations; the second fills an array of that size.
        egl.eglGetConfigs(display, null, 0, numConfigs);
        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs);
        int[] value = new int[1];
        int maxSize = 0;
        for (int i = 0; i < numConfigs[0]; i++) {
            // 12332 = EGL_MAX_PBUFFER_WIDTH
            egl.eglGetConfigAttrib(display, configs[i], 12332, value);
            maxSize = Math.max(maxSize, value[0]);
        }
        // The display is released again, since the value is all this view needs from EGL.
        egl.eglTerminate(display);
        return maxSize;
    }

    /**
     * タッチ位置を含むシートのスクロールオフセットを返します。該当するシートがない場合はnullを返します。
     */
    private Point getTouchedSheetOffsetPoint(PointF point) {
        // Returns the scroll offset of the first rendered sheet containing the point, as used by
        // mHandler to position the link highlight box.
        if (mComicRenderedSheets == null) {
            return null;
        }
        RenderedSheet[] renderingSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderingSheets == null) {
            return null;
        }
        for (RenderedSheet sheet : renderingSheets) {
            if (sheet == null) {
                continue;
            }
            SheetImage sheetImage = sheet.sheetImage;
            if (sheetImage == null) {
                continue;
            }
            PointF currentSheetPoint = getCurrentSheetPoint(mPageProgressionDirection, sheetImage, point);
            if (currentSheetPoint != null) {
                return new Point(sheetImage.getHorizontalScrollOffset(), sheetImage.getVerticalScrollOffset());
            }
        }
        return null;
    }

    /**
     * Touch-driven page turn: picks the target page from the visible sheets and animates the
     * scroller to the rendered sheet holding it; returns false at the book's ends, with nothing
     * visible when going forward, or when that page is not among the rendered sheets.
     */
    private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
        RenderedSheet[] renderingSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderingSheets == null) {
            return false;
        }
        RenderedSheet currentRenderedSheet = getCurrentRenderedSheet();
        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        if (currentRenderedSheet == null) {
            return false;
        }
        // Any fling is stopped and the link highlight cleared before the new scroll starts, so
        // they do not fight the animation.
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }

        int targetPageNo;
        if (direction == LogicalDirection.FORWARD) {
            if (isLastPage()) {
                return false;
            }
            if (displayedSheets == null || displayedSheets.length == 0) {
                return false;
            }
            // Forward goes to the page after the last page of the first visible sheet; example:
            // first visible sheet covers pages 4 to 5, target is 6.
            targetPageNo = displayedSheets[0].maxPageNo + 1;
        } else {
            if (isFirstPage()) {
                return false;
            }
            if (displayedSheets == null || displayedSheets.length == 0) {
                // Backward with nothing visible steps before the current sheet's first page.
                targetPageNo = currentRenderedSheet.minPageNo - 1;
            } else {
                float scrollOffsetX = mComicScroller.getScrollOffsetX();
                float scrollOffsetY = mComicScroller.getScrollOffsetY();
                RenderedSheet firstSheet = displayedSheets[0];
                SheetImage sheetImage = firstSheet.sheetImage;
                boolean atSheetStart;
                if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                    // Within one pixel counts as being at the start; example: sheet at 2160 and
                    // scroll at 2160.6 gives true, so a sheet covering pages 4 to 5 sends the view
                    // to page 3.
                    atSheetStart = sheetImage != null
                            && Math.abs(sheetImage.getHorizontalScrollOffset() - scrollOffsetX) <= 1.0F;
                } else {
                    atSheetStart = sheetImage != null
                            && Math.abs(sheetImage.getVerticalScrollOffset() - scrollOffsetY) <= 1.0F;
                }
                // 先頭シートの始端にいれば前のページへ、そうでなければ先頭シートの先頭ページへ戻る
                targetPageNo = atSheetStart ? firstSheet.minPageNo - 1 : firstSheet.minPageNo;
            }
        }

        // 目的のページを含むシートへアニメーション付きでスクロールする
        for (RenderedSheet sheet : renderingSheets) {
            if (sheet == null || sheet.sheetImage == null) {
                continue;
            }
            // Only sheets already rendered are searched; there is no seek for a page outside them.
            if (targetPageNo >= sheet.minPageNo && targetPageNo <= sheet.maxPageNo) {
                int horizontalScrollOffset = sheet.sheetImage.getHorizontalScrollOffset();
                int verticalScrollOffset = sheet.sheetImage.getVerticalScrollOffset();
                mComicScroller.setScroll(horizontalScrollOffset, verticalScrollOffset, true, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Non-touch page turn: the operator switches to the neighbour sheet directly and the view
     * redraws, without an animated scroll.
     */
    private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }
        boolean switched = mContentOperator.switchToNeighborSheet(direction);
        if (!switched) {
            // A refused switch, for example at the end of the book, goes to the failure listener
            // and returns false.
            callPageChangeFailureListener(direction);
            return false;
        }
        // The next sheet starts from the side facing the one just left, so moving forward enters
        // the new sheet from its backward side.
        mNextInitialScrollSide = direction.reverse();
        Log.d("goNeighborPageWithoutAnimation()invalidate()");
        invalidate();
        return switched;
    }

    /**
     * Converts the event to unscaled sheet coordinates and hands a copy to the operator; the event
     * counts as consumed even when the point lies outside any sheet.
     */
    private boolean handleRelocatedMotionEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        // A copy is passed because the framework may recycle the original after dispatch; the
        // operator receives the copy.
        MotionEvent copiedEvent = MotionEvent.obtain(event);
        mContentOperator.handleRelocatedMotionEvent(new RelocatedMotionEvent(copiedEvent, point));
        return true;
    }

    /**
     * Tests both selection handles at the sheet-space touch point and passes a copy of the event
     * plus both hit results to the operator.
     */
    private boolean handleSelectionTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        if (mStartSelectionPosition != null) {
            // The latest character rectangle is written into the parameters before each hit test,
            // so handles are tested against the current selection ends.
            mStartSelectionParameters.mCharPos = mStartSelectionPosition;
        }
        boolean startHandleHit = mStartSelectionHandle != null
                && mStartSelectionPosition != null
                && mStartSelectionHandle.hitTest(point, mStartSelectionParameters);

        if (mEndSelectionPosition != null) {
            mEndSelectionParameters.mCharPos = mEndSelectionPosition;
        }
        boolean endHandleHit = mEndSelectionHandle != null
                && mEndSelectionPosition != null
                && mEndSelectionHandle.hitTest(point, mEndSelectionParameters);

        MotionEvent copiedEvent = MotionEvent.obtain(event);
        mContentOperator.handleSelectionTouchEvent(
                new SelectionMotionEvent(copiedEvent, point, startHandleHit, endHandleHit));
        return true;
    }

    /**
     * Cleared by finish and releaseInternalResources after the operator is stopped.
     */
    boolean mIsStartedContentOperator;
    private CallbackImpl mCallbackImpl;
    /**
     * Sheets drawn in the last frame; onDraw reuses them when no sheet is available and the view
     * size is unchanged, and lifecycle calls drop them.
     */
    private RenderedSheet[] mOldRenderedSheets = null;

    /**
     * Scroll animation duration for animated types; NONE and SLIDE_WITHOUT_ANIMATION always use 0.
     */
    private int mSlideAnimationDuration;

    //Viewのレイヤータイプ
    private int mLayerType;
    //OpenGLの最大テクスチャーサイズ
    private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
    //ページごとのテクスチャーサイズキャッシュ
    private HashMap<Integer, Integer> mTextureSizeCache = null;

    /**
     * True while scroll bars should stay visible; a delayed message resets it 300 ms after the
     * last change.
     */
    private boolean mScrollChangedRecently = false;

    /**
     * CURL until setAnimationType runs; getKeepScale, adjustScrollPosition and drawSheets treat
     * SCROLL differently.
     */
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;

    private boolean mCurrentSheetIsScalable;             //現在のビューのサイズ

    /**
     * Requested flick switching; onPaginationFinished passes it to the scroller only in portrait,
     * and onDraw uses it through isFlickSwitching.
     */
    private boolean mFlickSwitchingEnabled = false;

    /**
     * Plain holder for the video poster and loading view; the operator receives it as its
     * VideoSettingCallback in the constructor.
     */
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private View mVideoLoadingProgressView = null;
        private Bitmap mDefaultVideoPoster = null;
        
        @Override
        public void setDefaultVideoPoster(Bitmap poster) {
            mDefaultVideoPoster = poster;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultVideoPoster;
        }

        @Override
        public void setVideoLoadingProgressView(View progressView) {
            mVideoLoadingProgressView = progressView;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mVideoLoadingProgressView;
        }
    };

    /**
     * While the operator is rendering, a touch only brings up the progress dialog for the
     * neighbour page.
     */
    private void handleTouchEventWithCurlView(MotionEvent event) {
        if (mContentOperator.isRendering()) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
            return;
        }
    }

    /**
     * スクロールバー位置の初期設定
     *
     * @param appContext
     */
    private void initScrollbarConfig(final Context appContext) {
        // Focusable so the view can take key focus; both scroll bars are enabled even though the
        // scroll range methods report zero.
        setFocusable(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
    }

    /**
     * Flick切り替えができるかを判定する。
     * 具体的には、mFlickSwitchingEnabled == true、かつ、ページ送り方向が横でスクロール方向が横以外、
     * またはページ送り方向が縦でスクロール方向が横の場合にtrue。
     *
     * @return フリック切り替えができるならtrue。
     */
    private boolean isFlickSwitching() {
        if (mFlickSwitchingEnabled == false) {
            return false;
        }
        if (mPageProgressionDirection == null) {
            return false;
        }
        if (mPageProgressionDirection.isHorizontal()
                && getScrollDirection() != PageView.ScrollDirection.HORIZONTAL) {
            return true;
        }
        if (!mPageProgressionDirection.isHorizontal()
                && getScrollDirection() == PageView.ScrollDirection.HORIZONTAL) {
            return true;
        }
        return false;
    }

    public boolean currentPageIsScalable() {
        return mCurrentSheetIsScalable;
    }

    /**
     * 2つのエリア配列が同じか否かを調べます。
     * 　配列など内部構造が同じで、かつインスタンスが異なる場合を区別できるようにするためのメソッドです。
     *
     * @param list1 比較対照1
     * @param list2 比較対照2
     * @return 同じ場合はtrue、異なる場合はfalse
     */
    private boolean isSameArea(final PageView.PageAnalyticsListener.PageAnalyticsArea[] list1,
            final PageView.PageAnalyticsListener.PageAnalyticsArea[] list2) {
        // Areas must match entry by entry in the same order; equalArea compares the rectangles
        // while page numbers are compared directly.
        if (list1.length != list2.length) {
            return false;
        }
        for (int i = 0, n = list1.length; i < n; i++) {
            if (list1[i].pageNo != list2[i].pageNo
                    || list1[i].equalArea(list2[i]) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * シートがビューより大きいか判定
     *
     * @return シートがビューより大きい場合はtrue
     */
    private boolean isSheetLargerThanView() {
        // Compares the current sheet, not every displayed sheet; with no current sheet the answer
        // is false.
        RenderedSheet rs = getCurrentRenderedSheet();
        // シートがビューより1面でも大きい場合、trueを返す.
        if (rs == null
                || (rs.sheetImage.getSize().getWidth() <= mViewSize.width()
                && rs.sheetImage.getSize().getHeight() <= mViewSize.height())) {
            return false;
        }
        return true;
    }

    /**
     * ページ遷移時に呼ばれる
     *
     * @param pageNo
     */
    private void onPageChanged(int pageNo) {
        // The page-change listener is told first, then the analytics listener with the reading
        // time.
        callOnPageChangedListener(pageNo);
        callAnalyticsListenerOnPageChanged();
    }

    /**
     * PageView#prepareForRepagination
     * レイアウト変更時は進捗ダイアログに切り替える。
     * そして、バックグラウンドの描画スレッドを停止するリクエストを出す。
     */
    private void prepareForRepagination(boolean isLayoutJustChanged) {
        //縮小表示時はリセット
        setScale(1.0f);

        if (isLayoutJustChanged) {
            // BOOK_CREATION表示
            showProgressDialog(ProgressDialogManager.Situation.BOOK_CREATION);
            // A layout change marks the draw as missed so the draw listener learns the view will
            // be redrawn.
            callOnPageDrawMiss();
        }

        // もしまだ残っていればstopする前に要求した、もう存在しない更新系処理キャンセル.
        cancelThread(mContentOperator.getAnotherBackgroundThread());
    }

    /**
     * 挿絵情報をリクエストする
     *
     * @param broker
     */
    private void requestCaptionedPageReference(TaskBroker<PointF, Index> broker) {
        // A null broker is rejected here instead of being forwarded to the operator.
        if (broker == null) {
            throw new NullPointerException();
        }
        mContentOperator.requestCaptionedPermanentReference(broker);
    }

    /**
     * Rectの座標値をそのまま引き数として、RectFをつくる。
     *
     * @param rect
     * @return
     */
    private RectF[] roundRect(Rect rect[]) {
        RectF[] results = new RectF[rect.length];
        for (int i = 0; i < rect.length; i++) {
            results[i] = new RectF(rect[i].left, rect[i].top, rect[i].right, rect[i].bottom);
        }
        return results;
    }

    /**
     * setScrollChangedRecently()
     * スクロール最終更新から 300 ms 経過後に scrollbar は自動的に消える.
     *
     * @param value scrollbar の再出現させるモード
     */
    private void setScrollChangedRecently(boolean value) {
        // あらかじめキューされたスクロールバーフェード用メッセージを除去しておく.
        mHandler.removeMessages(3);
        // Pending resets are removed first so each call restarts the 300 ms window; only a change
        // from true to false redraws.
        if (value) {
            mHandler.sendEmptyMessageDelayed(3, 300);
        }

        final boolean oldValue = mScrollChangedRecently;
        mScrollChangedRecently = value;
        if (oldValue && !value) {
            Log.d("setScrollChangedRecently()invalidate()");
            invalidate();
        }
    }

    private void setVideoSettingListener(VideoSettingCallback mSettableVideoSettingCallback) {
        mContentOperator.setVideoSettingListener(mSettableVideoSettingCallback);
    }

    /**
     * プログレスダイアログを表示させる.
     * 本が未設定の場合は表示させない.
     *
     * @param situation
     */
    private void showProgressDialog(ProgressDialogManager.Situation situation) {
        if (mProgressDialogManager == null) {
            return;
        }
        if (getBook() == null) {
            return;
        }
        mProgressDialogManager.showProgressDialog(situation);
    }

    private boolean shouldDrawQuickly() {
        return false;
    }

    /**
     * 空白区切りの文字列を分割して配列にして返します。
     *
     * @param className Class
     * @return分割したclassname
     */
    private String[] splitClassName(String className) {
        // Null gives an empty array; runs of whitespace split once, so "a  b" gives ["a", "b"],
        // while leading whitespace as in " a" gives ["", "a"].
        if (className == null) {
            return new String[0];
        }
        // 連続する空白をひとつの区切りとして分割します。
        return className.split("\\s+");
    }

    /**
     * Animation types without animation get a zero duration; all others use
     * mSlideAnimationDuration.
     */
    private void updateSheetPlacerAnimationSettings() {
        int animationDuration = mSlideAnimationDuration;
        switch (getAnimationType()) {
            case NONE:
            case SLIDE_WITHOUT_ANIMATION:
                animationDuration = 0;
                break;
            default:
                break;
        }
        mComicScroller.setScrollDuration(animationDuration);
    }

    private void updateSheetPlacerScaleSettings() {
    }

    /**
     * Viewのレイヤータイプを設定する
     */
    private void updateViewLayerType() {
        // Once switched to software, the check is skipped until invalidatePage, setContents or
        // onStop resets the type.
        if (mLayerType == View.LAYER_TYPE_SOFTWARE) {
            return;
        }

        RenderedSheet[] renderedSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderedSheets == null) {
            return;
        }

        for (RenderedSheet s : renderedSheets) {
            if (s == null) {
                continue;
            }
            if (s.sheetImage == null) {
                continue;
            }

            int maxPageNo = s.maxPageNo;
            int textureSize = 0;

            // キャッシュ済みのページは判定済みなので飛ばす
            if (mTextureSizeCache.get(maxPageNo) != null) {
                continue;
            }
            Size2D size = s.sheetImage.getSize();
            // sizeの大きい方をtextureSizeに代入
            textureSize = Math.max(Math.max(textureSize, size.getWidth()), size.getHeight());

            // テクスチャサイズを取得する
            final Rect[] r = s.sheetImage.getPageBounds();
            if (r == null) {
                continue;
            }
            for (Rect current : r) {
                final int max = Math.max(current.width(), current.height());
                textureSize = Math.max(textureSize, max);
            }
            // キャッシュに追加
            mTextureSizeCache.put(maxPageNo, textureSize);
            Log.d("PageViewComic::updateViewLayerType() page = " + maxPageNo + ", textureSize = " + textureSize);

            // A sheet larger than the GPU limit switches the view to software drawing; if the
            // limit is 0 because no display was found, any sheet causes the switch.
            if (mOpenGLMaximumTextureSize < textureSize) {
                Log.d("PageViewComic::updateViewLayerType() View.LAYER_TYPE_SOFTWARE");
                // SOFTWARE描画へ
                mLayerType = View.LAYER_TYPE_SOFTWARE;
                setLayerType(mLayerType, null);
                return;
            }
        }
    }

    public void addExtraHighlight(ExtraHighlight highlight) {
        mContentOperator.addExtraHighlight(highlight);
    }

    /**
     * Null text is rejected before reaching the operator.
     */
    public void addHighlightFromCurrentSelection(String text, int color) {
        if (text == null) {
            throw new NullPointerException();
        }
        mContentOperator.addHighlightFromCurrentSelection(text, color);
    }

    public void clearExtraHighlights() {
        mContentOperator.clearExtraHighlights();
    }

    @Override
    public void computeScroll() {
    }

    /**
     * The framework's scroll metrics are reported as zero; scroll position lives in ComicScroller
     * and is drawn through the ScrollIndicator drawables.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public boolean awakenScrollBars() {
        // Shows the scroll bars for 500 ms.
        return awakenScrollBars(500);
    }

    /**
     * サムネイルを生成して返します。
     */
    public Bitmap createPageThumbnail(Integer pageNo, Size2D thumbnailSize) {
        // Blocks the calling thread until the operator delivers the thumbnail; the lock on this
        // view serializes concurrent thumbnail requests.
        synchronized (this) {
            TaskBroker<Integer, Bitmap> resultQueue = new TaskBroker<Integer, Bitmap>(pageNo);
            mContentOperator.requestPageThumbnail(resultQueue, thumbnailSize);

            try {
                return resultQueue.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Shuts down the operator and the scroller and drops the callback, advertisement and
     * last-frame references; the view is not meant to render after this.
     */
    public void finish() {
        mContentOperator.onDestory();
        mIsStartedContentOperator = false;

        mComicScroller.onDestroy();

        mCallbackImpl = null;
        mAdvertisementManager = null;

        mOldRenderedSheets = null;

    }

    public boolean fromUnscaledSheet(PointF point) {
        return false;
    }

    /**
     * 選択状態を終了する。
     */
    public void endSelection() {
        mContentOperator.endSelection();
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }

    /**
     * YouTube Video のポスター画像をもつ Bitmap を返す.
     *
     * @return
     */
    public Bitmap getDefaultVideoPoster() {
        return mSettableVideoSettingCallback.getDefaultVideoPoster();
    }

    public PageView.AnalysisListener getAnalysisListener() {
        return mContentOperator.getAnalysisListener();
    }

    public PageView.AnimationType getAnimationType() {
        return mAnimationType;
    }

    public PageView.AudioPlayingType getAudioPlayingType() {
        return null;
    }

    public String getContentsPreviewID() {
        return mContentOperator.getPreviewID();
    }

    public int getCurrentPageNo() {
        return mContentOperator.getCurrentPageNo();
    }

    public int[] getCurrentPageNos() {
        return mContentOperator.getCurrentPageNos();
    }

    /**
     * Page rectangles of the sheet holding the current page, or null when it is not rendered.
     */
    public Rect[] getCurrentPageBounds() {
        RenderedSheet sheet = getCurrentRenderedSheet();
        return sheet != null ? sheet.sheetImage.getPageBounds() : null;
    }

    public Book getBook() {
        return mContentOperator.getBook();
    }

    public Index getCaptionedPageReference() {
        return getCaptionedPageReference(null);
    }

    /**
     * 特定の座標に対してView座標系から見たときの挿絵存在ページを返します。
     * 座標指定なし、または座標変換に失敗した場合はnullを渡して問い合わせます。
     */
    public Index getCaptionedPageReference(PointF viewCoordinate) {
        // The caller's point is copied before the in-place conversion; a point outside any sheet
        // is sent as null, the same as asking without a point.
        PointF p = null;
        if (viewCoordinate != null) {
            p = new PointF(viewCoordinate.x, viewCoordinate.y);
            if (toUnscaledSheetCoordinates(p) == false) {
                p = null;
            }
        }
        TaskBroker<PointF, Index> resultQueue = new TaskBroker<PointF, Index>(p);
        requestCaptionedPageReference(resultQueue);

        try {
            return resultQueue.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Blocks until the operator's future completes; Futures.getUnchecked rethrows failures
     * unchecked.
     */
    public List<Index> getCaptionedPageReferenceList() {
        return Futures.getUnchecked(mContentOperator.requestCaptionedPermanentReferenceList());
    }

    /**
     * 指定座標における要素のclass指定名を文字列の形で返します。
     * 複数の指定がある場合は空白文字で区切られて返ります。
     *
     * @param x
     * @param y
     * @return
     */
    public String[] getClassAttrOfElement(float x, float y) {
        // x,yはView座標O(P_v)から指定されている
        PointF p_v = new PointF(x, y);
        if (toUnscaledSheetCoordinates(p_v) == false) {
            // viewCoordinateからシート座標系へ変換失敗
            return new String[0];
        }
        // p_vはView座標系からシート座標系O(P_s)に置き換わってる
        TaskBroker<PointF, String> result = new TaskBroker<PointF, String>(p_v); //ここで渡している座標はView座標系からみたものからシート座標系に座標変換されていること
        mContentOperator.requestClassAttrOfSpan(result);
        try {
            return splitClassName(result.getUninterruptibly());
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public PageView.DrawListener getDrawListener() {
        return mDrawListener;
    }

    public int[] getAozoraTextPositionInfo(float x, float y) {
        // x,yはView座標O(P_v)から指定されている
        PointF p_v = new PointF(x, y);
        // The point is sent whether or not the conversion succeeds.
        toUnscaledSheetCoordinates(p_v);
        // p_vはView座標系からシート座標系O(P_s)に置き換わってる
        TaskBroker<PointF, int[]> result = new TaskBroker<PointF, int[]>(p_v);
        mContentOperator.requestAozoraTextPositionInfo(result);
        try {
            return result.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public SelectionHandle getEndSelectionHandle() {
        return mEndSelectionHandle;
    }
    /**
     * Start side used after a page jump or scroll-offset seek, resetting mNextInitialScrollSide.
     */
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;

    private GestureDetector mGestureDetector;
    private final Paint mScalingFramePaint;
    /**
     * Holds the drawables used as scroll indicators; verifyDrawable accepts them.
     */
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private boolean mIsSelecting = false;
    private String mSelectedText;
    private Paint mHighlightPaint;
    private PointF mCurrentTouchPoint;
    /**
     * Upper scale bound; setMaxClampedScale keeps it at 1.0 or more.
     */
    private float mMaxClampedScale = 4.0f;
    private PageView.ScaleListener mScaleListener = null;
    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;
    private PageView.SelectionListener mSelectionListener = null;
    private PageView.HighlightListener mHighlightListener = null;
    private UserEventListener mUserEventListener = null;
    /**
     * When false, scale returns to 1 on page turns and on scroll-offset seeks to another page; in
     * SCROLL mode getKeepScale reports true anyway.
     */
    private boolean mKeepScale = false;
    private int mDefaultLayerType;
    private boolean mHighlight;

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    public ScrollAction getGoNeighborPageScrollAction() {
        return mGoNeighborPageScrollAction;
    }

    public boolean getGutterIsDrawn() {
        return mContentOperator.gutterIsDrawn();
    }

    public PageView.HighlightListener getHighlightListener() {
        return mHighlightListener;
    }

    public Paint getHighlightPaint() {
        return mHighlightPaint;
    }

    public Drawable getHorizontalScrollIndicator() {
        return mScrollIndicator.getHorizontalScrollIndicator();
    }

    /**
     * Converts the view point to sheet coordinates and blocks until the operator returns the image
     * link there; null when the point is outside every sheet.
     */
    public LinkTarget getImageURI(float px, float py) {
        PointF touchpoint = new PointF(px, py);
        if (!toUnscaledSheetCoordinates(touchpoint)) {
            return null;
        }
        TaskBroker<PointF, LinkTarget> taskBroker = new TaskBroker<PointF, LinkTarget>(touchpoint);
        mContentOperator.requestImageURI(taskBroker);
        try {
            return taskBroker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 章・節の情報をIndexのListとして取得する。
     *
     * @return IndexのList。取得がキャンセルされた場合はnull。
     */
    public List<Index> getIndexList() {
        // Blocks until the operator returns the index; a cancelled request gives null.
        TaskBroker<Void, List<Index>> taskBroker = new TaskBroker<Void, List<Index>>(null);
        requestIndexList(taskBroker);
        try {
            return taskBroker.getUninterruptibly();
        } catch (CancellationException e) {
            return null;
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public int getInterpageSpace() {
        return mInterpageSpace;
    }

    public int getInterpageSpaceColor() {
        return mInterpageSpacePaint.getColor();
    }

    /**
     * スケールをキープするフラグの値を返します。スクロールモードの場合は常にtrueを返します。
     * @return スケールをキープする場合はtrue。スケールを初期化する場合はfalse
     */
    public boolean getKeepScale() {
        if (mAnimationType == PageView.AnimationType.SCROLL) {
            return true;
        }
        return mKeepScale;
    }

    /**
     * 単一タップされたポイントの画像上の座標からリンク先情報を取得する
     * @param x スクリーン座標のx値
     * @param y スクリーン座標のy値
     * @return リンク先情報
     */
    public LinkTarget getLinkTarget(float x, float y) {
        // For right-to-left horizontal layout, x is mirrored before conversion; example: view
        // width 1080, x 100 becomes 980.
        PointF touchpoint;
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
                && mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            final Size2D viewSize = mContentOperator.getViewSize();
            touchpoint = new PointF(viewSize.getWidth() - x, y);
        } else {
            touchpoint = new PointF(x, y);
        }
        if (!toUnscaledSheetCoordinates(touchpoint)) {
            return null;
        }
        TaskBroker<PointF, LinkTarget> taskBroker = new TaskBroker<PointF, LinkTarget>(touchpoint);
        mContentOperator.requestLinkTarget(taskBroker);
        try {
            return taskBroker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public PageView.LowResolutionModeListener getLowResolutionModeListener() {
        return mLowResolutionModeListener;
    }

    public float getMaxClampedScale() {
        return mMaxClampedScale;
    }

    @Deprecated
    public float getMaxZoomRate() {
        return getMaxClampedScale();
    }

    /**
     * PageViewComic では未使用
     */
    public float getMinDynamicScale() {
        return 0;
    }

    public PageView.OnPageChangedListener getOnPageChangedListener() {
        return mOnPageChangedListener;
    }

    public PageView.PageAnalyticsListener getPageAnalyticsListener() {
        return mPageAnalyticsListener;
    }

    public PageView.PageChangeFailureListener getPageChangeFailureListener() {
        return mPageChangeFailureListener;
    }

    public PageNoManager getPageNoManager() {
        return mContentOperator.getPageNoManager();
    }

    public int getPageOrientation(int pageNo) {
        // The first rendered sheet's orientation is returned for any page number; -1 means nothing
        // is rendered.
        final RenderedSheet[] renderingSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderingSheets == null || renderingSheets[0] == null) {
            return -1;
        }
        return renderingSheets[0].preferredOrientation;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mContentOperator.getPageProgressionDirection();
    }

    public Serializable getPageReference() {
        return getPageReference(null);
    }

    /**
     * Page reference of the captioned index found at the point, or null when none was returned.
     */
    public Serializable getPageReference(PointF point) {
        Index index = getCaptionedPageReference(point);
        if (index == null) {
            return null;
        }
        return index.mPageReference;
    }

    public List<Serializable> getPageReferenceList() {
        // The transform yields a view over the list that maps each index to its page reference as
        // elements are read.
        return Lists.transform(getCaptionedPageReferenceList(), new Function<Index, Serializable>() {
            @Override
            public Serializable apply(Index captionedPageReference) {
                return captionedPageReference.mPageReference;
            }
        });
    }

    /**
     * PageViewComicでは未使用
     */
    public float getPageSwitchThresholdRatio() {
        return 0.0f;
    }

    public ProgressDialogManager getProgressDialogManager() {
        return mProgressDialogManager;
    }

    public float getScale() {
        return mComicScaleGestureListener.getScale();
    }

    public PageView.ScaleListener getScaleListener() {
        return mScaleListener;
    }

    public int getScalingFrameColor() {
        return mScalingFramePaint.getColor();
    }

    public PageView.ScrollDirection getScrollDirection() {
        return mScrollDirection;
    }

    public boolean getScrollDirectionIsLocked() {
        return mComicScroller.getScrollDirectionIsLocked();
    }

    public SearchManager getSearchManager() {
        return mContentOperator.getSearchManager();
    }

    public String getSelectedText() {
        if (!mIsSelecting) {
            return null;
        }
        return mSelectedText;
    }

    public int getSelectionHighlightColor() {
        return mContentOperator.getSelectionHighlightColor();
    }

    public PageView.SelectionListener getSelectionListener() {
        return mSelectionListener;
    }

    public int getSlideAnimationDuration() {
        return mSlideAnimationDuration;
    }

    public SelectionHandle getStartSelectionHandle() {
        return mStartSelectionHandle;
    }

    public String getText(int aPageNo) {
        // Blocks until the operator returns the page text; a cancelled request gives an empty
        // string.
        final TaskBroker<Integer, String> taskBroker = new TaskBroker<Integer, String>(aPageNo);
        requestText(taskBroker);
        try {
            return taskBroker.getUninterruptibly();
        } catch (CancellationException e) {
            // キャンセルされた場合は空文字列を返す。
            return "";
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sheet-space lookup of the text around a view point; null when the point is outside every
     * sheet.
     */
    public TextAndIndex getTextAroundPoint(float px, float py) {
        PointF touchpoint = new PointF(px, py);
        if (!toUnscaledSheetCoordinates(touchpoint)) {
            return null;
        }
        final TaskBroker<PointF, TextAndIndex> taskBroker = new TaskBroker<PointF, TextAndIndex>(touchpoint);
        mContentOperator.requestTextAroundPoint(taskBroker);
        try {
            return taskBroker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public UserEventListener getUserEventListener() {
        return mUserEventListener;
    }

    public Drawable getVerticalScrollIndicator() {
        return mScrollIndicator.getVerticalScrollIndicator();
    }

    public View getVideoLoadingProgressView() {
        return mSettableVideoSettingCallback.getVideoLoadingProgressView();
    }

    /**
     * triggeredByTouch selects an animated scroll to the rendered neighbour or a direct sheet
     * switch; a false isAnimated marks the move as a neighbour jump, which holds back scroll
     * analytics until the scroll finishes.
     */
    public boolean goNeighborPage(LogicalDirection direction, boolean triggeredByTouch, boolean isAnimated) {
        if (!isAnimated) {
            mIsPageMovedToNeighbor = true;
        }
        // Scale returns to 1 before the move unless it is kept, so the new page starts unzoomed.
        if (!getKeepScale()) {
            setScale(1.0f);
        }
        if (triggeredByTouch) {
            return goNeighborPageWithAnimation(direction);
        } else {
            return goNeighborPageWithoutAnimation(direction);
        }
    }

    public boolean goNeighborPage(final PhysicalDirection direction, boolean triggeredByTouch) {
        // Maps a screen direction to reading order through the page progression; null means that
        // direction does not turn pages.
        final LogicalDirection logicalDirection = getPageProgressionDirection().toLogicalDirection(direction);
        if (logicalDirection == null) {
            return false;
        }
        return goNeighborPage(logicalDirection, triggeredByTouch, false);
    }

    /**
     * Both goNextPage and goPreviousPage pass false for isAnimated, so they always mark the move
     * as a neighbour jump.
     */
    public boolean goNextPage(boolean triggeredByTouch) {
        return goNeighborPage(LogicalDirection.FORWARD, triggeredByTouch, false);
    }

    public boolean goPreviousPage(boolean triggeredByTouch) {
        return goNeighborPage(LogicalDirection.BACKWARD, triggeredByTouch, false);
    }

    /**
     * Jumps to a page: stops scrolling, clears link highlights, resets scale, records the page in
     * the registry and seeks; when seekByPageNo returns false the draw is marked missed and the
     * loading dialog shown.
     */
    public boolean goSpecificPage(int pageNo) {
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(true);
            invalidate();
        }
        setScale(1.0f);
        mComicRenderedSheets.setCurrentPageNo(pageNo, true);
        // A jump always enters the target from the default side rather than the side of the last
        // neighbour move.
        mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean isOffscreen = mContentOperator.seekByPageNo(pageNo);
        if (!isOffscreen) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return isOffscreen;
    }

    public boolean goSpecificScrollOffset(float x, float y) {
        Log.d("PageViewComic:goSpecificScrollOffset(" + x + ", " + y + ")");
        final int scrollOffsetPageNo = mContentOperator.getCurrentPageNo();
        // When scale is not kept, the page differs from the one last drawn, no animation runs and
        // the view is zoomed, scale is reset first and the resulting scroller offset replaces the
        // given one.
        if (!getKeepScale()
                && scrollOffsetPageNo != mCurrentPageNo
                && !mComicScroller.isScrollAnimationRunning()
                && getScale() != 1.0f) {
            // スケールを初期化し、その状態でのスクロール位置を使う
            setScale(1.0f);
            x = mComicScroller.getScrollOffsetX();
            y = mComicScroller.getScrollOffsetY();
        }
        // The operator seeks with whole pixels; example: 1079.6 becomes 1080.
        int intX = Math.round(x);
        int intY = Math.round(y);
        mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean isOffscreen = mContentOperator.seekByScrollOffset(intX, intY, getScale());
        if (!isOffscreen) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return isOffscreen;
    }

    /**
     * Mirrors the point for right-to-left horizontal layout, converts it to sheet coordinates and
     * asks for the link outline there; the result arrives later through mHandler as message 2.
     */
    public void highlightLink(float px, float py) {
        PointF touchedPoint;
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
                && mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            final Size2D viewSize = mContentOperator.getViewSize();
            touchedPoint = new PointF(viewSize.getWidth() - px, py);
        } else {
            touchedPoint = new PointF(px, py);
        }
        // The same PointF is stored and then converted in place, so mCurrentTouchPoint ends up
        // holding the converted point that mHandler later uses to find the touched sheet.
        mCurrentTouchPoint = touchedPoint;
        if (!toUnscaledSheetCoordinates(touchedPoint)) {
            mHighlight = false;
            return;
        }
        mHighlight = true;
        final TaskBroker<PointF, Path> taskBroker = new TaskBroker<PointF, Path>(touchedPoint);
        taskBroker.addDoneMessage(mHandler.obtainMessage(2, taskBroker));
        mContentOperator.requestLinkHighlightPath(taskBroker);
    }

    public void invalidatePage(boolean shouldRepaginate) {
        // Texture sizes are measured again and the default layer type restored, since new sheets
        // may fit the GPU limit.
        mTextureSizeCache.clear();
        mLayerType = mDefaultLayerType;
        setLayerType(mLayerType, null);
        // Without repagination every sheet is rendered again at the current layout; with it, the
        // scroller pauses while sheets are cleared and the book is paginated anew.
        if (!shouldRepaginate) {
            callOnPageDrawMiss();
            mContentOperator.invalidateAllSheets(true);
        } else {
            mComicScroller.onPause();
            prepareForRepagination(getBook() != null);
            mComicRenderedSheets.setSheets(null);
            mComicRenderedSheets.setRenderingSheet(null);
            mContentOperator.repaginate();
            mComicScroller.onResume();
        }
        // Link areas belong to the old sheets, so they are dropped in both cases.
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();
        }
    }

    public boolean isAnalyzing() {
        return mContentOperator.isPaginating();
    }
    /**
     * Offset of the sheet under the last touch; onDraw draws the highlight only when this, the
     * path and the paint are all set.
     */
    private Point mCurrentSheetOffsetPoint;
    private Path mHighlightPath;
    /**
     * Raw screen positions of two pointers from the last two-finger event, used for pinch
     * analytics; null when any other pointer count was seen last.
     */
    private PointF[] mLastTouchedPoints;
    /**
     * mOldOffsetX, mOldOffsetY and mOldScale snapshot the last frame with mOldRenderedSheets and
     * mOldViewSize so onDraw can repeat it.
     */
    private float mOldOffsetX;
    private float mOldOffsetY;
    private float mOldScale;
    /**
     * True while the scroller is reporting offset changes; onDraw skips scroll analytics while it
     * is set.
     */
    private boolean mIsScrolling = false;
    private Size2D mOldViewSize = null;
    private boolean mPinchEnabled = true;
    private ContentMessage mACSMessage = null;
    private boolean mUserEventListenerEnabled = false;
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    private GestureDetector mComicGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    
    public boolean isFirstPage()
    {
        // True only when the minimum page is fixed and the operator reports no backward sheet; an
        // unknown answer (null) counts as not first.
        PageNoManager pageNoManager = getPageNoManager();
        if (pageNoManager.minPageNoIsFixed()) {
            Boolean hasNextSheet = mContentOperator.hasNeighborSheet(LogicalDirection.BACKWARD);
            return hasNextSheet != null ? !hasNextSheet : false;
        }
        return false;
    }
        
    public boolean isFlickSwitchingEnabled(){
        return mFlickSwitchingEnabled; 
    }
    
    public boolean isLastPage()
    {
        // Mirror of isFirstPage for the forward end and the maximum page.
        PageNoManager pageNoManager = getPageNoManager();
        if (pageNoManager.maxPageNoIsFixed()) {
            Boolean hasNextSheet = mContentOperator.hasNeighborSheet(LogicalDirection.FORWARD);
            return hasNextSheet != null ? !hasNextSheet : false;
        }
        return false;
    }
    
    
    /**
     * 描画中か否かを返す
     * @return 描画中ならtrue
     */
    public boolean isLoading() {
        return mContentOperator.isRendering();
    }
    
    public boolean isPinchEnabled() {
        return mPinchEnabled;
    }
    
    public boolean isScrollAnimationEnabled() {
        return false;
    }
    
    public boolean isSelecting(){
        return mIsSelecting;
    }

    public boolean isSheetSwitchByFlingEnabledWhenScaling() {
        return false;
    }

    public boolean isUserEventListenerEnabled() {
        return mUserEventListenerEnabled;
    }
    
    public boolean isValidPageNo(int pageNo) {
        return mContentOperator.isValidPageNo(pageNo);
    }
    
    @Deprecated
    public boolean isZoomed() {
        // Any scale other than exactly 1.0 counts as zoomed.
        return getScale() != 1.0f;
    }
    
    public void onBackgroundAnalysisFinished() {
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        Log.d("onDraw()");
        System.currentTimeMillis();

        super.onDraw(canvas);

        // View全体に背景を描画。必ず他の描画より先に行う
        drawCanvasBackground(canvas);
        // レイヤータイプが正常か確認し、必要であれば修正
        updateViewLayerType();
        // 拡大縮小
        float scaleFactor = mComicScaleGestureListener.getScale();
        
        // Read once before drawing so the advertisement reset and the page-change check below
        // refer to the same page.
        int pageNo = mContentOperator.getCurrentPageNo();
        // A zoomed page carrying an advertisement is reset to scale 1 and reloaded, and this frame
        // is drawn at scale 1.
        if (scaleFactor != 1) {
            RenderedSheet sheet = getCurrentRenderedSheet();
            if(sheet == null){
                return;
            }
            if(mAdvertisementManager != null){
                AdvertisementManager.Advertisement advertisement = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
                // 広告が挿入されていて拡大されていた場合、縮小表示にもどして表示する
                if(advertisement != null){
                    setScale(1);
                    goSpecificPage(pageNo);
                    scaleFactor =1;
                }
            }
        }
            
        if(mAdvertisementManager != null){
            mAdvertisementManager.onDrawBegin();
        }
        // Everything after this is drawn in unscaled content units.
        canvas.scale(scaleFactor, scaleFactor);

        // Includes sheets just beyond the inter-sheet gap so the gap and a partially visible
        // neighbour are drawn.
        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        Size2D viewSize = new Size2D(mViewSize.width(), mViewSize.height());

        float x;
        float y;
        // With no visible sheet the previous frame is repeated, but only if the view size is
        // unchanged and flick switching is off; otherwise just the background remains.
        if (displayedSheets == null) {
                if (mOldRenderedSheets != null && 
                    mOldViewSize != null && mOldViewSize.equals(viewSize) &&
                    !isFlickSwitching()) {
                    // 表示シートが取得できない場合は前回の表示を維持する
                    displayedSheets = mOldRenderedSheets;
                    x = mOldOffsetX;
                    y = mOldOffsetY;
                    scaleFactor = mOldScale;
                    canvas.scale(scaleFactor, scaleFactor);
                } else {
                    if(mAdvertisementManager != null){
                        mAdvertisementManager.onDrawEnd();
                    }
                    if (isFlickSwitching()) {
                        mOldRenderedSheets = null;
                    }
                    return;
                }
        } else {
            // 画面サイズが変わった場合は前回の表示を破棄して描画しない
            if (mOldRenderedSheets != null && mOldViewSize != null
                    && !mOldViewSize.equals(viewSize)) {
                if(mAdvertisementManager != null){
                    mAdvertisementManager.onDrawEnd();
                }
                mOldRenderedSheets = null;
                return;
            }
            x = mComicScroller.getScrollOffsetX();
            y = mComicScroller.getScrollOffsetY();
        }

        // The manager is told which sheets are about to be drawn so it can place advertisement
        // views on them.
        if(mAdvertisementManager != null){
            mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(mAdvertisementViewProvider, displayedSheets);
        }

        drawSheets(canvas, displayedSheets, x, y, scaleFactor);
    
        // Snapshot for repeating this frame when sheets are temporarily unavailable.
        mOldViewSize = viewSize;
        mOldRenderedSheets = displayedSheets;
        mOldOffsetX = x;
        mOldOffsetY = y;
        mOldScale = scaleFactor;

        // 表示中ページ番号を更新
        if (pageNo != mCurrentPageNo) {
            displayedSheets = getDisplayedSheets(false); 
            if (displayedSheets != null) {
                    mCurrentPageNo = pageNo;
                    onPageChanged(pageNo);
                    dismissProgressDialog(); //ページが変わったので出してるprogressDialogは消す
                    mViewIsDirty = true;
                    mComicRenderedSheets.setCurrentPageNo(mCurrentPageNo, false);
            }
        }
        
        // The flag is cleared before notifying, so one batch of rendering or a page change
        // produces one onPageDrawFinished.
        if (mViewIsDirty) {
            mViewIsDirty = false;
            
            callOnPageDrawFinished();
            
            // スクロール中でなく、シートがViewより大きい場合に表示領域を計算
            if (!mIsScrolling) {
                if (isSheetLargerThanView()) {
                    calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL);
                }
            }
        }
         
        
        if(mAdvertisementManager != null){
            mAdvertisementManager.onDrawEnd();
        }
        
        // Highlight
        if ((mHighlightPaint != null) && (mHighlightPath != null) && (mCurrentSheetOffsetPoint != null)) {
            RectF boundBox = new RectF();
            mHighlightPath.computeBounds(boundBox, true);
            RenderedSheet renderedSheet = getCurrentRenderedSheet();

            if(renderedSheet != null && renderedSheet.sheetImage != null){
                Rect contentBound = renderedSheet.sheetImage.getSize().toRect();
    
                // draw highlight
                canvas.drawRect(getCurrentHighlightBound(boundBox, mCurrentSheetOffsetPoint, contentBound), mHighlightPaint);
            }
        }
        // update LinkHighlight
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.setScale(getScale());
            RectF currentRenderedSheetViewport = mComicScroller.computeCurrentSheetViewport();
            mLinkHighlightManager.updateLinkHighlightArea(currentRenderedSheetViewport);
        }
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("PageViewComic::onLayout()");
        super.onLayout(changed, left, top, right, bottom);
        Rect newSize = new Rect(left, top, right, bottom);
        // Work is done only when the bounds change; the analytics baseline is reset and the new
        // size goes to both scroller and operator.
        if(!mViewSize.equals(newSize))
        {
            mViewSize = newSize;
            Size2D newSizeSize2D = new Size2D(right - left, bottom - top);
            mLastDisplayedArea = new PageView.PageAnalyticsListener.PageAnalyticsArea[]
                    {
                        new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE,
                                new RectF(0, 0, 100, 100))         
                    };
            mComicScroller.setViewSize(newSizeSize2D);
            mContentOperator.setViewSize(newSizeSize2D);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    
    public void onPaginationStarting(){
        
    }
        
    /**
     * The scroller's callback is detached so no scroll events reach the view while paused; the
     * last frame and the texture cache are dropped.
     */
    public void onPause() {
        mContentOperator.onPause();
        mComicScroller.onPause();
        mComicScroller.setCallback(null);
        mOldRenderedSheets = null;
        
        mTextureSizeCache.clear();
    }
    
    /**
     * Reattaches the scroller callback and paginates again, since the layout or content may have
     * changed while paused.
     */
    public void onResume() {
        mContentOperator.onResume();
        mComicScroller.setCallback(mCallbackImpl);
        mComicScroller.onResume();

        invalidatePage(true);
    }
    
    public void onStart() {
        // Forces the first drawn page to be reported as a change; onPaginationFinished also skips
        // its re-seek while this is Integer.MIN_VALUE.
        mCurrentPageNo = Integer.MIN_VALUE;
        mContentOperator.onStart();
    }
    
    /**
     * Like onPause but without pausing the scroller; the layer type field is reset, and the view
     * is updated by the next setLayerType call.
     */
    public void onStop() {
        mComicScroller.setCallback(null);
        mContentOperator.onStop();
        mOldRenderedSheets = null;

        mTextureSizeCache.clear();

        mLayerType = mDefaultLayerType;
    }
    
    /**
     * Every event goes first to the link manager and the scale detector; the other detectors see
     * it only when no pinch was running before it and none started with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        Log.d("PageViewComic::onTouchEvent: Action=" + event.getAction());
        
        boolean scaleInProgress;

        if(mLinkHighlightManager != null){
            mLinkHighlightManager.onTouchEvent(event);
        }
        // getAction keeps the pointer index bits, so pointer-down and pointer-up events of extra
        // fingers match no case here.
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Each touch-down sets a 3 px stroke in the shared highlight colour on the highlight
            // paint, creating one if needed, before the link under the finger is looked up.
            Paint highlightPaint = getHighlightPaint();
            if(highlightPaint == null){
                highlightPaint = new Paint();
            }
            highlightPaint.setColor(BookPageView.HIGHLIGHT_COLOR);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(3f);
            setHighlightPaint(highlightPaint);
            
            highlightLink(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            unhighlightLink();
            break;
        }
        
        // Read before the event is fed, so the event that ends a pinch still counts as part of it
        // and is not passed on as a tap or fling.
        scaleInProgress = mScaleGestureDetector.isInProgress();
        mScaleGestureDetector.onTouchEvent(event);

        // The second pointer's raw position is the first pointer's raw-minus-local offset added to
        // its local position; example: raw 300, local 100, second local 500 gives 700.
        if (event.getPointerCount() == 2) {
            mLastTouchedPoints = new PointF[]{ 
                new PointF(event.getRawX(), event.getRawY()),
                new PointF(event.getX(1) + (event.getRawX() - event.getX(0)), event.getY(1) + (event.getRawY() - event.getY(0)))
            };
        } else {
            mLastTouchedPoints = null;
        }

        if (!scaleInProgress) { 
            if(mScaleGestureDetector.isInProgress()){
                return true;
            }
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            mComicGestureDetector.onTouchEvent(event);
        } else {
            return true;
        }
        
        // Lifting the finger lets the scroller finish the gesture and re-enables scrolling; a
        // pinch returns earlier, so this is skipped for it.
        if (action == MotionEvent.ACTION_UP){
            mComicScroller.onActionUp();
            mComicScroller.enableScroll(true);
        }
        
        return true;
    }
    
    /**
     * The draw is marked missed before the seek, so the draw listener expects a new frame.
     */
    public void openPageReference(Serializable pageReference) {
        callOnPageDrawMiss();
        mContentOperator.seekByReference(pageReference);
    }
    
    public void postMediaEnded(int endedPageNo){
       
    }
    
    /**
     * The message is kept as well as sent to the operator.
     */
    public void postMessage(String message){
        mACSMessage = new ContentMessage(message);
        mContentOperator.postContentMessage(mACSMessage);
    }
    
    /**
     * Stops the operator but keeps the scroller and callbacks, unlike finish.
     */
    public void releaseInternalResources() {
        mContentOperator.stop();
        mIsStartedContentOperator = false;
    }
    
    public void removeHighlight(String highlightId) {
        if (highlightId != null) {
            mContentOperator.removeHighlight(highlightId);
        } else {
            throw new NullPointerException();
        }
        
    }
    
    public void requestIndexList(TaskBroker<?, List<Index>> indexPromise) {
        if (indexPromise != null) {
            mContentOperator.requestIndexList(indexPromise);
        } else {
            throw new NullPointerException();
        }
    }
    
    public void requestText(TaskBroker<Integer, String> pageTextRequest) {
        if (pageTextRequest != null) {
            mContentOperator.requestText(pageTextRequest);
       } else {
           throw new NullPointerException();
       }
    }
    
    /**
     * Blocks until the operator maps the reference to a page number.
     */
    public int resolvePageReference(Serializable pageReference) {
    	TaskBroker<Serializable, Integer> promise = new TaskBroker<Serializable, Integer>(pageReference);
    	resolvePageReference(promise);
    	try {
			return promise.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
    }

    public void resolvePageReference(TaskBroker<Serializable, Integer> requestFuture){
        if (requestFuture != null) {
           mContentOperator.requestPageNo(requestFuture);
    	} else {
            throw new NullPointerException();
    	}
    }
    
    public boolean scaleGestureIsInProgress() {
        return mComicScaleGestureListener.scaleGestureIsInProgress();
    }

    private PageView.BadContentListener mBadContentListener = null;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;

    private PageView.CustomViewListener mCustomViewListener = null;

    private ContentMessage.ContentMessageListener mACSMessageListener = null;
    
    private PointF mScaleFocus = null;

    /**
     * The operator always gets the manager, but the view size goes to the manager only when an
     * advertisement view provider is already set, so the provider should be set first.
     */
    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mContentOperator.setAdvertisementManager(advertisementManager);
        mAdvertisementManager = advertisementManager;
        if (mViewSize != null && mAdvertisementManager != null && mAdvertisementViewProvider != null) {
            mAdvertisementManager.setViewSize(mViewSize);
        }
    }

    public void setAdvertisementViewProvider(AdvertisementViewProvider advertisementViewProvider) {
        mAdvertisementViewProvider = advertisementViewProvider;
    }

    public void setAnalysisListener(PageView.AnalysisListener listener) {
        mContentOperator.setAnalysisListener(listener);
    }

    /**
     * The operator and scroller get the type first, then the scroll duration is recomputed for it.
     */
    public void setAnimationType(PageView.AnimationType type) {
        if (type == null) {
            throw new NullPointerException();
        }
        mAnimationType = type;

        mContentOperator.setAnimationType(type);
        mComicScroller.setAnimationType(type);
        updateSheetPlacerAnimationSettings();
    }

    public void setAudioPlayingType(PageView.AudioPlayingType type) {
        // nop.
    }

    public void setBadContentListener(PageView.BadContentListener badContentListener) {
        mBadContentListener = badContentListener;
    }

    /**
     * 本PageViewの表示対象のContentをセットします
     *
     * @param book 本PageViewでの表示対象のContents
     */
    public void setContents(Book book) {
        Log.d("setContents(book)");
        setContents(book, null);
    }

    /**
     * Clears texture sizes and restores the default layer type, prepares for repagination (with
     * the dialog and draw-miss notice only for a non-null book), then opens the content.
     */
    public void setContents(Book book, Serializable bookIsReLoading) {
        Log.d("setContents(book, Serializable)");

        mTextureSizeCache.clear();
        int curType = mDefaultLayerType;
        mLayerType = curType;
        setLayerType(curType, null);

        boolean repaginate = (book != null);
        prepareForRepagination(repaginate);

        mContentOperator.openContent(book, bookIsReLoading);
    }

    /**
     * 本PageViewに対するプレビューIDの設定を行います
     *
     * @param previewID プレビューID
     */
    public void setContentsPreviewID(String previewID) {
        mContentOperator.setPreviewID(previewID);
    }

    public void setCustomViewListener(PageView.CustomViewListener customViewListener) {
        mCustomViewListener = customViewListener;
    }

    public void setDefaultColor(int defaultColor) {
        mDefaultColor = defaultColor;
    }

    public void setDefaultVideoPoster(Bitmap poster) {
        mSettableVideoSettingCallback.setDefaultVideoPoster(poster);
    }

    public void setDrawListener(PageView.DrawListener drawListener) {
        mDrawListener = drawListener;
    }

    public void setEndSelectionHandle(SelectionHandle selectionHandle) {
        mEndSelectionHandle = selectionHandle;
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        // nop.
    }

    public void setFlickSwitchingEnabled(boolean switchingEnabled) {
        mFlickSwitchingEnabled = switchingEnabled;
    }

    /**
     * A background thread already held by the operator is cancelled before the new one replaces
     * it.
     */
    public void setForeignThread(CancellableThread foreignThread) {
        cancelThread(mContentOperator.getAnotherBackgroundThread());
        mContentOperator.setAnotherBackgroundThread(foreignThread);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setGoNeighborPageScrollAction(ScrollAction scrollAction) {
        if (scrollAction == null) {
            throw new NullPointerException();
        }
        mGoNeighborPageScrollAction = scrollAction;
    }

    public void setGutterIsDrawn(boolean gutterIsDrawn) {
        mContentOperator.setGutterIsDrawn(gutterIsDrawn);
    }

    public void setHighlightListener(PageView.HighlightListener highlightListener) {
        mHighlightListener = highlightListener;
    }

    /**
     * Redraws only while a highlight with a path is showing; otherwise the paint is used from the
     * next highlight.
     */
    public void setHighlightPaint(Paint highlightPaint) {
        mHighlightPaint = highlightPaint;
        if (mHighlight && mHighlightPath != null) {
            Log.d("setHighlightPaint()" + "invalidate()");
            invalidate();
        }
    }

    /**
     * The old indicator is detached first; the new one gets this view as callback, so a null
     * argument is not accepted.
     */
    public void setHorizontalScrollIndicator(Drawable horizontalScrollIndicator) {
        dispose(getHorizontalScrollIndicator());
        horizontalScrollIndicator.setCallback(this);
        mScrollIndicator.setHorizontalScrollIndicator(horizontalScrollIndicator);
    }

    /**
     * Negative gaps are rejected; the value also goes to the operator, which lays sheets out with
     * it.
     */
    public void setInterpageSpace(int interpageSpace) {
        if (interpageSpace < 0) {
            throw new IllegalArgumentException();
        }
        mInterpageSpace = interpageSpace;
        mContentOperator.setInterPageSpace(mInterpageSpace);
    }

    public void setInterpageSpaceColor(int color) {
        mInterpageSpacePaint.setColor(color);
    }

    public void setKeepScale(boolean keep) {
        mKeepScale = keep;
    }

    public void setLinkHighlightManager(LinkHighlightManager highlightManager) {
        mLinkHighlightManager = highlightManager;
    }

    public void setLoadingImage(Drawable loadingImage) {
        mContentOperator.setLoadingImage(loadingImage);
    }

    public void setLoadingImageBackgroundColor(int backgroundColor) {
        mContentOperator.setLoadingImageBackgroundColor(backgroundColor);
    }

    public void setLowResolutionModeListener(PageView.LowResolutionModeListener lowResolutionModeListener) {
        mLowResolutionModeListener = lowResolutionModeListener;
    }

    public void setMaxClampedScale(float maxClampedScale) {
        // The negated test also catches NaN; example: 0.5 or NaN become 1.0, while 3.0 is kept.
        if (!(maxClampedScale >= 1.0f)) {
            maxClampedScale = 1.0f;
        }
        mMaxClampedScale = maxClampedScale;
        updateSheetPlacerScaleSettings();
    }

    @Deprecated
    public void setMaxZoomRate(float rate) {
        setMaxClampedScale(rate);
    }

    public void setMessageListener(ContentMessage.ContentMessageListener messageListener) {
        mACSMessageListener = messageListener;
    }

    public void setMinDynamicScale(float scale) {
        // do nothing
    }

    public void setOnPageChangedListener(PageView.OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler outOfMemoryErrorHandler) {
        mOutOfMemoryErrorHandler = outOfMemoryErrorHandler;
    }

    public void setPageAnalyticsListener(PageView.PageAnalyticsListener pageAnalyticsListener) {
        mPageAnalyticsListener = pageAnalyticsListener;
    }

    public void setPageChangeFailureListener(PageView.PageChangeFailureListener listener) {
        mPageChangeFailureListener = listener;
    }

    public void setPageSwitchThresholdRatio(float ratio) {
        // nop.
    }

    public void setPinchEnabled(boolean isPinchEnabled) {
        mPinchEnabled = isPinchEnabled;
    }

    public void setProgressDialogManager(ProgressDialogManager progressDialogManager) {
        mProgressDialogManager = progressDialogManager;
    }

    // 同じ値の場合は何もしない
    public void setScale(float scale) {
        final float currentScale = getScale();
        if (currentScale == scale) {
            return;
        }
        setScale(scale, null);
    }
    
    /**
     * Applies a scale around a focus point: pages with an advertisement stay at scale 1, a missing
     * focus means the view centre, right-to-left horizontal focus is mirrored, and a real change
     * is reported to zoom analytics.
     */
    public void setScale(float scale, PointF scaleFocus) {
        if (scale != 1) {
            // The loop runs once and uses break as an early exit from the advertisement checks.
            for (;;) {
                RenderedSheet sheet = getCurrentRenderedSheet();
                if (sheet == null) {
                    break;
                }
                AdvertisementManager am = mAdvertisementManager;
                if (am == null) {
                    break;
                }
                if (am.getAdvertisement(sheet.minPageNo) == null) {
                    break;
                }
                // 広告が表示されている場合はズーム不可
                scale = 1;
                break;
            }
        }
        final float currentScale = getScale();
        if (currentScale != scale) {
            mComicScroller.stopScroll();
        }
        // Keeps the caller's focus as given, possibly null, before the default and mirroring are
        // applied.
        mScaleFocus = scaleFocus;
        Size2D viewSize = mContentOperator.getViewSize();
        if (scaleFocus == null) {
            scaleFocus = new PointF(viewSize.getWidth() / 2, viewSize.getHeight() / 2);
        }
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                // 右綴じ横スクロールの場合座標を反転
                scaleFocus = new PointF(viewSize.getWidth() - scaleFocus.x, scaleFocus.y);
            } else {
                scaleFocus = new PointF(scaleFocus.x, scaleFocus.y);
            }
        } else {
            scaleFocus = new PointF(scaleFocus.x, scaleFocus.y);
        }
        mComicScaleGestureListener.setScale(scale);
        mComicScroller.setScale(scale, scaleFocus);
        if (currentScale != scale) {
            // Returning to 1 in paged mode reports a click zoom of the current sheet; every other
            // change reports the visible areas.
            if (scale == 1.0f && mAnimationType != PageView.AnimationType.SCROLL) {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM, true);
            } else {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
            }
        }
    }
    
    public void setScaleListener(PageView.ScaleListener scaleListener) {
        mScaleListener = scaleListener;
    }
    /**
     * スケール枠の色を設定します
     * @param scalingFrameColor 設定値
     */
    public void setScalingFrameColor(int scalingFrameColor) {
        mScalingFramePaint.setColor(scalingFrameColor);
    }

    public void setScalingListener(PageView.ScaleProgressListener listener) {
        // nop.
    }

    public void setScrollAnimationEnabled(boolean enable) {
        mComicScroller.enableScroll(enable);
    }
    
    /**
     * The operator gets the direction and the book is paginated again before the scroller
     * switches, so the new layout is built for the new direction.
     */
    public void setScrollDirection(PageView.ScrollDirection direction) {
        if (direction == null) {
            throw new NullPointerException();
        }
        mScrollDirection = direction;
        mContentOperator.setScrollDirection(direction);
        invalidatePage(true);
        mComicScroller.setScrollDirection(mScrollDirection);
    }

    public void setScrollDirectionIsLocked(boolean locked) {
        mComicScroller.setScrollDirectionIsLocked(locked);
    }
    
    public void setSelectionHighlightColor(int selectionHighlightColor) {
        mContentOperator.setSelectionHighlightColor(selectionHighlightColor);
    }
    
    public void setSelectionListener(PageView.SelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }
    
    public void setSheetSwitchByFlingEnabledWhenScaling(boolean sheetSwitchByFlingEnabledWhenScaling) {
        // nop.
    }
    
    /**
     * The new duration applies at once unless the animation type forces 0.
     */
    public void setSlideAnimationDuration(int slideAnimationDuration) {
        mSlideAnimationDuration = slideAnimationDuration;
        updateSheetPlacerAnimationSettings();
    }
    
    public void setStartSelectionHandle(SelectionHandle selectionHandle) {
        mStartSelectionHandle = selectionHandle;
    }
    
    public void setUserEventListener(UserEventListener userEventListener) {
        mUserEventListener = userEventListener;
    }
    
    public void setUserEventListenerEnabled(boolean enabled) {
        mUserEventListenerEnabled = enabled;
        mContentOperator.setUserEventListenerEnabled(enabled);
    }
    
    public void setVerticalScrollIndicator(Drawable verticalScrollIndicator) {
        dispose(getVerticalScrollIndicator());
        verticalScrollIndicator.setCallback(this);
        mScrollIndicator.setVerticalScrollIndicator(verticalScrollIndicator);
    }

    public void setVideoLoadingProgressView(View progressView) {
        mSettableVideoSettingCallback.setVideoLoadingProgressView(progressView);
    }

    /**
     * One step down; example: scale 3 becomes 2.
     */
    @Deprecated
    public void setZoomDecrease() {
        float prevScale = getScale();
        float scale = prevScale - 1.0f; 
        setScale(scale);
    }

    @Deprecated
    public void setZoomIncrease() {
        float prevScale = getScale();
        float scale = prevScale + 1.0f;
        setScale(scale);
    }

    @Deprecated
    public void setZoomReset() {
        setScale(1.0f);
    }

    @Deprecated
    public void setZoomScale(float scale) {
        setScale(scale);
    }

    /**
     * Doubles the scale around the given point; example: scale 1.5 becomes 3.
     */
    @Deprecated
    public void setZoomX2(final float absoluteTranslateX, final float absoluteTranslateY) {
        final float scale = getScale() * 2;
        setScale(scale, new PointF(absoluteTranslateX, absoluteTranslateY));
    }

    /**
     * Video callback whose poster and loading view can also be set, so the view's setters can fill
     * what the operator reads.
     */
    interface SettableVideoSettingCallback extends VideoSettingCallback {
        /**
         * setVideoLoadingProgressView
         * 動画ロード中に表示するViewをセットします。
         * @param loadingProgressView 動画ロード中に表示するView
         */
        public void setVideoLoadingProgressView(View loadingProgressView);
        public void setDefaultVideoPoster(Bitmap bitmap);
    }

    //スクロールオフセット調整の基準となるページ番号
    private int mScrollAdjustStartPageNo;

    /**
     * The scroll indicator drawables belong to this view, so their invalidation and scheduling
     * requests are accepted.
     */
    @Override
    public boolean verifyDrawable(Drawable who) {
        if (who != null) {
            if (who.equals(getHorizontalScrollIndicator())) {
                return true;
            }
            if (who.equals(getVerticalScrollIndicator())) {
                return true;
            }
        }
        return super.verifyDrawable(who);
    }

    /**
     * Converts a view point in place to unscaled sheet coordinates; false means it lies outside
     * every sheet.
     */
    public boolean toUnscaledSheetCoordinates(PointF p) {
        return mComicScroller.toUnscaledSheetCoordinates(p);
    }

    /**
     * Ignored while a selection is already running; the current gesture is cancelled first so a
     * long press does not also scroll or tap.
     */
    public void startSelection(float x, float y) {
        if (!mIsSelecting) {
            PointF point = new PointF(x, y);
            dispatchCancelEvent();
            mIsSelecting = true;
            mContentOperator.startSelection(point);
            if (mSelectionListener != null) {
                mSelectionListener.onSelectionStarted();
            }
        }
    }

    /**
     * Clears the highlight and redraws only when a highlight with a path was showing.
     */
    public void unhighlightLink() {
        boolean highlight = mHighlight;
        Path highlightPath = mHighlightPath;
        mHighlight = false;
        mHighlightPath = null;
        if (highlight && highlightPath != null) {
            Log.d("unhighlightLink()invalidate()");
            invalidate();
        }
    }

    public void stopScrollAnimation() {
        mComicScroller.stopScroll();
    }

    public void testDraw(Canvas canvas) {
        // do nothing
    }

    /**
     * Single receiver for operator, scaler, scroller and sheet registry events; most handlers
     * update fields and invalidate so onDraw picks up the change.
     */
    final class CallbackImpl implements ComicContentOperatorProxy.Callback, ComicScaleGestureListener.Callback, ComicScroller.Callback, ComicRenderedSheets.Listener {
        private CallbackImpl() {
        }

        @Override
        public void onNewRenderedSheet(RenderedSheet newRenderedSheet) {
            Log.d("onNewRenderedSheet");
            // While the same page is still rendering, a new sheet neither redraws nor closes the
            // dialog; the rendering-finished callback redraws later.
            if (mContentOperator.getCurrentPageNo() == mCurrentPageNo) {
                if (isLoading()) {
                    // ロード中のため、再描画もプログレスダイアログのクローズも行わない
                    return;
                }
            }
            Log.d("onNewRenderedSheet()invalidate()");
            mViewIsDirty = true;
            invalidate();

            dismissProgressDialogIfLoaded();
        }

        @Override
        public void endSelection(String text) {
            Log.d("endSelection");
            // A null text falls back to the last text reported by onSelectionPositionChanged
            // before selection state is cleared.
            if (text == null) {
                text = mSelectedText;
            }

            mIsSelecting = false;
            mEndSelectionPosition = null;
            mSelectedText = null;
            mStartSelectionPosition = null;
            mEndSelectionParameters = null;
            mStartSelectionParameters = null;

            if (mSelectionListener != null) {
                mSelectionListener.onSelectionFinished(text);
            }
        }

        @Override
        public void onCurrentSheetInvalidated() {
            Log.d("onCurrentSheetInvalidated");
            Log.d("onCurrentSheetInvalidated()invalidate()");
            invalidate();
        }

        @Override
        public void onHideCustomView() {
            Log.d("onHideCustomView");
            if (mCustomViewListener != null) {
                mCustomViewListener.onHideCustomView();
            }
        }

        @Override
        public void onLowResolutionMode(float resoMagnification) {
            Log.d("onLowResolutionMode");
            if (mLowResolutionModeListener != null) {
                mLowResolutionModeListener.onResolutionReduced(resoMagnification);
            }
        }

        @Override
        public void onOutOfMemoryError(OutOfMemoryError error) {
            Log.d("onOutOfMemoryError");
            if (mOutOfMemoryErrorHandler != null) {
                mOutOfMemoryErrorHandler.onOutOfMemoryError(error);
            }
        }

        @Override
        public void onPaginationError() {
            Log.d("onPaginationError");
            if (mBadContentListener != null) {
                mBadContentListener.badContent();
            }
        }

        @Override
        public void onDoubleTap(PointF pt) {
            if (mPageAnalyticsListener != null) {
                mPageAnalyticsListener.onPageDoubleTapped(pt);
            }
        }

        @Override
        public void onBookLoadError() {
            Log.d("onBookLoadError");
            if (mBadContentListener != null) {
                mBadContentListener.badContent();
            }
        }

        @Override
        public void onNewSheet(Sheet newSheet) {
            // Moves the scroll offset to a newly laid-out sheet relative to the page anchored by
            // requestScrollAdjust; sheets after the anchor shift by one sheet length plus the gap.
            if (newSheet == null) {
                Log.e("PageViewComic:onNewSheet(): sheet = null");
                return;
            }
            Log.d("PageViewComic:onNewSheet(): sheet pageNo = " + newSheet.getMinPageNo());

            int minPageNo = newSheet.getMinPageNo();
            Point newSheetScrollOffset = null;
            // For the anchor sheet itself the offset stays null, and that null is still passed to
            // the scroller.
            if (mScrollAdjustStartPageNo != minPageNo) {
                newSheetScrollOffset = new Point(newSheet.getHorizontalScrollOffset(), newSheet.getVerticalScrollOffset());
                if (mScrollAdjustStartPageNo < minPageNo) {
                    // 調整開始ページより後ろのシートの場合は、シート1枚分とページ間スペースだけずらす
                    if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                        // Example: horizontal, anchor page 4, new sheet with first page 6 at x
                        // 2160, width 1080 and gap 20 gives x 3260.
                        newSheetScrollOffset.x = (int) (newSheetScrollOffset.x
                                + (newSheet.getSize().getWidth() + mInterpageSpace));
                    } else {
                        newSheetScrollOffset.y = (int) (newSheetScrollOffset.y
                                + (newSheet.getSize().getHeight() + mInterpageSpace));
                    }
                }
            }
            mComicScroller.adjustScrollOffset(newSheetScrollOffset);
        }

        @Override
        public void onNewScaledSheet() {
            // 再描画してonDraw()を実行する
            Log.d("onNewScaledSheet");
            Log.d("onNewScaledSheet()invalidate()");
            invalidate();
        }

        @Override
        public void onNewScrollOffset(int horizontalScrollOffset, int verticalScrollOffset) {
            Log.d("PageViewComic:onNewScrollOffset()");
            // Jumps the scroller to the offset the operator chose and ends the scrolling state.
            mComicScroller.setScroll(horizontalScrollOffset, verticalScrollOffset);
            mIsScrolling = false;
        }

        @Override
        public void onPaginationStarting() {
            Log.d("onPaginationStarting");
            PageViewComic.this.onPaginationStarting();
        }

        /**
         * Applies the new layout: dismisses the dialog unless pagination was limited, passes page
         * progression, EPUB progression, flick setting and scroll range to the scroller, then
         * returns to the page being shown.
         */
        @Override
        public void onPaginationFinished(boolean isTargetLimited) {
            Log.d("onPaginationFinished");
            if (!isTargetLimited) {
                dismissProgressDialog();
            }
            int maxHorizontalScrollOffset = getPageNoManager().getMaxHorizontalScrollOffset();
            int maxVerticalScrollOffset = getPageNoManager().getMaxVerticalScrollOffset();
            mContentOperator.getViewSize();
            // Progression is stored here for the view's own right-to-left handling as well as
            // given to the scroller.
            mPageProgressionDirection = getPageProgressionDirection();
            mComicScroller.setPageProgressionDirection(mPageProgressionDirection);
            Book book = getBook();
            com.talbeza.util.epub.PageProgressionDirection epubPageProgressionDirection = null;
            // Only EPUB books supply a publication-level progression; for others the scroller
            // receives null.
            if (book != null && book instanceof BookEPUB) {
                EPUBPublication epubPublication = ((BookEPUB) book).getOCFContainer().getEPUBPublication();
                if (epubPublication != null) {
                    epubPageProgressionDirection = epubPublication.getPageProgressionDirection();
                }
            }
            mComicScroller.setEPUBPageProgressionDirection(epubPageProgressionDirection);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // フリック処理によるページ移動を無効にする
                mComicScroller.setFlickSwitchingEnabled(false);
            } else {
                // フリック処理によるページ移動の有効/無効をmFlickSwitchingEnabledの状態に戻す
                mComicScroller.setFlickSwitchingEnabled(mFlickSwitchingEnabled);
            }

            //新しいデータでコンテントレンジをセットする
            mComicScroller.setContentRange(0, 0, maxHorizontalScrollOffset, maxVerticalScrollOffset);

            // A page from before repagination is sought again; right after onStart there is none.
            if (mCurrentPageNo != Integer.MIN_VALUE) {
                Log.d("onPaginationFinished() mCurrentPageNo = " + mCurrentPageNo);
                goSpecificPage(mCurrentPageNo);
            }

            invalidate();
            onBackgroundAnalysisFinished();
        }

        @Override
        public void onContentMessageCallback(ContentMessage message) {
            Log.d("onContentMessageCallback");
            if (mACSMessageListener != null) {
                mACSMessageListener.onContentMessageCallback(message);
            }
        }

        @Override
        public void onRenderingFinished() {
            Log.d("onRenderingFinished()");
            // The rendered result is shown by a redraw posted to the main looper; with a link
            // manager present, link outlines are requested too.
            mViewIsDirty = true;
            if (mLinkHighlightManager != null) {
                getAllLinkEnclosingPath();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }

        /**
         * ページ移動の失敗をリスナーに通知する。
         */
        @Override
        public void notifyPageChangeFailure(LogicalDirection direction) {
            // Lets the operator or scroller report a refused page move through the same listener
            // as direct moves.
            callPageChangeFailureListener(direction);
        }

        /**
         * スクロール方向が変わった場合、必要なら隣のページへ移動してからスクロール方向を変更する。
         *
         * @param direction 新しいスクロール方向
         * @param direction2 移動するページの方向(nullの場合は移動しない)
         */
        @Override
        public void notifyScrollDirection(PageView.ScrollDirection direction, LogicalDirection direction2) {
            // Only a real change does anything; the neighbour move is requested before
            // setScrollDirection, which paginates again.
            if (mScrollDirection != direction) {
                if (direction2 != null) {
                    goNeighborPage(direction2, false, true);
                }
                setScrollDirection(direction);
            }
        }

        @Override
        public void notifyScrollForceStopped(MotionEvent startEvent) {
            // 各GestureDetectorにキャンセルイベントを通知する
            MotionEvent cancelEvent = MotionEvent.obtain(startEvent);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(cancelEvent);
            }
            mComicGestureDetector.onTouchEvent(cancelEvent);
        }

        /**
         * スクロールが停止した時に呼んで貰うためのフックメソッド
         *
         * @see ComicScroller.Callback#notifyScrollStopped()
         */
        @Override
        public void notifyScrollStopped() {
            Log.d("PageViewComic::notifyScrollStopped()");
            // Snaps paged mode to a sheet and ends the scrolling state before analytics are
            // computed.
            adjustScrollPosition();
            mIsScrolling = false;

            float scale = getScale();
            if (scale > 1.0f) {
                //拡大表示中のスクロールのみ分析対象に記録する
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, true);
            }
        }

        /**
         * Called while the scroller moves; each offset change seeks the operator to the new
         * position and redraws.
         */
        @Override
        public void updateScrollOffset() {
            mIsScrolling = true;
            Log.d("PageViewComic:updateScrollOffset()");

            float scrollOffsetX = mComicScroller.getScrollOffsetX();
            float scrollOffsetY = mComicScroller.getScrollOffsetY();

            goSpecificScrollOffset(scrollOffsetX, scrollOffsetY);

            Log.d("setScrollOffset()invalidate()");
            invalidate();
        }

        @Override
        public void onShowCustomView(final CustomViewListener.CustomViewContainer container) {
            Log.d("onShowCustomView");
            if (mCustomViewListener != null) {
                mCustomViewListener.onShowCustomView(container.view, new CustomViewListener.Callback() {
                    @Override
                    public void updateSpreadView(ArrayList<CustomViewListener.CustomViewContainer> newContainers) {
                        // When the spread changes, the original custom view is redrawn and each
                        // new container is laid out again.
                        container.view.invalidate();
                        for (CustomViewListener.CustomViewContainer customViewContainer : newContainers) {
                            customViewContainer.view.requestLayout();
                        }
                    }
                });
            }
        }

        @Override
        public void onSelectionPositionChanged(SelectionListener.SelectionState selectionState) {
            Log.d("onSelectionPositionChanged");
            // Both handle parameter sets are expected to be non-null, since their character
            // positions are read right away.
            mStartSelectionParameters = selectionState.startHandleParams;
            mEndSelectionParameters = selectionState.endHandleParams;
            mStartSelectionPosition = mStartSelectionParameters.getCharacterPosition();
            mEndSelectionPosition = mEndSelectionParameters.getCharacterPosition();
            mSelectedText = selectionState.text;
            if (mSelectionListener != null) {
                mSelectionListener.onSelectionChanged();
            }
        }

        /**
         * Fixes which page stays put while sheets are re-laid out: the operator is asked for the
         * sheet at the offset, and the rendered sheet containing the touch point becomes the
         * anchor used by onNewSheet.
         */
        @Override
        public void requestScrollAdjust(Point touchPoint, Point scrollOffset) {
            Log.d("PageViewComic:requestScrollAdjust()");

            // If no rendered sheet contains the touch point, the anchor stays Integer.MIN_VALUE,
            // so every new sheet compares as later and is shifted.
            mScrollAdjustStartPageNo = Integer.MIN_VALUE;

            mContentOperator.getSheetByScrollOffset(scrollOffset.x, scrollOffset.y, getScale());

            RenderedSheet[] sheets = mComicRenderedSheets.getRenderingSheets();
            if (sheets != null) {
                int len = sheets.length;
                for (int i = 0; i < len; i++) {
                    RenderedSheet rs = sheets[i];
                    if (rs == null) {
                        continue;
                    }
                    SheetImage si = rs.sheetImage;
                    if (si == null) {
                        continue;
                    }
                    Rect sheetImageRect = new Rect(si.getHorizontalScrollOffset(), si.getVerticalScrollOffset(), si.getHorizontalScrollOffset() + si.getSize().getWidth(), si.getVerticalScrollOffset() + si.getSize().getHeight());
                    if (sheetImageRect.contains(touchPoint.x, touchPoint.y)) {
                        mScrollAdjustStartPageNo = rs.minPageNo;
                        Log.d("PageViewComic:requestScrollAdjust() mScrollAdjustStartPageNo = " + mScrollAdjustStartPageNo);
                        return;
                    }
                }
            }
        }

        @Override
        public void onSingleTapConfirmed(PointF touchPoint) {
            if (mPageAnalyticsListener == null) {
                return;
            }
            mPageAnalyticsListener.onPageTapped(touchPoint);
        }

        @Override
        public void onSingleTapConfirmed(BookContentMotionEvent bme) {
            Log.d("onSingleTapConfirmed");
            if (mUserEventListener == null) {
                return;
            }
            MotionEvent me = bme.getMotionEvent();
            if (me != null) {
                PointF touchPoint = new PointF(me.getX(), me.getY());
                // fromUnscaledSheet returns false in this class, so a tap carrying a motion event
                // ends here and only taps without one reach the listener.
                if (fromUnscaledSheet(touchPoint)) {
                    me.setLocation(touchPoint.x, touchPoint.y);
                } else {
                    return;
                }
            }

            mUserEventListener.onSingleTapConfirmed(bme);
        }

        /**
         * Pinch scale from the gesture listener: advertisement pages are kept at 1.0, and the
         * focus is mirrored for right-to-left horizontal layout before the scroller scales around
         * it.
         */
        @Override
        public void setScale(float scale, int focusX, int focusY) {
            // 縮小率を調整する
            // 広告ページの場合には縮小率を1.0倍にする
            RenderedSheet currentPage = getCurrentRenderedSheet();
            if (currentPage != null && mAdvertisementManager != null) {
                AdvertisementManager.Advertisement ad = mAdvertisementManager.getAdvertisement(currentPage.minPageNo);
                if (ad != null) {
                    scale = 1.0f;
                }
            }
            Size2D size = mContentOperator.getViewSize();

            PointF focus;
            if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
                    && mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                // Example: view width 1080, focusX 300 gives 780.
                focus = new PointF(size.getWidth() - focusX, focusY);
            } else {
                focus = new PointF(focusX, focusY);
            }
            mScaleFocus = focus;
            mComicScroller.setScale(scale, mScaleFocus);

            invalidate();
        }

        @Override
        public void requestSeek(int pageNo) {
            Log.d("requestSeek(pageNo = " + pageNo + ")");
            // Integer.MIN_VALUE asks for "stay where we are": the current page clamped to the
            // valid range, or page 0 when none is shown yet. Example: min 0, max 99, current 120
            // gives 99.
            if (pageNo == Integer.MIN_VALUE) {
                if (mCurrentPageNo != Integer.MIN_VALUE) {
                    PageNoManager pageNoManager = getPageNoManager();
                    pageNo = Math.min(Math.max(mCurrentPageNo, pageNoManager.getMinPageNo()), pageNoManager.getMaxPageNo());
                } else {
                    pageNo = 0;
                }
                Log.d("requestSeek(new pageNo = " + pageNo + ")");
            }

            goSpecificPage(pageNo);
        }

        @Override
        public void onViewSizeError() {
            Log.d("onViewSizeError");
        }

        @Override
        public void onScaleBegin(float startScale) {
            // With pinch disabled nothing happens; otherwise the link highlight is cleared first
            // and analytics get both finger positions.
            if (!isPinchEnabled()) {
                return;
            }
            unhighlightLink();
            if (mPageAnalyticsListener == null) {
                return;
            }
            if (mLastTouchedPoints == null) {
                return;
            }
            mPageAnalyticsListener.onPagePinchOnStarted(mLastTouchedPoints[0], mLastTouchedPoints[1]);
        }

        @Override
        public void onScaleEnd(float finalScale) {
            // Analytics get the pinch end points when known, then the visible page areas after the
            // zoom.
            if (mPageAnalyticsListener != null && mLastTouchedPoints != null) {
                mPageAnalyticsListener.onPagePinchOnEnded(mLastTouchedPoints[0], mLastTouchedPoints[1]);
            }
            calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
        }

        @Override
        public void onScrollFinished() {
            // In continuous scroll every finished scroll is measured; in paged modes only scrolls
            // while zoomed, and both flags are cleared afterwards.
            if (mAnimationType == PageView.AnimationType.SCROLL) {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL);
            } else if (getScale() > 1.0F) {
                // 1.0Fよりも大きい場合は拡大時のフリックなので、スクロール時のデータを取得する。
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL);
            }
            mIsPageMovedToNeighbor = false;
            mIsScrolling = false;
        }
    }
}
