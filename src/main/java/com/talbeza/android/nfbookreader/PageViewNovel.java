/*
 * Displays a book as a paged, zoomable Android view. It draws rendered sheets from a
 * ContentOperatorProxy, places and scales them with a SheetPlacer, and hands page-turn curls to a
 * CurlView. All three collaborators report back through one CallbackImpl, which drives
 * invalidation, page switches, selection state and listener notifications. Each onDraw first
 * checks whether an off-screen buffer is needed, then lets onBeforeDrawView detect a page change
 * and apply the sheet's direction and scale settings, and then draws either the curl or the placed
 * sheets. Background requests travel as TaskBroker objects, which are either awaited by blocking
 * getters or delivered to mHandler as messages.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.Drawer;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.collect.Lists;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 小説用のページ表示ビュー。
 */
public class PageViewNovel extends View {

    /**
     * Video setting callback that can also be written. The public setters store the poster bitmap
     * and the loading view here, and the content operator reads them back through the
     * VideoSettingCallback getters it receives in the constructor.
     */
    interface SettableVideoSettingCallback extends VideoSettingCallback {
        void setDefaultVideoPoster(Bitmap poster);

        void setVideoLoadingProgressView(View view);
    }

    /**
     * Message codes for mHandler. highlightLink, getAllLinkEnclosingPath and
     * setScrollChangedRecently use the values 1, 2 and 3 as literals, so changing a value here
     * also means changing those calls.
     */
    private static final int MSG_UPDATE_HIGHLIGHT_RECTS = 1;
    private static final int MSG_RESET_SCROLL_CHANGED_RECENTLY = 2;
    private static final int MSG_UPDATE_ALL_LINK_PATH = 3;

    /**
     * Stroke width of the scaling frame in density-independent pixels. createScalingFramePaint
     * multiplies it by the display density and rounds, so at density 2.0 the stroke is 12 px.
     */
    private static final float SCALING_FRAME_WIDTH = 6f; // in dips
    /**
     * Starting value of the view-side zoom limit. updateSheetPlacerScaleSettings gives the
     * SheetPlacer the smaller of this limit and the current sheet's own maximum.
     */
    private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;
    /**
     * Equals the 300 ms delay that setScrollChangedRecently passes as a literal. The quick-draw
     * flag clears that long after the last scroll change.
     */
    private static final int CONTINUAL_SCROLL_CHANGE_THRESHOLD_MS = 300;
    /**
     * Side from which a newly shown page starts scrolling when no neighbor move set another side.
     * updateCurrentSheetProperties restores this value after each page change.
     */
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;

    /**
     * Outline paint for the zoom frame. It is transparent until setScalingFrameColor gives it a
     * color.
     */
    private final Paint   mScalingFramePaint;
    /**
     * Custom scroll indicator. onSizeChanged and updateCurrentSheetProperties keep its view size,
     * sheet size and sheet ID in step with the SheetPlacer.
     */
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
    /**
     * Optional link glow manager. Every use checks it for null, so leaving it unset turns off link
     * glow updates, and MSG_UPDATE_ALL_LINK_PATH results are then dropped.
     */
    private LinkHighlightManager mLinkHighlightManager;

    /* rendering parameters */
    private PageView.ScrollState mScrollState;
    /**
     * Page-curl renderer. While it is active, drawCanvas hands the whole frame to it instead of
     * the SheetPlacer path.
     */
    private CurlView mCurlView;
    /**
     * Off-screen buffer. While mBitmapCanvas is non-null, drawViewUsingSheetPlacer draws into it
     * and then copies mBitmap onto the real canvas, and updateViewBuffer skips its size checks.
     */
    private Bitmap   mBitmap = null;
    private Canvas   mBitmapCanvas = null;
    /**
     * Taken from the current sheet's ScaleSetting, where a null user-scalable flag counts as
     * scalable. CallbackImpl.isPinchEnabled combines it with mPinchEnabled.
     */
    private boolean mCurrentSheetIsScalable;
    /**
     * Last page number handled by onBeforeDrawView. A mismatch with the operator's current page is
     * how a page change is detected. onSizeChanged sets it to Integer.MIN_VALUE, so the next drawn
     * page counts as changed.
     */
    private int mCurrentPageNo;

    /* default scaling (zoom) setting */
    private static final ScaleSetting DEFAULT_SCALE_SETTING = new ScaleSetting(1.0f, 0.0f, Float.POSITIVE_INFINITY, true);

    /**
     * Package-visible source of sheets, page numbers and all background requests. It is built in
     * the constructor with the shared CallbackImpl.
     */
    final ContentOperatorProxy mContentOperator;

    /* related other classes */
    private final SheetPlacer mSheetPlacer;
    /**
     * Optional detector set from outside. onTouchEvent feeds it every event before selection or
     * sheet handling.
     */
    private GestureDetector mGestureDetector;

    // animation parameters
    private int mSlideAnimationDuration;

    private boolean mIsScrollStateSame = false;

    /**
     * Density passed to the content operator for layout. It is 1.0 when scaling to density is
     * switched off.
     */
    private float mDensity;

    /**
     * Handles drawn at the two ends of a selection. The constructor installs
     * DefaultSelectionHandle instances, and the setters can replace them.
     */
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    /**
     * Set by CallbackImpl.onSelectionPositionChanged and cleared to null by
     * CallbackImpl.endSelection. handleSelectionTouchEvent copies each stored position into the
     * matching parameters before hit-testing.
     */
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    /* position of selection handle ( in page view coordinates ) */
    private RectF             mStartSelectionPosition;
    private RectF             mEndSelectionPosition;
    /**
     * Text of the current selection. getSelectedText returns it only while mIsSelecting is true.
     */
    private String mSelectedText;

    /**
     * True after a touch that mapped onto the sheet requested a link outline. mHighlightPath holds
     * the outline that MSG_UPDATE_HIGHLIGHT_RECTS delivers, and unhighlightLink clears both.
     */
    private boolean mHighlight;
    private Paint mHighlightPaint;
    private Path mHighlightPath;

    // Set this flag to true if the rendering data of the current view
    // is dirty (must be redrawn)
    private boolean mViewIsDirty = true;
    // Set this flag to true if the scroll position has recently changed.
    private boolean mScrollChangedRecently = false;

    /**
     * Read by resetScroll when the page changes. goNeighborPageWithoutAnimation sets it to the
     * reverse of the move direction, and seeks and page changes put it back to the default.
     */
    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;

    /**
     * Fill paint for the gaps between sheets. It stays transparent until setInterpageSpaceColor
     * changes its color.
     */
    private static Paint createInterpageSpacePaint() {
        Paint interpageSpacePaint = new Paint();
        interpageSpacePaint.setColor(Color.TRANSPARENT); // We always make this transparent
        interpageSpacePaint.setStyle(Paint.Style.FILL);
        return interpageSpacePaint;
    }

    /**
     * Builds the zoom frame paint with a stroke in physical pixels, rounded from
     * SCALING_FRAME_WIDTH times the display density.
     */
    private static Paint createScalingFramePaint(Context context){
        float dipsToPx = context.getResources().getDisplayMetrics().density;
        Paint scalingFramePaint = new Paint();
        scalingFramePaint.setColor(Color.TRANSPARENT);
        scalingFramePaint.setStyle(Paint.Style.STROKE);
        scalingFramePaint.setStrokeWidth(Math.round(PageViewNovel.SCALING_FRAME_WIDTH * dipsToPx));
        return scalingFramePaint;
    }

    /**
     * Controls whether curl can take over touches, how the SheetPlacer scrolls and switches
     * sheets, and whether sheet changes animate.
     */
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;

    /**
     * Scroll axis used in slide and none modes. Changing it through setScrollDirection repaginates
     * a loaded book.
     */
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    /**
     * Action that SheetPlacer.startScroll uses for animated neighbor moves outside curl mode.
     * updatePageViewScrollAction picks it from the book's page view type.
     */
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    /**
     * True from startSelection until CallbackImpl.endSelection. While it is set, onTouchEvent
     * routes touches only to selection handling.
     */
    private boolean mIsSelecting = false;

    // Pinch zoom flag.  If true, enable pinch zoom.
    private boolean mPinchEnabled = true;
    // Maximum value of pinch zoom of current sheet
    private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;
    /**
     * Always at least 1, because setMaxClampedScale raises smaller values and NaN to 1.
     */
    private float mMaxClampedScale = PageViewNovel.DEFAULT_MAX_CLAMPED_SCALE; // initial value: 4f
    // Default background color
    private int mDefaultColor = Color.BLACK;

    /* progress dialog to show over the page view */
    private ProgressDialogManager mProgressDialogManager = null;

    private PageView.ScaleListener mScaleListener = null;

    private PageView.OnPageChangedListener mOnPageChangedListener = null;
    /* Listeners that respond to fail in changing page */
    private PageView.PageChangeFailureListener mPageChangeFailureListener = null;
    /* Listeners for bad contents */
    private PageView.BadContentListener mBadContentListener = null;
    /* Listeners for custom views */
    private PageView.CustomViewListener mCustomViewListener = null;
    /* Listeners for re-draw detection */
    private PageView.DrawListener mDrawListener = null;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;
    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;
    private PageView.SelectionListener mSelectionListener = null;
    /* Listeners for highlight information */
    private PageView.HighlightListener mHighlightListener = null;
    private UserEventListener mUserEventListener = null;

    /* Listeners for acsm operation */
    private ContentMessage.ContentMessageListener mACSMessageListener = null;
    /**
     * Last message posted through postMessage. It stays referenced after being handed to the
     * content operator.
     */
    private ContentMessage mACSMessage = null;

    // the whether enables the UserEventListener or not. Default is disabled.
    private boolean mUserEventListenerEnabled = false;

    /**
     * When true, page changes keep the current zoom: goNeighborPage skips the reset to 1, and
     * resetScroll is told not to reset the scale.
     */
    private boolean mKeepScale = false;

    private PageView.AudioPlayingType mAudioPlayingType = PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE;
    private PageView.MediaPlayerType mAudioPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;
    private PageView.MediaPlayerType mVideoPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;

    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    /**
     * Wall-clock time at which the current page was reported to analytics. It is -1 until the
     * first report, so that report carries an elapsed time of -1.
     */
    private long mPageOpenedTimeAt = -1;
    /**
     * Analytics page number of the previously reported page. It starts at Integer.MIN_VALUE.
     */
    private int mLastPageNo = Integer.MIN_VALUE;
    /**
     * Screen coordinates of the two fingers from the latest two-pointer event, or null after any
     * other event.
     */
    private PointF[] mLastTouchedPoints = new PointF[2];
    /**
     * Areas last reported or assumed visible, used to skip repeated scroll reports. The initial
     * single entry has an unknown page and the full 0 to 100 percent rectangle.
     */
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea =
            new PageView.PageAnalyticsListener.PageAnalyticsArea[]
            { new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0, 0, 100, 100)) };

    private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    /**
     * Package-visible and optional. Drawing and touch handling bracket their work with onDrawBegin
     * and onDrawEnd when it is set, and setScale keeps sheets that carry an advertisement at scale
     * 1.
     */
    AdvertisementManager mAdvertisementManager;
    private boolean mFlickSwitchingEnabled = false;

    /**
     * Cleared by releaseInternalResources once the operator has been stopped.
     */
    boolean mIsStartedContentOperator;
    /**
     * Last size seen by onSizeChanged. It is used to detect real size changes and is passed to the
     * advertisement manager.
     */
    private Rect mViewSize = new Rect(0,0,0,0);
    private boolean mScalesContentLayoutToDensity = true;

    /**
     * Largest pbuffer width among the EGL configurations, read once in the constructor.
     * updateViewBuffer compares sheet sizes against it.
     */
    private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
    /**
     * Maps a sheet's maxPageNo to its largest measured dimension, so updateViewBuffer measures
     * each sheet once. It is cleared on neighbor moves, new content, invalidatePage, pause and
     * stop.
     */
    private HashMap<Integer, Integer> mTextureSizeCache = null;

    // Message handler. Call invalidate to redraw view on main thread
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case reads msg.obj as the TaskBroker that highlightLink or
            // getAllLinkEnclosingPath attached with addDoneMessage. Handled cases fall through to
            // one invalidate at the end.
            switch(msg.what) {
            case MSG_UPDATE_HIGHLIGHT_RECTS:
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_HIGHLIGHT_RECTS)");
                @SuppressWarnings("unchecked")
                TaskBroker<?, Path> taskBroker1 = (TaskBroker<?, Path>)msg.obj;
                try {
                    // Replaces the link outline. drawCanvasUsingSheetPlacer hands it to the Drawer
                    // on the redraw requested below.
                    mHighlightPath = taskBroker1.getUninterruptibly();
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                break;
            case MSG_RESET_SCROLL_CHANGED_RECENTLY:
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_RESET_SCROLL_CHANGED_RECENTLY)");
                // Returns without the shared invalidate, because setScrollChangedRecently already
                // redraws when the flag drops from true to false.
                setScrollChangedRecently(false);
                return;
            case MSG_UPDATE_ALL_LINK_PATH:
                // The link manager may have been removed after the request was made, in which case
                // the result is discarded without a redraw.
                if (mLinkHighlightManager == null) return;
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_ALL_LINK_PATH)");
                @SuppressWarnings("unchecked")
                TaskBroker<?, LinkHighlightArea[]> taskBroker2 = (TaskBroker<?, LinkHighlightArea[]>)msg.obj;
                try {
                    LinkHighlightArea[] linkHighlightAreas = taskBroker2.getUninterruptibly();
                    // A null result adds no areas but still leads to the redraw below.
                    if (linkHighlightAreas != null) {
                        mLinkHighlightManager.addLinkHighlightArea(linkHighlightAreas);
                    }
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                break;
            default:
                // Unknown message codes return without redrawing.
                return;
            }
            invalidate();
        }
    };

    // Holds the poster image and the loading view used for video playback
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        // Values kept only in memory; the content operator reads them through the getters below.
        private Bitmap mDefaultVideoPoster = null;
        private View mVideoLoadingProgressView = null;

        @Override
        public void setDefaultVideoPoster(Bitmap poster) {
            mDefaultVideoPoster = poster;
        }

        @Override
        public void setVideoLoadingProgressView(View view) {
            mVideoLoadingProgressView = view;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mVideoLoadingProgressView;
        }
    };

    /**
     * Hides the dialog whether or not rendering is still in progress.
     */
    private void dismissProgressDialog() {
        if (mProgressDialogManager == null) return;
        mProgressDialogManager.dismissProgressDialog();
    }

    /**
     * Called when a new sheet arrives. The dialog stays up while the operator is still rendering
     * and goes away only once isLoading is false.
     */
    private void dismissProgressDialogIfLoaded() {
        if (mProgressDialogManager == null) return;

        // Dismiss the dialog only after the content has been loaded.
        if (!isLoading()) {
            mProgressDialogManager.dismissProgressDialog();
            Log.t("PAGE_LOADED: pagenum=" + mCurrentPageNo);
        }
    }

    public PageViewNovel(final Context context) {
        this(context, null);
    }

    /**
     * Below API level 18 (JELLY_BEAN_MR2) the view is drawn in a software layer. The single
     * CallbackImpl must exist before the operator, curl view and sheet placer, which all receive
     * it. setScalesContentLayoutToDensity and setVideoSettingListener forward to mContentOperator,
     * so they must come after it is created. The slide duration starts from the placer's own
     * auto-scroll duration, and the EGL query runs once here.
     */
    public PageViewNovel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        mIsStartedContentOperator = false;

        mBitmapCanvas = new Canvas();

        initScrollbarConfig(context);
        // Default handles for both selection ends; callers can replace them through the setters.
        setStartSelectionHandle(new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.START));
        setEndSelectionHandle(new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.END));
        float density = getResources().getDisplayMetrics().density;
        CallbackImpl callbackImpl = new CallbackImpl();
        mContentOperator =  new ContentOperatorProxy(context, callbackImpl);
        mCurlView = new CurlView(callbackImpl, density);
        mSheetPlacer = new SheetPlacer(context, callbackImpl);
        setScalesContentLayoutToDensity(true /* scalesContentLayoutToDensity */);

        mSlideAnimationDuration = mSheetPlacer.getAutoScrollDuration();

        mScalingFramePaint = createScalingFramePaint(context);
        setVideoSettingListener(this.mSettableVideoSettingCallback);
        mOpenGLMaximumTextureSize = getOpenGLMaximumTextureSize();
        Log.d("PageViewNovel::OpenGLMaximumTextureSize = " + mOpenGLMaximumTextureSize);
        mTextureSizeCache = new HashMap<>();
    }

    /**
     * Reports the given view area, converted to percentages of each visible page, to the page analytics listener.
     */
    private void calcContentCoordinateForPageAnalytics(float scale, RectF viewArea,
            PageView.PageAnalyticsListener.PageAnalyticsType type, boolean suppressScrollNotification) {
        if (mPageAnalyticsListener == null || viewArea == null || type == null) {
            return;
        }
        int[] currentPageNos = getCurrentPageNos();
        Rect[] currentPageBounds = getCurrentPageBounds();
        if (currentPageNos == null || currentPageBounds == null) {
            return;
        }
        // Converts the integer page bounds to floats so they can be intersected with the area.
        RectF[] pageRects = roundRect(currentPageBounds);
        int length = currentPageNos.length;
        ArrayList<PageView.PageAnalyticsListener.PageAnalyticsArea> areaList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // A fresh copy is built for each page because RectF.intersect overwrites area.
            // Dividing by the scale gives unscaled sheet coordinates. For a view area
            // (600,0,1000,400) at scale 2, the copy is (300,0,500,200); with page A at
            // (0,0,400,800) it becomes (300,0,400,200).
            RectF area = scaleDownRectF(viewArea, scale);
            if (area.intersect(pageRects[i])) {
                // Make the area relative to the page's top-left corner
                if (pageRects[i].left > 0.0f) {
                    area.offset(-pageRects[i].left, 0.0f);
                }
                if (pageRects[i].top > 0.0f) {
                    area.offset(0.0f, -pageRects[i].top);
                }
                // Converts each edge to a percentage of the page size. Continuing the example,
                // page A reports (75,0,100,25) and page B reports (0,0,25,25).
                areaList.add(new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(currentPageNos[i]),
                        new RectF(Math.abs(area.left) / pageRects[i].width() * 100.0f,
                        Math.abs(area.top) / pageRects[i].height() * 100.0f,
                        Math.abs(area.right) / pageRects[i].width() * 100.0f,
                        Math.abs(area.bottom) / pageRects[i].height() * 100.0f)));
            }
        }
        // When no page intersects the area, nothing is reported and mLastDisplayedArea keeps its
        // old value.
        if (areaList.isEmpty()) {
            return;
        }
        PageView.PageAnalyticsListener.PageAnalyticsArea[] areas =
                areaList.toArray(new PageView.PageAnalyticsListener.PageAnalyticsArea[areaList.size()]);
        // Zoom results are always reported. Scroll results are reported only when not suppressed
        // and when they differ from the last areas. In every case mLastDisplayedArea takes the new
        // areas.
        if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM) {
            mPageAnalyticsListener.onPageZoomed(areas);
        } else if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL && !suppressScrollNotification
                && !isSameArea(areas, mLastDisplayedArea)) {
            mPageAnalyticsListener.onPageScrolled(areas);
        }
        mLastDisplayedArea = areas;
    }

    /**
     * Converts a page number to the 1-based number reported to the analytics listener.
     */
    private int calculatePageNoForAnalytics(int pageNo) {
        // Returns Integer.MIN_VALUE while the page count is not fixed. Otherwise it counts from 1
        // at the minimum page: with minimum page 5, page 7 becomes 3. An incoming
        // Integer.MIN_VALUE is passed through unchanged.
        PageNoManager pageNoManager = getPageNoManager();
        if (!pageNoManager.pageCountIsFixed()) {
            return Integer.MIN_VALUE;
        }
        if (pageNo != Integer.MIN_VALUE) {
            pageNo = pageNo - pageNoManager.getMinPageNo() + 1;
        }
        return pageNo;
    }

    /**
     * Reports the move from the last analytics page to the current one together with the time
     * spent on the old page. The elapsed time is the difference between two
     * System.currentTimeMillis readings, narrowed to int.
     */
    private void callAnalyticsListenerOnPageChanged() {
        if (mPageAnalyticsListener == null) {
            return;
        }
        // Time spent on the previous page, or -1 if unknown
        int elapsedMillis = -1;
        long currentTimeMillis = System.currentTimeMillis();
        if (mPageOpenedTimeAt > 0L) {
            elapsedMillis = (int) (currentTimeMillis - mPageOpenedTimeAt);
        }
        mPageOpenedTimeAt = currentTimeMillis;
        int lastPageNo = mLastPageNo;
        int pageNo = calculatePageNoForAnalytics(getCurrentPageNo());
        mPageAnalyticsListener.onPageChanged(lastPageNo, pageNo, elapsedMillis);
        mLastPageNo = pageNo;
        int[] currentPageNos = getCurrentPageNos();
        int length = currentPageNos.length;
        // After a page change, every shown page is assumed fully visible. The next scroll report
        // is therefore compared against full 0 to 100 rectangles.
        mLastDisplayedArea = new PageView.PageAnalyticsListener.PageAnalyticsArea[length];
        for (int i = 0; i < length; i++) {
            mLastDisplayedArea[i] = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(currentPageNos[i]),
                    new RectF(0.0f, 0.0f, 100.0f, 100.0f));
        }
    }

    /**
     * Detaches a replaced drawable so it no longer calls back into this view and has no scheduled
     * frames left.
     */
    private void dispose(Drawable background) {
        if (background == null) return;
        background.setCallback(null);
        unscheduleDrawable(background);
    }

    private static void cancelThread(CancellableThread thread) {
        if (thread == null) return;
        thread.cancel();
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(mDefaultColor);
        }
    }

    /**
     * Bitmap filtering is skipped while shouldDrawQuickly holds, that is during recent scrolling,
     * auto-scrolling or a pinch. It is switched on again for the frame drawn once these settle.
     */
    private Paint createSheetPaint() {
        Paint paint = new Paint();
        if (!shouldDrawQuickly()) {
            paint.setFilterBitmap(true);
        }
        return paint;
    }

    /**
     * Recreates the off-screen bitmap of the view size.
     * Before Android O the bitmap is created only if forceCreate is true.
     */
    private void createViewBitmap(boolean forceCreate) {
        // Always drops the old canvas and recycles the old bitmap first.
        mBitmapCanvas = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Before Android O, an unforced call leaves no buffer, so drawing goes straight to the
        // view canvas. updateViewBuffer forces a buffer when a sheet is too large.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !forceCreate) {
            return;
        }
        mBitmapCanvas = new Canvas();
        // The buffer is a full-view ARGB_8888 bitmap; drawViewUsingSheetPlacer copies it at (0,0).
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBitmapCanvas.setBitmap(mBitmap);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at (0,0) through this view's own dispatch, so the gesture
     * detector, SheetPlacer and curl view drop any gesture in progress. The event is recycled
     * after dispatch.
     */
    private void dispatchCancelEvent() {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        dispatchTouchEvent(event);
        event.recycle();
    }

    private void callOnPageDrawMiss() {
        if (mDrawListener != null) mDrawListener.onPageDrawMiss();
    }

    // Call the OnPageChangedListener
    private void callOnPageChangedListener(int position) {
        // The listener receives the new page number together with the current first-page and
        // last-page answers, which can be false while page limits are not yet fixed.
        if (mOnPageChangedListener != null) mOnPageChangedListener.onPageChanged(position, isLastPage(), isFirstPage());
    }

    private void callOnPageDrawFinished() {
        if (mDrawListener != null) mDrawListener.onPageDrawFinished();
    }

    // Call PageChangeFailureListener
    private void callPageChangeFailureListener(LogicalDirection direction) {
        if (mPageChangeFailureListener == null) return;
        mPageChangeFailureListener.onPageChangeFailure(direction);
    }

    /**
     * Draw the content.
     */
    private void drawCanvas(final Canvas canvas) {
        // The advertisement manager brackets the whole frame with onDrawBegin and onDrawEnd.
        if (mAdvertisementManager != null) {
            mAdvertisementManager.onDrawBegin();
        }
        // Runs before the renderer is chosen, so a page change, its listener calls and the new
        // sheet settings apply to this very frame.
        onBeforeDrawView();

        if (!mCurlView.isActive())
            drawViewUsingSheetPlacer(canvas);
        else
            mCurlView.redraw(canvas);

        if (mAdvertisementManager != null) {
            mAdvertisementManager.onDrawEnd();
        }
    }

    /**
     * Asks EGL for the largest pbuffer width that any configuration supports. It returns 0 when
     * there is no default display, which makes updateViewBuffer choose the off-screen buffer for
     * any non-empty sheet.
     */
    private int getOpenGLMaximumTextureSize() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            return 0;
        }

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        // The first eglGetConfigs call passes a null array and only fills in the number of
        // configurations; the second call fills the array of that size.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] configurationAttribute = new int[1];
        int maximumTextureSize = 0;
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH,
                                   configurationAttribute);

            // Take the largest width among all configurations
            maximumTextureSize = Math.max(maximumTextureSize, configurationAttribute[0]);
        }
        // Closes the display connection that was opened only for this query.
        egl.eglTerminate(display);
        return maximumTextureSize;
    }

    private void initScrollbarConfig(Context context) {
        setFocusable(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
    }

    /** ビットマップ経由の描画処理 */
    private void drawViewUsingSheetPlacer(Canvas canvas) {
        // Nothing is drawn until the operator has a current sheet. With a buffer, the sheet is
        // drawn into the bitmap and then copied unscaled; otherwise it is drawn straight to the
        // given canvas.
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
        if(sheet == null) return;
        if(mBitmapCanvas != null) {
            if(canvas == null) return;
            drawCanvasUsingSheetPlacer(mBitmapCanvas);
            canvas.drawBitmap(mBitmap, 0f, 0f, null);
        } else {
            if(canvas != null) {
                drawCanvasUsingSheetPlacer(canvas);
            }
        }
    }

    private void drawCanvasUsingSheetPlacer(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Fetches all three sheets so the placer can show neighbors during scrolls.
        RenderedSheet sheetPrevious = mContentOperator.getPreviousSheet();
        RenderedSheet sheetCurrent  = mContentOperator.getCurrentSheet();
        RenderedSheet sheetNext     = mContentOperator.getNextSheet();

        // 前後のページの広告配置情報を通知する。
        if(mAdvertisementManager != null) {
            // The advertisement manager is told about the neighboring pages even when the current
            // sheet is not rendered yet, because this happens before the null check below.
            mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(mAdvertisementViewProvider, sheetPrevious, sheetCurrent, sheetNext);
        }

        if (sheetCurrent == null) {
            return;
        }

        // First, clear the canvas, using the right background color
        canvas.drawColor(getDefaultColor());

        // The Drawer gathers the sheets, paints, highlight and selection state. mSheetPlacer.draw
        // then positions them, with the keep-scale flag passed along.
        Drawer drawer = new Drawer(canvas);
        drawer.setPreviousSheet(sheetPrevious);
        drawer.setCurrentSheet(sheetCurrent);
        drawer.setNextSheet(sheetNext);
        drawer.setScaledSheets(getScaledSheets());
        drawer.setSheetPaint(createSheetPaint());
        drawer.setIntersheetSpacePaint(mInterpageSpacePaint);
        drawer.setHighlightPath(mHighlightPath);
        drawer.setHighlightPaint(getHighlightPaint());
        drawer.setStartSelectionHandle(mStartSelectionHandle);
        drawer.setStartSelectionPosition(mStartSelectionPosition);
        drawer.setEndSelectionHandle(mEndSelectionHandle);
        drawer.setEndSelectionPosition(mEndSelectionPosition);

        drawer.setScalingFramePaint(mScalingFramePaint);
        drawer.setStartSelectionParameters(mStartSelectionParameters);
        drawer.setEndSelectionParameters(mEndSelectionParameters);
        drawer.setAdvertisementManager(mAdvertisementManager);
        mSheetPlacer.draw(drawer, getKeepScale());


        // The custom indicator and the standard scrollbars are drawn last, on top of the sheets.
        mScrollIndicator.draw(canvas);
        onDrawScrollBars(canvas);
    }

    /**
     * Stops any glow in progress, then asks the operator for the outlines of every link on the
     * sheet.
     */
    private void getAllLinkEnclosingPath() {
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }
        // The broker's input is null because the request covers the whole sheet. Its result comes
        // back through MSG_UPDATE_ALL_LINK_PATH, which has the value 3.
        TaskBroker broker = new TaskBroker<>(null);
        // 完了時に mHandler へメッセージ 3 が送られる
        broker.addDoneMessage(mHandler.obtainMessage(3, broker));
        mContentOperator.requestAllLinkHighlightPath(broker);
    }

    /**
     * Returns null for books that are not BookEPUB; otherwise it returns the page view type for
     * the current orientation.
     */
    private BookEPUB.OMFPageViewType getCurrentOMFPageViewType() {
        Book book = getBook();
        if (!(book instanceof BookEPUB)) {
            return null;
        }
        return ((BookEPUB) book).computeOMFPageViewTypeInCurrentOrientation();
    }

    /**
     * Returns null at scale 1.0 or below, so the Drawer gets no scaled sheets and the operator is
     * not asked for them.
     */
    private Iterable<RenderedSheet> getScaledSheets() {
        float scale = getScale();
        // scale が 1.0f 以下の場合以下の Sheet は見えないのでチェックを行っている。
        if (scale <= 1.0f) return null;

        return mContentOperator.getScaledSheets();
    }

    /**
     * Uses the curl when isCurlViewInCharge holds; otherwise it starts a SheetPlacer scroll with
     * mGoNeighborPageScrollAction. The result is whether the animation started.
     */
    private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
        if (isCurlViewInCharge()) {
            return goNeighborPageWithCurlAnimation(direction);
        }
        return mSheetPlacer.startScroll(mGoNeighborPageScrollAction, direction);
    }

    private boolean goNeighborPageWithCurlAnimation(LogicalDirection direction) {
        // A second curl is refused while one is still running.
        if (mCurlView.isActive()) {
            return false;
        }
        // Stops any placer scroll first so the curl and the placer do not move at the same time.
        mSheetPlacer.stopScroll();
        RenderedSheet sheet = null;
        switch (direction) {
            case FORWARD:
                sheet = mContentOperator.getNextSheet();
                break;
            case BACKWARD:
                sheet = mContentOperator.getPreviousSheet();
                break;
            default:
                break;
        }
        // When the neighbor sheet is not rendered yet, the curl cannot start. The dialog is shown
        // and false is returned.
        if (sheet == null) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
            return false;
        }
        return mCurlView.doCurl(direction);
    }

    private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
        // Switches immediately. When the operator cannot switch, the failure listener is told and
        // false is returned.
        boolean switched = mContentOperator.switchToNeighborSheet(direction);
        if (!switched) {
            callPageChangeFailureListener(direction);
            return false;
        }
        // The next page starts scrolling from the side facing the page just left. resetScroll
        // reads this value when onBeforeDrawView detects the change.
        mNextInitialScrollSide = direction.reverse();
        invalidate();
        return switched;
    }

    /**
     * Resets the view for a jump: it stops scrolling, sets scale 1, resets the curl, stops the
     * link glow and restores the default scroll side, then seeks.
     */
    private boolean goSpecificPage(int pageNo, boolean seekFlag) {
        mSheetPlacer.stopScroll();
        setScale(1.0F);
        mCurlView.reset();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(true);
        }
        mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean sought = mContentOperator.seekByPageNo(pageNo, seekFlag);
        // A seek that succeeded but has no rendered sheet yet reports a draw miss and shows the
        // dialog until onNewRenderedSheet dismisses it.
        if (sought && mContentOperator.getCurrentSheet() == null) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return sought;
    }

    private boolean handleRelocatedMotionEvent(final MotionEvent event) {
        PointF pageViewPosition = new PointF(event.getX(), event.getY());
        // Converts the point to unscaled sheet coordinates in place. A touch outside the sheet is
        // dropped but still counts as handled.
        boolean inSheetArea = toUnscaledSheetCoordinates(pageViewPosition);

        if (!inSheetArea) return true;

        // イベントはコールバックで処理されるので、コピーを作る。
        MotionEvent copy = MotionEvent.obtain(event);
        RelocatedMotionEvent relocatedEvent = new RelocatedMotionEvent(copy, pageViewPosition);
        mContentOperator.handleRelocatedMotionEvent(relocatedEvent);
        return true;
    }

    private boolean handleSelectionTouchEvent(final MotionEvent event) {

        PointF position = new PointF(event.getX(), event.getY());
        // Outside the sheet the touch is ignored; inside, each handle is hit-tested against the
        // converted point.
        boolean inSheetArea = toUnscaledSheetCoordinates(position);

        if (!inSheetArea) return true;

        boolean onStartSelectionHandle = false;
        boolean onEndSelectionHandle = false;
        if(mStartSelectionPosition != null) {
            mStartSelectionParameters.mCharPos = mStartSelectionPosition;
            if(mStartSelectionHandle != null && mStartSelectionPosition != null) {
                onStartSelectionHandle =
                        mStartSelectionHandle.hitTest(position, mStartSelectionParameters);
            }
        }
        if(mEndSelectionPosition != null) {
            mEndSelectionParameters.mCharPos = mEndSelectionPosition;
            if(mEndSelectionHandle != null && mEndSelectionPosition != null) {
                onEndSelectionHandle = mEndSelectionHandle.hitTest(position, mEndSelectionParameters);
            }
        }

        // イベントはコールバックで処理されるので、コピーを作る。
        MotionEvent copy = MotionEvent.obtain(event);
        // The operator receives the copied event, the sheet point and which handle, if any, was
        // hit.
        SelectionMotionEvent selectionEvent = new SelectionMotionEvent(copy, position, onStartSelectionHandle, onEndSelectionHandle);
        mContentOperator.handleSelectionTouchEvent(selectionEvent);
        return true;
    }

    /**
     * タッチイベントをカールビューに渡す。描画中の場合は進捗ダイアログを表示する。
     */
    private void handleTouchEventWithCurlView(MotionEvent theEvent) {

        // While the operator is still rendering, the curl receives no event and the dialog is
        // shown instead.
        if (mContentOperator.isRendering()) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
        } else {
            mCurlView.onTouchEvent(theEvent);
            invalidate();
            // Once a curl is running, any link highlight is cleared.
            if (mCurlView.isActive()) {
                unhighlightLink();
            }
        }
    } // end handleTouchEventWithCurlView()

    /**
     * The curl handles touches only in CURL mode, when the sheet is not scrollable, when no
     * auto-scroll is running and when pages progress horizontally. If any of these fails, the
     * SheetPlacer handles the gesture alone.
     */
    private boolean isCurlViewInCharge() {
        if (getAnimationType() != PageView.AnimationType.CURL) {
            return false;
        }
        if (mSheetPlacer.isScrollable()) {
            return false;
        }
        if (mSheetPlacer.isAutoScrolling()) {
            return false;
        }
        if (!mSheetPlacer.getPageProgressionDirection().isHorizontal()) {
            return false;
        }
        return true;
    }

    /**
     * 2つの解析領域の配列が、同じページ番号で同じ領域を持つかをチェックする。
     * @param aadas1 解析領域の配列
     * @param aadas2 解析領域の配列
     * @return 同じならtrue, 違うならfalse。
     */
    private boolean isSameArea(PageView.PageAnalyticsListener.PageAnalyticsArea[] aadas1,
            PageView.PageAnalyticsListener.PageAnalyticsArea[] aadas2) {
        // Arrays of different lengths never match. Otherwise the page numbers and the areas must
        // match at every index.
        if (aadas1.length != aadas2.length) {
            return false;
        }

        for (int index = 0; index < aadas1.length; index++) {
            if(aadas1[index].pageNo != aadas2[index].pageNo) {
                return false;
            }

            if (!aadas1[index].equalArea(aadas2[index])) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Runs at the start of each frame. It handles a missing sheet, detects page changes and, only
     * when the view is dirty, re-applies the sheet properties and notifies listeners.
     */
    private void onBeforeDrawView() {
        RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
        if (currentSheet == null) {
            // the current sheet is not rendered yet
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
            // The draw miss is reported only when the operator has moved to a different page than
            // the one last drawn.
            if (mContentOperator.getCurrentPageNo() != mCurrentPageNo) {
                callOnPageDrawMiss();
            }
            return;
        }
        dismissProgressDialog();
        int currentPageNo = mContentOperator.getCurrentPageNo();
        boolean pageChanged = currentPageNo != mCurrentPageNo;
        // Listeners are called before mCurrentPageNo is updated. Marking the view dirty makes the
        // property update below run.
        if (pageChanged) {
            onPageChanged(currentPageNo);
            mCurrentPageNo = currentPageNo;
            mViewIsDirty = true;
        }
        // When neither a new sheet nor a page change has arrived, nothing below runs.
        if (!mViewIsDirty) {
            return;
        }
        mViewIsDirty = false;
        
        updateCurrentSheetProperties(pageChanged);
        
        callOnPageDrawFinished();
        
        // Scroll analytics are computed only when the sheet can scroll, and they use the viewport
        // the placer currently shows.
        if (mPageAnalyticsListener != null) {
            if (mSheetPlacer.isScrollable()) {
                calcContentCoordinateForPageAnalytics(getScale(), mSheetPlacer.computeCurrentSheetViewport(), PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, false);
            }
        }
    }
    
    /**
     * Notifies page-change and analytics listeners. A zoomed view is then returned to scale 1 when
     * the new sheet carries an advertisement.
     */
    private void onPageChanged(int newPageNo) {
        callOnPageChangedListener(newPageNo);
        callAnalyticsListenerOnPageChanged();
        
        float scale = getScale();
        if (scale == 1.0f) {
            return;
        }
        // the view is zoomed => reset the scale if an ad is shown on the new page
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
        // The operator may have changed page before the new sheet is rendered; the advertisement
        // check is then skipped.
        if (sheet == null) {
            // the new page may not be drawn yet
            return;
        }
        if (mAdvertisementManager != null) {
            AdvertisementManager.Advertisement advertisement = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
            if (advertisement != null) {
                setScale(1.0f);
            }
        }
    }
    
    /**
     * Resets zoom and curl before new pagination and cancels the operator's other background
     * thread. With the flag set, it also shows the book-creation dialog and reports a draw miss.
     */
    private void prepareForRepagination(boolean setBookCreationFlag) {
        setScale(1.0f);
        mCurlView.reset();
        if (setBookCreationFlag) {
            // show "Creating Book" message
            showProgressDialog(ProgressDialogManager.Situation.BOOK_CREATION);
            callOnPageDrawMiss();
        }
        // cancel loading thread
        cancelThread(mContentOperator.getAnotherBackgroundThread());
    }
    
    private void requestCaptionedPageReference(TaskBroker<PointF, Index> task) {
        if (task == null) {
            // Rejects a null broker before any request is made.
            throw new NullPointerException();
        }
        mContentOperator.requestCaptionedPermanentReference(task);
    }
    
    private void requestScaledPage() {
        requestScaledPage(null);
    }
    
    /**
     * Sets scale and current content coordinate to ContentOperator.
     * @param analyticsType : Type of PageAnalytics.
     */
    private void requestScaledPage(PageView.PageAnalyticsListener.PageAnalyticsType analyticsType) {
        requestScaledPage(analyticsType, false);
    }
    
    /**
     * Sets scale and current content coordinate to ContentOperator.
     * @param analyticsType            : Type of PageAnalytics.
     * @param doThroughScaleUpdateHint : passed on to the page analytics calculation
     */
    private void requestScaledPage(PageView.PageAnalyticsListener.PageAnalyticsType analyticsType, boolean doThroughScaleUpdateHint) {
        // Tells the operator the current scale and visible viewport so it can render a scaled
        // sheet. Analytics are computed first, from the viewport before it is cleared below.
        float scale = getScale();
        
        RectF viewport = mSheetPlacer.computeCurrentSheetViewport();
        
        if (analyticsType != null) {
            this.calcContentCoordinateForPageAnalytics(scale, viewport, analyticsType, doThroughScaleUpdateHint);
        }
        
        // At scale 1.0 or below the whole sheet fits, so the operator receives a null viewport.
        if (scale <= 1.0f) {
            // no viewport is passed if the scale factor is not more than 1.0
            viewport = null;
        }
        mContentOperator.setScaleAndViewport(scale, viewport);
    }
    
    /**
     * Converts area of Rect-coordinate to RectF-coordinate
     */
    private RectF[] roundRect(Rect[] lineRects) {
        // Copies each integer rectangle into a float rectangle with the same edges.
        RectF[] rects = new RectF[lineRects.length];
        for (int index = 0; index < lineRects.length; ++index) {
            rects[index] = new RectF(lineRects[index].left, lineRects[index].top, lineRects[index].right, lineRects[index].bottom);
        }
        return rects;
    }
    
    private RectF scaleDownRectF(RectF rect, float decurlRatio) {
        // Divides every edge by the ratio; at ratio 2, (100,40,300,200) becomes (50,20,150,100).
        return new RectF(rect.left / decurlRatio, rect.top / decurlRatio, rect.right / decurlRatio, rect.bottom / decurlRatio);
    }
    
    private void setScrollChangedRecently(boolean val) {
        // Each call removes the pending reset first. During continuous scrolling the flag
        // therefore stays true and clears 300 ms after the last change.
        mHandler.removeMessages(2);
        if (val) {
            mHandler.sendEmptyMessageDelayed(2, 300L);
        }
        boolean oldVal = mScrollChangedRecently;
        mScrollChangedRecently = val;
        // Only the drop from true to false redraws, so the settled frame is drawn with bitmap
        // filtering.
        if (oldVal && !val) {
            invalidate();
        }
    }
    
    private void setVideoSettingListener(VideoSettingCallback callback) {
        mContentOperator.setVideoSettingListener(callback);
    }

    /**
     * True when a scroll changed recently, an auto-scroll is running or a pinch is in progress.
     * createSheetPaint then drops bitmap filtering.
     */
    private boolean shouldDrawQuickly() {
        if (!mScrollChangedRecently) {
            if (!mSheetPlacer.isAutoScrolling() && !mSheetPlacer.scaleGestureIsInProgress()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Displays the progress-dialog for screen-drawing.
     * @param requestedSituation drawing situation of this call
     */
    private void showProgressDialog(ProgressDialogManager.Situation requestedSituation) {
        // Nothing is shown when no dialog manager is set or no book is loaded.
        if (mProgressDialogManager == null) {
            return;
        }
        if (getBook() == null) {
            // no dialog while no book is set
            return;
        }
        mProgressDialogManager.showProgressDialog(requestedSituation);
    }
    
    /**
     * Splits on runs of whitespace, so "a  b" gives ["a","b"] and null gives an empty array.
     * Leading whitespace yields an empty first element, as String.split does.
     */
    private String[] splitClassName(String className) {
        if (className == null) {
            return new String[0];
        }
        return className.split("\\s+");
    }

    private void updateCurrentSheetProperties(boolean pageHasChanged) {
        // Starts from the operator's page direction. For a BookEPUB without a page view type,
        // slide mode with vertical scrolling overrides it to TOP_TO_BOTTOM.
        PageProgressionDirection pageProgressionDirection = mContentOperator.getPageProgressionDirection();
        com.talbeza.util.epub.PageProgressionDirection epubPageProgressionDirection = null;
        BookEPUB.OMFPageViewType omfPageViewType = null;
        Book book = getBook();
        if (book != null) {
            if (book instanceof BookEPUB) {
                BookEPUB epubBook = (BookEPUB)book;
                EPUBPublication epubPublication = epubBook.getOCFContainer().getEPUBPublication();
                if (epubPublication != null) {
                    epubPageProgressionDirection = epubPublication.getPageProgressionDirection();
                }
                omfPageViewType = epubBook.getOMFPageViewType();
                if (omfPageViewType == null) {
                    if (getAnimationType() == PageView.AnimationType.SLIDE && mScrollDirection == PageView.ScrollDirection.VERTICAL) {
                        pageProgressionDirection = PageProgressionDirection.TOP_TO_BOTTOM;
                    }
                }
            }
        }
        // The curl only receives horizontal directions; the placer always receives the direction
        // and the publication's own direction, which may be null.
        if (pageProgressionDirection.isHorizontal()) {
            mCurlView.setPageProgressionDirection(pageProgressionDirection);
        }
        mSheetPlacer.setPageProgressionDirection(pageProgressionDirection);
        mSheetPlacer.setEPUBPageProgressionDirection(epubPageProgressionDirection);
        // Set scrollDirection on SheetPlacer
        switch (mAnimationType) {
        case SLIDE:
        case SLIDE_WITHOUT_ANIMATION:
            if (omfPageViewType != null) {
                mSheetPlacer.setFlickSwitchingEnabled(false);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSheetPlacer.setFlickSwitchingEnabled(false);
            } else {
                // Enable or disable flick switching according to settings in portrait mode.
                mSheetPlacer.setFlickSwitchingEnabled(mFlickSwitchingEnabled);
            }
            mSheetPlacer.setScrollDirection(mScrollDirection);
            break;
        case CURL:
            mSheetPlacer.setScrollDirection(null);
            mSheetPlacer.setFlickSwitchingEnabled(false);
            break;
        case NONE:
            mSheetPlacer.setScrollDirection(mScrollDirection);
            mSheetPlacer.setFlickSwitchingEnabled(false);
            break;
        }
        // A missing sheet is treated as size zero for the placer and the indicator.
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
        Size2D currentSheetSize;
        if (sheet != null) {
            currentSheetSize = sheet.sheetImage.getSize();
        } else {
            currentSheetSize = new Size2D(0, 0);
        }
        mSheetPlacer.setCurrentSheetSize(currentSheetSize);
        mScrollIndicator.setSheetSize(currentSheetSize);
        if (pageHasChanged) {
            mScrollIndicator.setSheetID(sheet.scrollSheetID);
        }
        // SheetPlacerにスケール設定をセット
        ScaleSetting scaleSetting = sheet.scaleSetting;
        if (scaleSetting == null) {
            scaleSetting = DEFAULT_SCALE_SETTING;
        }
        // The negated comparison also catches NaN. A maximum of 0.5 or NaN becomes 1.0, while 3.0
        // stays 3.0.
        if (!((mCurrentSheetMaxScale = scaleSetting.getMaximumScale()) >= 1.0f)) {
            mCurrentSheetMaxScale = 1.0f;
        }
        Boolean canScale = scaleSetting.getUserScalable();
        mCurrentSheetIsScalable = (canScale == null || canScale);
        // applies scaleSetting to sheetPlacer
        updateSheetPlacerScaleSettings();
        // When page changes, reset scroll.
        if (pageHasChanged) {
            mSheetPlacer.resetScroll(mNextInitialScrollSide, !getKeepScale());
            mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
            mScrollState = null;
            if (mLinkHighlightManager != null) {
                mLinkHighlightManager.setScrollState(mScrollState);
            }
        }
        // Applied after the new limits are set, so the current scale and scroll are checked
        // against the new sheet.
        mSheetPlacer.clampScaleAndScroll();
        if (pageHasChanged) {
            // Only a page change sends a fresh scale and viewport to the operator here; scrolls
            // and zooms send them through their own callbacks.
            requestScaledPage();
        }
        awakenScrollBars();
    }

	/**
	 * 指定位置のリンク情報を取得する。
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return 取得した情報を格納したオブジェクト。座標が変換できない場合はnull
	 */
	public LinkTarget getLinkTarget(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		// A point outside the sheet returns null without a request. Otherwise the call blocks
		// until the operator answers.
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return null;
		}
		TaskBroker<PointF, LinkTarget> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestLinkTarget(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * IndexList を取得する。このメソッド内部でブロックするので UI スレッドから呼ばないこと。
	 * @return IndexList。キャンセルされた場合はnull
	 */
	public List<Index> getIndexList() {
		// Blocks until the operator answers; a cancelled request yields null.
		TaskBroker<Void, List<Index>> task = new TaskBroker<>(null);
		requestIndexList(task);
		try {
			return task.getUninterruptibly();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 指定位置の画像URIを取得する。
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return 取得した情報を格納したオブジェクト。座標が変換できない場合はnull
	 */
	public LinkTarget getImageURI(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		// Same pattern as getLinkTarget: conversion first, then a blocking request.
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return null;
		}
		TaskBroker<PointF, LinkTarget> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestImageURI(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 指定位置のキャプションつきページの参照を取得する。
	 * 座標が変換できない場合は null を渡して問い合わせる。
	 *
	 * @param screenPoint スクリーン座標。null可
	 * @hide
	 */
	public Index getCaptionedPageReference(PointF screenPoint) {
		// A point that does not map onto the sheet is sent as null, the same as calling without a
		// point.
		PointF touchedPos = null;
		if (screenPoint != null) {
			touchedPos = new PointF(screenPoint.x, screenPoint.y);
			boolean success = toUnscaledSheetCoordinates(touchedPos);
			if (!success) {
				touchedPos = null;
			}
		}
		TaskBroker<PointF, Index> task = new TaskBroker<>(touchedPos);
		requestCaptionedPageReference(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * キャプションつきページの参照を取得する。
	 *
	 * <p>This method takes time and should not be called on the UI thread.
	 *
	 * @return The Index object of the captioned page reference.
	 * @hide
	 */
	public Index getCaptionedPageReference() {
		return getCaptionedPageReference(null);
	}

	/**
	 * キャプションつきページのインデックスリストを取得する。
	 * @return キャプションつきページのインデックスリスト
	 */
	public List<Index> getCaptionedPageReferenceList() {
		// Blocks on the operator's future, and Futures.getUnchecked rethrows any failure as an
		// unchecked exception.
		return Futures.getUnchecked(mContentOperator.requestCaptionedPermanentReferenceList());
	}

	/**
	 * 指定した座標上に存在するElementのclass属性値を取得する。
	 *
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return class属性値の配列。座標が変換できない場合は要素数0の配列
	 */
	public String[] getClassAttrOfElement(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		// A point outside the sheet yields an empty array without a request.
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return new String[0];
		}
		TaskBroker<PointF, String> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestClassAttrOfSpan(task);
		try {
			return splitClassName(task.getUninterruptibly());
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 青空文庫形式のテキストの位置情報を返す。
	 *
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 */
	public int[] getAozoraTextPositionInfo(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		// The conversion result is ignored, so the request is made even when the point lies
		// outside the sheet.
		toUnscaledSheetCoordinates(touchedPos);
		TaskBroker<PointF, int[]> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestAozoraTextPositionInfo(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Creates and returns a thumbnail bitmap of the given page. This may take time and
	 * should not be called on the UI thread.
	 *
	 * @hide
	 */
	public Bitmap createPageThumbnail(Integer pageNo, Size2D maxThumbnailSize) {
		// Holds this view's monitor so thumbnail requests from several threads wait their turn,
		// and blocks until the bitmap is ready.
		synchronized(this) {
			TaskBroker<Integer, Bitmap> task = new TaskBroker<>(pageNo);
			mContentOperator.requestPageThumbnail(task, maxThumbnailSize);
			try {
				return task.getUninterruptibly();
			} catch (ExecutionException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * PageView単位での破棄処理を行う。
	 */
	public void finish() {
		// Clears the link glow, releases the buffer, curl and operator thread, destroys the
		// operator, and then detaches the advertisement manager.
		if (mLinkHighlightManager != null) {
			mLinkHighlightManager.clear();
		}
		releaseInternalResources();
		mContentOperator.onDestory();
		mCurlView.setAdvertisementManager(null);
		mAdvertisementManager = null;
	}

	/**
	 * 選択範囲を解除する。
	 */
	public void endSelection() {
		mContentOperator.endSelection();
	}

	/**
	 * Bookのインスタンスを取得する。
	 */
	public Book getBook() {
		return mContentOperator.getBook();
	}

	/**
	 * 現在どのページを表示しているかを取得する。
	 */
	public int getCurrentPageNo() {
		return mContentOperator.getCurrentPageNo();
	}

	/**
	 * 現在表示しているページ番号の配列を取得する。
	 */
	public int[] getCurrentPageNos() {
		return mContentOperator.getCurrentPageNos();
	}

	/**
	 * 現在のシートのページRect座標を取得する。
	 *
	 * @return 現在のシートが無い場合は null
	 */
	public Rect[] getCurrentPageBounds() {
		// Returns the page rectangles of the current sheet; calcContentCoordinateForPageAnalytics
		// uses them for its percentages.
		RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
		if (currentSheet != null) {
			return currentSheet.sheetImage.getPageBounds();
		}
		return null;
	}

	/**
	 * デフォルト色を取得する。
	 */
	public int getDefaultColor() {
		return mDefaultColor;
	}

	/**
	 * callback が保持する VideoView 用 default Poster bitmap を返す。
	 */
	public Bitmap getDefaultVideoPoster() {
		return mSettableVideoSettingCallback.getDefaultVideoPoster();
	}

	/**
	 * DrawListenerを取得する。
	 */
	public PageView.DrawListener getDrawListener() {
		return mDrawListener;
	}

	/**
	 * ハイライト用Paintを取得する。
	 */
	public Paint getHighlightPaint() {
		return mHighlightPaint;
	}

	/**
	 * 拡大縮小の上限値を取得する
	 */
	public float getMaxClampedScale() {
		return mMaxClampedScale;
	}

	/**
	 * SheetPlacer の最小の拡大率を取得する。
	 */
	public float getMinDynamicScale() {
		return mSheetPlacer.getMinDynamicScale();
	}

	/**
	 * 拡大縮小の上限値を取得する。{@link #getMaxClampedScale()}と同じ。
	 */
	@Deprecated
	public float getMaxZoomRate() {
		return getMaxClampedScale();
	}

	/**
	 * Called after each draw. It syncs the glow manager's scale, stops the glow while a curl runs,
	 * passes it the current sheet, and re-requests all link outlines when the manager reports a
	 * change.
	 */
	private void updateLinkHighlightArea(boolean changed) {
		Log.d("PageViewNovel::showLinkHighlightArea()");
		if (mLinkHighlightManager == null) {
			return;
		}
		mLinkHighlightManager.setScale(getScale());
		if (mCurlView.isActive()) {
			mLinkHighlightManager.stop(false);
		}
		RenderedSheet sheet = mContentOperator.getCurrentSheet();
		if (sheet == null) {
			mLinkHighlightManager.updateRenderedSheet(null, changed);
		} else {
			RenderedSheet[] sheets = new RenderedSheet[]{sheet};
			if (mLinkHighlightManager.updateRenderedSheet(sheets, changed)) {
				getAllLinkEnclosingPath();
			}
		}
		RectF rect = mSheetPlacer.computeCurrentSheetViewport();
		// The glow areas follow the page last handled by onBeforeDrawView and the viewport
		// currently shown.
		mLinkHighlightManager.updateLinkHighlightArea(mCurrentPageNo, rect);
	}

	/**
	 * 現在のOMFPageViewTypeに応じてScrollActionを設定する
	 */
	private void updatePageViewScrollAction() {
		ScrollAction scrollAction;
		// Books without a page view type are treated as PORTRAIT_SINGLE. Double pages switch one
		// page at a time, and landscape single pages scroll to the end before switching sheets.
		BookEPUB.OMFPageViewType omfPageViewType = getCurrentOMFPageViewType();
		if (omfPageViewType == null) {
			omfPageViewType = BookEPUB.OMFPageViewType.PORTRAIT_SINGLE;
		}
		switch (omfPageViewType) {
		case PORTRAIT_DOUBLE:
			scrollAction = ScrollAction.SWITCH_PAGE;
			break;
		case LANDSCAPE_SINGLE:
			scrollAction = ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET;
			break;
		case PORTRAIT_SINGLE:
		default:
			scrollAction = ScrollAction.SWITCH_SHEET;
			break;
		}
		setGoNeighborPageScrollAction(scrollAction);
	}

	/**
	 * sheetPlacerのアニメーション設定を更新する
	 */
	private void updateSheetPlacerAnimationSettings() {
		// シート切替時の所要時間のデフォルト値はmSlideAnimationDurationに格納されている。
		int duration = mSlideAnimationDuration;
		// NONE and SLIDE_WITHOUT_ANIMATION use a duration of 0, so sheets change instantly; every
		// other mode uses mSlideAnimationDuration.
		switch (getAnimationType()) {
		// シートの切り替えをアニメーションせずに行う場合は、アニメーション時間も0にする。
		case NONE:
		case SLIDE_WITHOUT_ANIMATION:
			duration = 0;
			break;
		default:
			break;
		}
		mSheetPlacer.setAutoScrollDuration(duration);
	}

	/**
	 * 拡大率の下限・上限をSheetPlacerに設定する
	 */
	private void updateSheetPlacerScaleSettings() {
		// The minimum is fixed at 1. With a view limit of 4 and a sheet maximum of 2.5, the
		// clamped maximum and the dynamic maximum are both 2.5; with an infinite sheet maximum
		// they are 4 and infinity.
		mSheetPlacer.setMinClampedScale(1.0f);

		// View側の上限と現在のシートの上限のうち小さい方を設定する。
		mSheetPlacer.setMaxClampedScale(Math.min(mMaxClampedScale, mCurrentSheetMaxScale));
		mSheetPlacer.setMaxDynamicScale(mCurrentSheetMaxScale);
	}

	/**
	 * 前後と現在のシートのテクスチャサイズを調べ、OpenGLの上限を超える場合はダブルバッファを使用する。
	 */
	private void updateViewBuffer() {
		// Once a buffer canvas exists, nothing is checked again until createViewBitmap drops it.
		if (mBitmapCanvas != null) {
			return;
		}
		// Checks the previous, current and next sheets, skipping any that are missing, have no
		// image, or were already measured.
		for (RenderedSheet s : new RenderedSheet[] {
				mContentOperator.getPreviousSheet(), mContentOperator.getCurrentSheet(), mContentOperator.getNextSheet() }) {
			if (s == null) {
				continue;
			}
			SheetImage sheetImage = s.sheetImage;
			if (sheetImage == null) {
				continue;
			}
			int pageNo = s.maxPageNo;
			// 調査済みのページは飛ばす
			if (mTextureSizeCache.get(pageNo) != null) {
				continue;
			}
			Size2D sheetSize = sheetImage.getSize();
			// The measured size is the largest of 0, the sheet width, the sheet height and every
			// page's width and height. A 1200x1800 sheet gives 1800: it fits a 2048 limit but
			// forces the buffer under a 1024 limit.
			int textureSize = Math.max(Math.max(0, sheetSize.getWidth()), sheetSize.getHeight());
			Rect[] pageBounds = sheetImage.getPageBounds();
			// A sheet without page bounds is not cached and is measured again on the next draw.
			if (pageBounds == null) {
				continue;
			}
			for (Rect bounds : pageBounds) {
				textureSize = Math.max(Math.max(bounds.width(), bounds.height()), textureSize);
			}
			mTextureSizeCache.put(pageNo, textureSize);
			Log.d("PageViewNovel::updateViewBuffer() page = " + pageNo + ", textureSize = " + textureSize);
			if (mOpenGLMaximumTextureSize >= textureSize) {
				// 十分であれば continue
				continue;
			}
			Log.d("PageViewNovel::updateViewBuffer() Use Double Buffer");
			// A sheet larger than the EGL limit switches drawing to the off-screen bitmap on every
			// Android version.
			createViewBitmap(true);
		}
	}

	/**
	 * 外部メディアプレーヤーを使用するか否かを返す
	 */
	private boolean useExternalMediaPlayer(PageView.MediaPlayerType mediaPlayerType, BookEPUB book) {
		// External playback is used when the type demands it or when the book's metadata enables
		// it.
		if (mediaPlayerType == PageView.MediaPlayerType.EXTERNAL_ALWAYS) {
			return true;
		}
		if (book.isEnableMediaPlayerByMetaData()) {
			return true;
		}

		return false;
	}

	/**
	 * 外部から設定したExtraHighlightを追加する。
	 */
	public void addExtraHighlight(ExtraHighlight e) {
		mContentOperator.addExtraHighlight(e);
	}

	/**
	 * 現在の選択状態をもとにハイライトを追加する。
	 *
	 * @param memo note for memo
	 * @param color ハイライトの色
	 * @hide
	 */
	public void addHighlightFromCurrentSelection(String memo, int color) {
		// A null memo is rejected before the operator is called.
		if (memo == null) {
			throw new NullPointerException();
		}
		mContentOperator.addHighlightFromCurrentSelection(memo, color);
	}

	/**
	 * 外部から設定したExtraHighlightを全て削除する
	 */
	public void clearExtraHighlights() {
		mContentOperator.clearExtraHighlights();
	}

	/**
	 * スクロールバーを再表示する。
	 * (View.awakenScrollBarsの短縮形)
	 */
	@Override
	public boolean awakenScrollBars() {
		// Shows the scrollbars with a 500 ms start delay before they fade.
		return awakenScrollBars(500);
	}

	@Override
	public int computeHorizontalScrollExtent() {
		// All scrollbar metrics come from the SheetPlacer, so the standard scrollbars follow the
		// placed sheet.
		return mSheetPlacer.computeHorizontalScrollExtent();
	}

	@Override
	public int computeHorizontalScrollOffset() {
		return mSheetPlacer.computeHorizontalScrollOffset();
	}

	@Override
	public int computeHorizontalScrollRange() {
		return mSheetPlacer.computeHorizontalScrollRange();
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; the placer advances its scroll animation here.
		mSheetPlacer.computeScroll();
	}

	@Override
	public int computeVerticalScrollExtent() {
		return mSheetPlacer.computeVerticalScrollExtent();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return mSheetPlacer.computeVerticalScrollOffset();
	}

	@Override
	public int computeVerticalScrollRange() {
		return mSheetPlacer.computeVerticalScrollRange();
	}

	/**
	 * 現在のアニメーションタイプを取得する。
	 */
	public PageView.AnimationType getAnimationType() {
		return mAnimationType;
	}

	/**
	 * 音声を再生するmedia playerのタイプを返す
	 */
	public PageView.MediaPlayerType getAudioPlayerType() {
		return mAudioPlayerType;
	}

	/**
	 * 音声の再生方法を返す
	 */
	public PageView.AudioPlayingType getAudioPlayingType() {
		return mAudioPlayingType;
	}

	/**
	 * AnalysisListenerを取得する。
	 */
	public PageView.AnalysisListener getAnalysisListener() {
		return mContentOperator.getAnalysisListener();
	}

	/**
	 * コンテンツのプレビューIDを取得する。
	 */
	public String getContentsPreviewID() {
		return mContentOperator.getPreviewID();
	}

	/**
	 * 隣のページに移動するためのスクロールアクションを取得する。
	 */
	public ScrollAction getGoNeighborPageScrollAction() {
		return mGoNeighborPageScrollAction;
	}

	/**
	 * GutterIsDrawnを取得する
	 * @return GutterIsDrawnの値
	 */
	public boolean getGutterIsDrawn() {
		return mContentOperator.gutterIsDrawn();
	}

	public PageView.LowResolutionModeListener getLowResolutionModeListener() {
		return mLowResolutionModeListener;
	}

	/**
	 * HighlightListenerを取得する。
	 */
	public PageView.HighlightListener getHighlightListener() {
		return mHighlightListener;
	}

	/**
	 * OnPageChangedListenerを取得する。
	 */
	public PageView.OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}

	/**
	 * PageAnalyticsListenerを取得する。
	 */
	public PageView.PageAnalyticsListener getPageAnalyticsListener() {
		return mPageAnalyticsListener;
	}

	/**
	 * ページ間スペースの幅を取得する
	 */
	public int getInterpageSpace() {
		return mSheetPlacer.getIntersheetSpace();
	}

	/**
	 * 現在の拡大縮小率を保ったまま前後のページに移動する設定かどうかを取得する。
	 */
	public boolean getKeepScale() {
		return mKeepScale;
	}

	/**
	 * 現在のページが拡大可能かどうかを返す。
	 */
	public boolean currentPageIsScalable() {
		return mCurrentSheetIsScalable;
	}

	/**
	 * 横方向のスクロールインジケータを取得する。
	 */
	public Drawable getHorizontalScrollIndicator() {
		return mScrollIndicator.getHorizontalScrollIndicator();
	}

	public int getInterpageSpaceColor() {
		return this.mInterpageSpacePaint.getColor();
	}

	/**
	 * 選択範囲の終端ハンドルを取得する
	 *
	 * @hide
	 */
	public SelectionHandle getEndSelectionHandle() {
		return mEndSelectionHandle;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * シート座標をスクリーン座標系に変換する。
	 */
	public boolean fromUnscaledSheet(PointF screenPos) {
		return mSheetPlacer.fromUnscaledSheetCoordinates(screenPos);
	}
    public boolean isValidPageNo(int pageNo) {
        return mContentOperator.isValidPageNo(pageNo);
    }  // 光彩機能を実現するクラス

    public String getSelectedText() {
        // Returns null when no selection is active, even if stored text remains.
        if (mIsSelecting) {
            return mSelectedText;
        }
        return null;
    }

    public SelectionHandle getStartSelectionHandle() {
        return mStartSelectionHandle;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mSheetPlacer.getPageProgressionDirection();
    }

    public int getScalingFrameColor() {
        return mScalingFramePaint.getColor();
    }

    public PageView.ScaleListener getScaleListener() {
        return mScaleListener;
    }

    public PageView.SelectionListener getSelectionListener() {
        return mSelectionListener;
    }

    public PageView.PageChangeFailureListener getPageChangeFailureListener() {
        return mPageChangeFailureListener;
    }


    /**
     * ページ番号（BookSection上などのドキュメント上でのページ番号）を管理するクラスを返す。
     *
     * @return ページ番号を管理するクラス
     */
    public PageNoManager getPageNoManager() {
        return mContentOperator.getPageNoManager();
    }

    public List<Serializable> getPageReferenceList() {
        // Maps each captioned Index to its mPageReference; the underlying list is fetched with a
        // blocking call.
        return Lists.transform(getCaptionedPageReferenceList(), new Function<Index, Serializable>() {
            @Override
            public Serializable apply(Index input) {
                return input.mPageReference;
            }
        });
    }

    public int getPageOrientation(int pageNo) {
        // Returns the preferred orientation of the current sheet whatever pageNo is, or -1 when no
        // sheet is rendered.
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
        if (sheet != null) {
            return sheet.preferredOrientation;
        } else {
            return -1;
        }
    }

    public UserEventListener getUserEventListener() {
        return mUserEventListener;
    }

    public ProgressDialogManager getProgressDialogManager() {
        return mProgressDialogManager;
    }

    /**
     * ページ送りスクロールアニメーションの時間を取得する
     * @return スクロールアニメーションの時間
     */
    public int getSlideAnimationDuration() {
        return mSlideAnimationDuration;
    }

    public int getSelectionHighlightColor() {
        return mContentOperator.getSelectionHighlightColor();
    }

    public boolean isSelecting() {
        return mIsSelecting;
    }

    public boolean isUserEventListenerEnabled() {
        return mUserEventListenerEnabled;
    }

    public void invalidatePage(boolean repaginate) {
        // Cached texture sizes are dropped because the sheets are about to be re-rendered.
        mTextureSizeCache.clear();
        // カール状態からのInvalidateに備えてCurlViewをリセットする
        mCurlView.reset();

        // Repagination resets zoom and cancels background work before the operator repaginates.
        // Otherwise every sheet is invalidated and a draw miss is reported.
        if (repaginate) {
            Book book = getBook();
            prepareForRepagination(book != null);
            mContentOperator.repaginate();
        } else {
            callOnPageDrawMiss();
            mContentOperator.invalidateAllSheets(true);
        }

        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();  // 光彩を非表示化する
        }
    }

    public boolean isFlickSwitchingEnabled() {
        return mFlickSwitchingEnabled;
    }

    public boolean isScrollAnimationEnabled() {
        return mSheetPlacer.isScrollAnimationEnabled();
    }

    public boolean goNeighborPage(LogicalDirection direction, boolean animate) {
        // The neighbor sheets change, so their cached texture sizes are dropped.
        mTextureSizeCache.clear();

        // 倍率を保持しない場合は 1 に戻す。
        if (!getKeepScale()) {
            setScale(1.0F);
        }

        if (animate) {
            return goNeighborPageWithAnimation(direction);
        } else {
            return goNeighborPageWithoutAnimation(direction);
        }
    }

    /**
     * 物理的な方向（左・右）を指定してページ送りする。
     *
     * @return ページ遷移を実行した場合のみ true
     */
    public boolean goNeighborPage(PhysicalDirection direction, boolean animate) {
        // Maps left or right onto forward or backward for the current page direction; an
        // unmappable direction returns false.
        LogicalDirection logicalDirection = mSheetPlacer.getPageProgressionDirection().toLogicalDirection(direction);
        if (logicalDirection == null) {
            return false;
        }
        return goNeighborPage(logicalDirection, animate);
    }

    public Serializable getPageReference() {
        return getPageReference(null);
    }

    public Serializable getPageReference(PointF point) {
        // Blocks like getCaptionedPageReference and returns null when no captioned page is found.
        Index captionedPageReference = getCaptionedPageReference(point);
        if (captionedPageReference == null) {
            return null;
        }
        return captionedPageReference.mPageReference;
    }

    public float getPageSwitchThresholdRatio() {
        return mSheetPlacer.getSheetSwitchThresholdRatio();
    }

    public float getScale() {
        return mSheetPlacer.getScale();
    }

    public PageView.ScrollDirection getScrollDirection() {
        return mScrollDirection;
    }

    public boolean getScrollDirectionIsLocked() {
        return mSheetPlacer.getScrollDirectionIsLocked();
    }

    public SearchManager getSearchManager() {
        return mContentOperator.getSearchManager();
    }

    public String getText(int pageNo) {
        // Blocks until the text is ready; a cancelled request yields an empty string.
        TaskBroker<Integer, String> broker = new TaskBroker<>(pageNo);
        requestText(broker);
        try {
            return broker.getUninterruptibly();
        } catch (CancellationException e) {
            return "";
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public TextAndIndex getTextAroundPoint(float x, float y) {
        PointF point = new PointF(x, y);
        // A point outside the sheet returns null without a request; otherwise the call blocks
        // until the operator answers.
        if (!toUnscaledSheetCoordinates(point)) {
            return null;
        }
        TaskBroker<PointF, TextAndIndex> broker = new TaskBroker<>(point);
        mContentOperator.requestTextAroundPoint(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public Drawable getVerticalScrollIndicator() {
        return mScrollIndicator.getVerticalScrollIndicator();
    }

    public View getVideoLoadingProgressView() {
        return mSettableVideoSettingCallback.getVideoLoadingProgressView();
    }

    public PageView.MediaPlayerType getVideoPlayerType() {
        return mVideoPlayerType;
    }

    public boolean goNextPage(boolean animate) {
        return goNeighborPage(LogicalDirection.FORWARD, animate);
    }

    public boolean goPreviousPage(boolean animate) {
        return goNeighborPage(LogicalDirection.BACKWARD, animate);
    }

    public boolean goSpecificPage(int pageNo) {
        return goSpecificPage(pageNo, true);
    }

    public void highlightLink(float x, float y) {
        PointF point = new PointF(x, y);
        // A touch outside the sheet clears the flag and requests nothing.
        if (!toUnscaledSheetCoordinates(point)) {
            mHighlight = false;
            return;
        }
        mHighlight = true;
        TaskBroker broker = new TaskBroker<>(point);
        // 完了時にハンドラへ通知する
        broker.addDoneMessage(mHandler.obtainMessage(1, broker));
        mContentOperator.requestLinkHighlightPath(broker);
    }

    public boolean isAnalyzing() {
        return mContentOperator.isPaginating();
    }

    public boolean isFirstPage() {
        // True only when the minimum page is fixed and the operator positively reports no previous
        // sheet. A null answer, meaning not known yet, gives false.
        if (!getPageNoManager().minPageNoIsFixed()) {
            return false;
        }
        Boolean hasPreviousSheet = mContentOperator.hasNeighborSheet(LogicalDirection.BACKWARD);
        return hasPreviousSheet != null && !hasPreviousSheet;
    }

    public boolean isLastPage() {
        // Mirror of isFirstPage for the forward direction and the maximum page.
        if (!getPageNoManager().maxPageNoIsFixed()) {
            return false;
        }
        Boolean hasNextSheet = mContentOperator.hasNeighborSheet(LogicalDirection.FORWARD);
        return hasNextSheet != null && !hasNextSheet;
    }

    public boolean isLoading() {
        return mContentOperator.isRendering();
    }

    public boolean isPinchEnabled() {
        return mPinchEnabled;
    }

    public boolean isSheetSwitchByFlingEnabledWhenScalling() {
        return mSheetPlacer.isSheetSwitchByFlingEnabledWhenScalling();
    }

    @Deprecated
    public boolean isZoomed() {
        // Any scale other than exactly 1.0 counts as zoomed.
        return getScale() != 1.0F;
    }

    public void onBackgroundAnalysisFinished() {
        // Re-derives the neighbor-page scroll action once analysis may have set the book's page
        // view type.
        updatePageViewScrollAction();
    }

    @Override
    public void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        super.onDraw(canvas);
        // Order per frame: choose the buffer, clear with the default color, draw the content, then
        // update the link glow.
        updateViewBuffer();
        clearCanvas(canvas);
        drawCanvas(canvas);
        updateLinkHighlightArea(false);
    }

    public void onPaginationStarting() {}

    public void onPause() {
        // Pauses the curl, clears the glow, pauses the operator and drops cached texture sizes.
        mCurlView.onPause();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();
        }
        mContentOperator.onPause();
        mTextureSizeCache.clear();
    }

    public void onResume() {
        mCurlView.onResume();
        mContentOperator.onResume();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setting MIN_VALUE forces the next drawn sheet to count as a page change. Sizes are
        // pushed to the curl, the operator, the placer and the indicator, and sheet sizes are
        // zeroed until a sheet is rendered.
        mCurrentPageNo = Integer.MIN_VALUE;
        Book book = getBook();
        prepareForRepagination(book != null);
        mCurlView.viewChanged(w, h);
        Size2D viewSize = new Size2D(w, h);
        Size2D emptySize = new Size2D(0, 0);
        mContentOperator.setViewSize(viewSize);
        mSheetPlacer.setViewSize(viewSize);
        mSheetPlacer.setCurrentSheetSize(emptySize);
        mScrollIndicator.setViewSize(viewSize);
        mScrollIndicator.setSheetSize(emptySize);
        final Rect rect = new Rect(0, 0, w, h);
        // The link manager size, the buffer and the redraw change only when the size really
        // differs from the last one.
        if (!mViewSize.equals(rect)) {
            if (mLinkHighlightManager != null) {
                mLinkHighlightManager.setViewSize(w, h);
            }
            mViewSize = rect;
            createViewBitmap(false);
            // The full-view invalidate is posted to the handler, so it runs after the current
            // size-change pass.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate(rect);
                }
            });
        }
    }

    public void onStart() {
        mContentOperator.onStart();
    }

    public void onStop() {
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();
        }
        mContentOperator.onStop();
        mTextureSizeCache.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down starts a link highlight at the touch point with a 3 px stroke paint in the shared
        // highlight color, and stops any running glow. Up and cancel clear the highlight.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Paint highlightPaint = getHighlightPaint();
                if (highlightPaint == null) {
                    highlightPaint = new Paint();
                }
                highlightPaint.setColor(BookPageView.HIGHLIGHT_COLOR);
                highlightPaint.setStyle(Paint.Style.STROKE);
                highlightPaint.setStrokeWidth(3.0F);
                setHighlightPaint(highlightPaint);
                highlightLink(event.getX(), event.getY());
                if (mLinkHighlightManager != null) {
                    mLinkHighlightManager.stop(false);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                unhighlightLink();
                break;
            default:
                break;
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        // While selecting, only selection handling sees the event; the placer and curl get
        // nothing.
        if (mIsSelecting) {
            return handleSelectionTouchEvent(event);
        }

        // Outside selection, every event is also sent to the operator in sheet coordinates.
        handleRelocatedMotionEvent(event);

        // 2本指のときのみ、各タッチ位置を画面上の座標で記録する
        PointF[] points;
        // The second finger's screen position uses the first finger's view-to-screen offset. With
        // rawX 150 and x0 100 the offset is 50, so x1 300 becomes 350.
        if (event.getPointerCount() == 2) {
            points = new PointF[]{new PointF(event.getRawX(), event.getRawY()),
                    new PointF(event.getX(1) + (event.getRawX() - event.getX(0)),
                    event.getY(1) + (event.getRawY() - event.getY(0)))};
        } else {
            points = null;
        }
        mLastTouchedPoints = points;
        // The placer sees every non-selection event, even when the curl also handles it.
        mSheetPlacer.onTouchEvent(event);

        // The active state is read before the curl handles the event, so the advertisement bracket
        // is applied only if a curl was already running.
        boolean active = mCurlView.isActive();
        boolean curlViewInCharge = isCurlViewInCharge();
        if (curlViewInCharge) {
            if (active && mAdvertisementManager != null) {
                mAdvertisementManager.onDrawBegin();
            }
            handleTouchEventWithCurlView(event);
            if (active && mAdvertisementManager != null) {
                mAdvertisementManager.onDrawEnd();
            }
        }
        return true;
    }

    public void openPageReference(Serializable reference) {
        // Reports a draw miss first, because the seek shows a page that is not rendered yet.
        callOnPageDrawMiss();
        mContentOperator.seekByReference(reference);
    }

    public void postMediaEnded(int pageNo) {
        mContentOperator.postMediaEnded(pageNo);
    }

    public void postMessage(String pjson) {
        // Keeps the message in mACSMessage and hands the same object to the operator.
        mACSMessage = new ContentMessage(pjson);
        mContentOperator.postContentMessage(mACSMessage);
    }

    /**
     * Drops the buffer, resets the curl and stops the operator; mIsStartedContentOperator goes
     * back to false.
     */
    public void releaseInternalResources() {
        mBitmapCanvas = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mCurlView.reset();
        mContentOperator.stop();
        mIsStartedContentOperator = false;
    }

    public void removeHighlight(String id) {
        if (id == null) throw new NullPointerException();
        mContentOperator.removeHighlight(id);
    }

    public void requestIndexList(TaskBroker<?, List<Index>> resultBroker) {
        if (resultBroker == null) throw new NullPointerException();
        mContentOperator.requestIndexList(resultBroker);
    }

    public void requestText(TaskBroker<Integer, String> resultBroker) {
        if (resultBroker == null) throw new NullPointerException();
        mContentOperator.requestText(resultBroker);
    }

    /**
     * Blocks until the operator maps the reference to a page number.
     */
    public int resolvePageReference(Serializable reference) {
        TaskBroker<Serializable, Integer> resolver = new TaskBroker<>(reference);
        resolvePageReference(resolver);
        try {
            return resolver.getUninterruptibly();
        } catch (ExecutionException resolvingFailure) {
            throw new AssertionError(resolvingFailure);
        }
    }

    public void resolvePageReference(TaskBroker<Serializable, Integer> resultBroker) {
        if (resultBroker == null) {
            throw new NullPointerException();
        }
        mContentOperator.requestPageNo(resultBroker);
    }


    public boolean scaleGestureIsInProgress() {
        return mSheetPlacer.scaleGestureIsInProgress();
    }

    public boolean scalesContentLayoutToDensity() {
        return mScalesContentLayoutToDensity;
    }

    /**
     * Without a view provider, the manager goes only to the operator and the curl. With one, it
     * also receives the current view size.
     */
    public void setAdvertisementManager(AdvertisementManager am) {
        mContentOperator.setAdvertisementManager(am);
        mAdvertisementManager = am;
        if (mAdvertisementViewProvider == null) {
            mCurlView.setAdvertisementManager(mAdvertisementManager);
            return;
        }
        if (mAdvertisementManager != null && mViewSize != null) {
            mAdvertisementManager.setViewSize(mViewSize);
        }
        mCurlView.setAdvertisementManager(am);
    }

    public void setAdvertisementViewProvider(AdvertisementViewProvider advertisementViewProvider) {
        mAdvertisementViewProvider = advertisementViewProvider;
    }

    public void setAnalysisListener(PageView.AnalysisListener listener) {
        mContentOperator.setAnalysisListener(listener);
    }

    public void setAnimationType(PageView.AnimationType type) {
        // Rejects null, then updates the placer's animation duration for the new mode.
        if (type == null) throw new NullPointerException();
        mAnimationType = type;
        updateSheetPlacerAnimationSettings();
    }

    public void setAudioPlayerType(PageView.MediaPlayerType type) {
        mAudioPlayerType = type;
        Book book = getBook();
        if (!(book instanceof BookEPUB)) return;

        BookEPUB bookEPUB = (BookEPUB) book;
        // External playback is used when the type is EXTERNAL_ALWAYS or the book's metadata
        // enables it; only BookEPUB books are updated.
        boolean external = (mAudioPlayerType == PageView.MediaPlayerType.EXTERNAL_ALWAYS) || bookEPUB.isEnableMediaPlayerByMetaData();
        bookEPUB.setAudioExternalPlayer(external);
    }

    public void setAudioPlayingType(PageView.AudioPlayingType type) {
        mAudioPlayingType = type;
        mContentOperator.setAudioPlayingType(type);
        // Playing on an external player forces both audio and video to EXTERNAL_ALWAYS.
        if (mAudioPlayingType == PageView.AudioPlayingType.PLAY_ON_EXTERNAL_MEDIA_PLAYER) {
            setAudioPlayerType(PageView.MediaPlayerType.EXTERNAL_ALWAYS);
            setVideoPlayerType(PageView.MediaPlayerType.EXTERNAL_ALWAYS);
        }
    }

    public void setBadContentListener(PageView.BadContentListener badContentListener) {
        mBadContentListener = badContentListener;
    }

    public void setContents(Book book) {
        setContents(book, null);
    }

    public void setContents(Book book, Serializable contentRef) {
        // The external player flags are set on the book before it is opened, so the operator sees
        // them from the start.
        if (book instanceof BookEPUB) {
            BookEPUB bookEPUB = (BookEPUB) book;
            bookEPUB.setAudioExternalPlayer(useExternalMediaPlayer(mAudioPlayerType, bookEPUB));
            bookEPUB.setVideoExternalPlayer(useExternalMediaPlayer(mVideoPlayerType, bookEPUB));
        }

        mTextureSizeCache.clear();

        // Passing a null book still cancels background work, but shows no creation dialog.
        boolean contentsWillBeReplaced = (book != null);
        prepareForRepagination(contentsWillBeReplaced);

        mContentOperator.openContent(book, contentRef);
    }

    public void setContentsPreviewID(String previewId) {
        mContentOperator.setPreviewID(previewId);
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

    public void setEndSelectionHandle(SelectionHandle endSelectionHandle) {
        mEndSelectionHandle = endSelectionHandle;
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mExternalMediaPlayerListener = listener;
    }

    public void setFlickSwitchingEnabled(boolean switchEnabled) {
        mFlickSwitchingEnabled = switchEnabled;
    }

    public void setForeignThread(CancellableThread newForeignThread) {
        // Cancels the thread previously registered before installing the new one.
        cancelThread(mContentOperator.getAnotherBackgroundThread());
        mContentOperator.setAnotherBackgroundThread(newForeignThread);
    }

    public void setGestureDetector(GestureDetector detector) {
        mGestureDetector = detector;
    }

    public void setGoNeighborPageScrollAction(ScrollAction action) {
        if (action == null) {
            throw new NullPointerException();
        }
        mGoNeighborPageScrollAction = action;
    }

    public void setGutterIsDrawn(boolean isDrawn) {
        mContentOperator.setGutterIsDrawn(isDrawn);
    }

    public void setHighlightListener(PageView.HighlightListener listener) {
        mHighlightListener = listener;
    }

    public void setHighlightPaint(Paint paint) {
        mHighlightPaint = paint;
        // A redraw is needed only when an outline is currently shown.
        if (mHighlight && mHighlightPath != null) {
            invalidate();
        }
    }

    public void setHorizontalScrollIndicator(Drawable drawable) {
        // The old indicator is detached, and the new one gets this view as callback so
        // verifyDrawable accepts it.
        dispose(getHorizontalScrollIndicator());
        drawable.setCallback(this);
        mScrollIndicator.setHorizontalScrollIndicator(drawable);
    }

    public void setInterpageSpace(int px) {
        // Negative spacing is rejected; 0 places sheets edge to edge.
        if (px < 0) {
            throw new IllegalArgumentException();
        }
        mSheetPlacer.setIntersheetSpace(px);
    }

    public void setInterpageSpaceColor(int color) {
        mInterpageSpacePaint.setColor(color);
    }

    public void setKeepScale(boolean keepScale) {
        mKeepScale = keepScale;
    }

    public void setLinkHighlightManager(LinkHighlightManager manager) {
        mLinkHighlightManager = manager;
    }

    public void setLoadingImage(Drawable drawable) {
        mContentOperator.setLoadingImage(drawable);
    }

    public void setLoadingImageBackgroundColor(int color) {
        mContentOperator.setLoadingImageBackgroundColor(color);
    }

    public void setLowResolutionModeListener(PageView.LowResolutionModeListener listener) {
        mLowResolutionModeListener = listener;
    }

    public void setMaxClampedScale(float maxClampedScale) {
        // The negated comparison also catches NaN: 0.5 or NaN becomes 1, and the placer limits are
        // recomputed at once.
        if (!(maxClampedScale >= 1f)) {
            maxClampedScale = 1f;
        }
        mMaxClampedScale = maxClampedScale;
        updateSheetPlacerScaleSettings();
    }

    @Deprecated
    public void setMaxZoomRate(float maxZoomRate) {
        setMaxClampedScale(maxZoomRate);
    }

    public void setMessageListener(ContentMessage.ContentMessageListener listener) {
        mACSMessageListener = listener;
    }

    public void setMinDynamicScale(float minDynamicScale) {
        mSheetPlacer.setMinDynamicScale(minDynamicScale);
    }

    public void setOnPageChangedListener(PageView.OnPageChangedListener l) {
        mOnPageChangedListener = l;
    }

    public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler handler) {
        mOutOfMemoryErrorHandler = handler;
    }

    public void setPageAnalyticsListener(PageView.PageAnalyticsListener listener) {
        mPageAnalyticsListener = listener;
    }

    public void setPageChangeFailureListener(PageView.PageChangeFailureListener listener) {
        mPageChangeFailureListener = listener;
    }

    public void setPageSwitchThresholdRatio(float pageSwitchThresholdRatio) {
        mSheetPlacer.setSheetSwitchThresholdRatio(pageSwitchThresholdRatio);
    }

    public void setPinchEnabled(boolean pinchEnabled) {
        mPinchEnabled = pinchEnabled;
    }

    public void setProgressDialogManager(ProgressDialogManager manager) {
        mProgressDialogManager = manager;
    }

    public void setScale(float newScale) {
        setScale(newScale, null);
    }

    public void setScale(float newScale, PointF pivot) {
        // A sheet showing an advertisement is kept at scale 1.
        if (newScale != 1.0f) {
            RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
            if (currentSheet != null && mAdvertisementManager != null && mAdvertisementManager.getAdvertisement(currentSheet.minPageNo) != null) {
                newScale = 1.0f;
            }
        }
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.setScale(newScale);
        }
        float oldScale = getScale();
        if (pivot != null) {
            mSheetPlacer.setScale(newScale, pivot);
        } else {
            mSheetPlacer.setScale(newScale);
        }
        mSheetPlacer.clampScaleAndScroll();
        // A real scale change is also reported to analytics as PAGE_ZOOM; an unchanged scale only
        // refreshes the operator's viewport.
        if (oldScale == newScale) {
            requestScaledPage();
        } else {
            requestScaledPage(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
        }
    }

    public void setScaleListener(PageView.ScaleListener listener) {
        mScaleListener = listener;
    }

    public void setScalesContentLayoutToDensity(boolean scalesContentLayoutToDensity) {
        // Uses the display density when scaling is on and 1.0 when it is off, and passes that
        // factor on to the operator.
        mDensity = scalesContentLayoutToDensity ? getContext().getResources().getDisplayMetrics().density : 1.0f;
        mScalesContentLayoutToDensity = scalesContentLayoutToDensity;
        mContentOperator.setScalesContentLayoutToDensity(mDensity);
    }

    public void setScalingFrameColor(int color) {
        mScalingFramePaint.setColor(color);
    }

    public void setScalingListener(PageView.ScaleProgressListener listener) {
        mSheetPlacer.setScalingListener(listener);
    }

    public void setScrollAnimationEnabled(boolean enabled) {
        mSheetPlacer.setScrollAnimationEnabled(enabled);
    }

    /**
     * One object serves the content operator, the sheet placer and the curl view, turning their
     * events into invalidations, page moves and listener calls on this view.
     */
    final class CallbackImpl implements ContentOperatorProxy.Callback, SheetPlacer.Callback, CurlView.Callback {
        private CallbackImpl() {}

        @Override
        public void invalidate() {
            PageViewNovel.this.invalidate();
        }

        @Override
        public void curlViewNeedsInvalidate() {
            // Forwards to invalidate above, which redraws the outer view.
            invalidate();
        }

        @Override
        public RenderedSheet getCurrentSheet() { return mContentOperator.getCurrentSheet(); }

        @Override
        public RenderedSheet getNextSheet() { return mContentOperator.getNextSheet(); }

        @Override
        public RenderedSheet getPreviousSheet() { return mContentOperator.getPreviousSheet(); }

        @Override
        public Bitmap obtainBitmap() { return mContentOperator.obtainBitmap(); }

        @Override
        public void onBookLoadError() {
            if (mBadContentListener != null)
                mBadContentListener.badContent();
        }

        // 発生したメッセージをmACSMessageListenerのonContentMessageCallbackメソッドの引数として引き渡してコールする
        @Override
        public void onContentMessageCallback(ContentMessage message) {
            if (mACSMessageListener != null)
                mACSMessageListener.onContentMessageCallback(message);
        }

        /*
         * 選択の終了。文字列が渡されない場合は保持している選択文字列を通知する。
         */
        @Override
        public void endSelection(String selectedText) {
            // When the operator supplies no text, the stored selection text is reported. All
            // selection state is cleared before the listener is called.
            if (selectedText == null)
                selectedText = mSelectedText;

            mIsSelecting = false;
            mStartSelectionPosition = mEndSelectionPosition = null;
            mSelectedText = null;
            mStartSelectionParameters = mEndSelectionParameters = null;
            if (mSelectionListener != null)
                mSelectionListener.onSelectionFinished(selectedText);
        }

        @Override
        public boolean neighborSheetExists(LogicalDirection direction) {
            // An unknown answer, which is null, counts as no neighbor.
            Boolean exists = mContentOperator.hasNeighborSheet(direction);
            return exists != null && exists;
        }

        @Override
        public Rect computeNeighborPageBounds(LogicalDirection direction, int width, int height) {
            return mContentOperator.computeNeighborPageBounds(direction, width, height);
        }

        @Override
        public void notifyScrollDirection(PageView.ScrollDirection newDirection,
                                          LogicalDirection directionToStart) {
            // A real change of scroll direction resets the scale, optionally moves one page
            // without animation, and then sets the direction, which repaginates a loaded book.
            if (mScrollDirection == newDirection)
                return;

            // 別のスクロール方向へ移行するときは倍率を1に戻す
            setScale(1.0F);

            if (directionToStart != null) {
                goNeighborPage(directionToStart, false);
            }
            setScrollDirection(newDirection);
        }

        @Override
        public void onCurrentSheetInvalidated() {}

        @Override
        public void onCurlStartFailure(LogicalDirection direction) {
            callPageChangeFailureListener(direction);
        }

        @Override
        public void onCurlEnd(PhysicalDirection direction) {
            // After the curl ends, the page change itself is made without animation in the curl's
            // physical direction.
            invalidate();
            goNeighborPage(direction, false);
        }

        @Override
        public void onLowResolutionMode(float resolution) {
            if (mLowResolutionModeListener != null)
                mLowResolutionModeListener.onResolutionReduced(resolution);
        }

        @Override
        public void onHighlightTapped(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightTapped(highlightId);
        }

        @Override
        public void onHighlightAdded(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightAdded(highlightId);
        }

        @Override
        public void onHighlightRemoved(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightRemoved(highlightId);
        }

        @Override
        public void onHideCustomView() {
            if (mCustomViewListener != null)
                mCustomViewListener.onHideCustomView();
        }

        @Override
        public void onMediaPlay(int playerID, Uri uri) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaPlay(playerID, uri);
        }

        @Override
        public void onMediaPause(int playerID, Uri uri) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaPause(playerID, uri);
        }

        @Override
        public void onMediaSetCurrentTime(int playerID, int sec) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaSetCurrentTime(playerID, sec);
        }

        @Override
        public void onDoubleTap(PointF unscaledSheetPoint) {
            if (mPageAnalyticsListener != null)
                mPageAnalyticsListener.onPageDoubleTapped(unscaledSheetPoint);
        }

        @Override
        public void onPaginationStarting() {
            PageViewNovel.this.onPaginationStarting();
        }

        @Override
        public void onPaginationFinished(boolean paginated) {
            // Without new pagination nothing will dismiss the dialog later, so it is dismissed
            // here. The scroll action is re-derived and the view redrawn in either case.
            if (!paginated) {
                dismissProgressDialog();
            }
            onBackgroundAnalysisFinished();
            invalidate();
        }

        @Override
        public void onPaginationError() {
            if (mBadContentListener != null)
                mBadContentListener.badContent();
        }

        @Override
        public void onViewSizeError() {
            Log.d("onViewSizeError");
        }

        @Override
        public void onOutOfMemoryError(OutOfMemoryError error) {
            if (mOutOfMemoryErrorHandler != null)
                mOutOfMemoryErrorHandler.onOutOfMemoryError(error);
        }

        @Override
        public void requestSeek(int pageNo) {
            // Integer.MIN_VALUE asks to stay near the current page, clamped into the page range:
            // with pages 1 to 10, current page 12 seeks 10. With no current page it seeks the
            // minimum page.
            if (pageNo == Integer.MIN_VALUE) {
                PageNoManager pageNoManager = getPageNoManager();
                pageNo = mCurrentPageNo != Integer.MIN_VALUE
                        ? Math.min(Math.max(mCurrentPageNo, pageNoManager.getMinPageNo()), pageNoManager.getMaxPageNo())
                        : pageNoManager.getMinPageNo();
            }
            goSpecificPage(pageNo, true);
        }

        @Override
        public void onNewRenderedSheet(RenderedSheet sheet) {
            // Marks the view dirty so onBeforeDrawView re-applies the sheet properties on the next
            // draw.
            mViewIsDirty = true;
            invalidate();
            dismissProgressDialogIfLoaded();
        }

        @Override
        public void onNewScaledSheet() {
            invalidate();
        }

        @Override
        public void onSelectionPositionChanged(SelectionListener.SelectionState selectionState) {
            // The character positions come from the handle parameters; a missing parameter clears
            // its position.
            mStartSelectionParameters = selectionState.startHandleParams;
            mEndSelectionParameters = selectionState.endHandleParams;
            mStartSelectionPosition = mStartSelectionParameters == null ? null : mStartSelectionParameters.getCharacterPosition();
            mEndSelectionPosition = mEndSelectionParameters == null ? null : mEndSelectionParameters.getCharacterPosition();
            mSelectedText = selectionState.text;
            if (mSelectionListener != null)
                mSelectionListener.onSelectionChanged();
            invalidate();
        }

        @Override
        public void onShowCustomView(final CustomViewListener.CustomViewContainer container) {
            if (mCustomViewListener != null) {
                // The listener receives the view and a callback that redraws it and lays out every
                // new container.
                mCustomViewListener.onShowCustomView(container.view, new CustomViewListener.Callback() {
                    @Override
                    public void updateSpreadView(ArrayList<CustomViewListener.CustomViewContainer> newContainers) {
                        container.view.invalidate();
                        for (CustomViewListener.CustomViewContainer customViewContainer : newContainers) {
                            customViewContainer.view.requestLayout();
                        }
                    }
                });
            }
        }

        @Override
        public void onSingleTapConfirmed(BookContentMotionEvent event) {
            // Forwarded only when a listener is set and user events are enabled.
            if (mUserEventListener != null && mUserEventListenerEnabled)
                mUserEventListener.onSingleTapConfirmed(event);
        }

        @Override
        public void switchSheet(LogicalDirection direction) {
            goNeighborPage(direction, false);
        }

        @Override
        public void onScrollChanged() {
            // Keeps quick drawing on, sends the new viewport to the operator and shows the
            // scrollbars.
            setScrollChangedRecently(true);
            requestScaledPage();
            awakenScrollBars();
        }

        @Override
        public void onScaleChanged(boolean finished) {
            // Only a finished zoom is reported to analytics; intermediate steps just update the
            // viewport and the glow scale.
            requestScaledPage(finished ? PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM : null);
            if (mLinkHighlightManager != null)
                mLinkHighlightManager.setScale(getScale());
        }

        @Override
        public boolean isPinchEnabled() {
            // Pinch needs both the view setting and a scalable current sheet.
            return mPinchEnabled && mCurrentSheetIsScalable;
        }
    }

    public void setScrollDirection(PageView.ScrollDirection scrollDir) {
        // Only an actual change with a loaded book repaginates.
        if (mScrollDirection != scrollDir) {
            mScrollDirection = scrollDir;
            Book book = getBook();
            if (book != null) {
                invalidatePage(true);
            }
        }
    }

    public void setScrollDirectionIsLocked(boolean lock) {
        mSheetPlacer.setScrollDirectionIsLocked(lock);
    }

    // テキストを選択した時の背景色を設定
    public void setSelectionHighlightColor(int color) {
        mContentOperator.setSelectionHighlightColor(color);
    }

    public void setSelectionListener(PageView.SelectionListener l) {
        mSelectionListener = l;
    }

    public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
        mSheetPlacer.setSheetSwitchByFlingEnabledWhenScalling(enabled);
    }

    public void setSlideAnimationDuration(int msec) {
        // Also updates the placer at once, unless the mode uses a zero duration.
        mSlideAnimationDuration = msec;
        updateSheetPlacerAnimationSettings();
    }

    public void setStartSelectionHandle(SelectionHandle startSelectionHandle) {
        mStartSelectionHandle = startSelectionHandle;
    }

    public void setUserEventListener(UserEventListener l) {
        mUserEventListener = l;
    }

    public void setUserEventListenerEnabled(boolean enabled) {
        // Sets both the local flag and the operator's flag, so taps are forwarded from both sides.
        mUserEventListenerEnabled = enabled;
        mContentOperator.setUserEventListenerEnabled(enabled);
    }

    public void setVerticalScrollIndicator(Drawable verticalScrollIndicator) {
        // Same replacement steps as setHorizontalScrollIndicator.
        dispose(getVerticalScrollIndicator());
        verticalScrollIndicator.setCallback(this);
        mScrollIndicator.setVerticalScrollIndicator(verticalScrollIndicator);
    }

    public void setVideoLoadingProgressView(View view) {
        mSettableVideoSettingCallback.setVideoLoadingProgressView(view);
    }

    public void setVideoPlayerType(PageView.MediaPlayerType type) {
        mVideoPlayerType = type;
        Book book = getBook();
        if (!(book instanceof BookEPUB)) {
            return;
        }
        BookEPUB epub = (BookEPUB)book;
        boolean isExternalPlayerEnabled;
        // Same rule as useExternalMediaPlayer: always external for EXTERNAL_ALWAYS, otherwise as
        // the book metadata says.
        if (type == PageView.MediaPlayerType.EXTERNAL_ALWAYS) {
            isExternalPlayerEnabled = true;
        } else {
            // それ以外はコンテンツのメタデータに従う
            isExternalPlayerEnabled = epub.isEnableMediaPlayerByMetaData();
        }
        epub.setVideoExternalPlayer(isExternalPlayerEnabled);
    }

    @Deprecated
	public void setZoomDecrease() {
        // Steps the scale down by one, so 3 becomes 2; setScale applies the advertisement rule and
        // the limits.
        setScale(getScale() - 1);
    }

    @Deprecated
    public void setZoomIncrease() {
        setScale(getScale() + 1);
    }

    @Deprecated
    public void setZoomReset() {
        setScale(1.0F);
    }

    @Deprecated
    public void setZoomScale(float scale) {
        setScale(scale);
    }

    @Deprecated
    public void setZoomX2(float cx, float cy) {
        // Doubles the scale around the given view point.
        setScale(2 * getScale(), new PointF(cx, cy));
    }

    /**
     * 選択範囲の開始を行う。
     */
    public void startSelection(float x, float y) {

        // A second start while selecting is ignored, as is a point outside the sheet.
        if (mIsSelecting)
            return;

        PointF unscaledSheetPoint = new PointF(x, y);
        if (!mSheetPlacer.toUnscaledSheetCoordinates(unscaledSheetPoint))
            return;
        // The cancel is dispatched before mIsSelecting is set, so it reaches the normal touch path
        // and ends the gesture in progress.
        dispatchCancelEvent();

        mIsSelecting = true;
        mContentOperator.startSelection(unscaledSheetPoint);
        if (mSelectionListener != null)
            mSelectionListener.onSelectionStarted();
    }

    /*
     * ビットマップ用キャンバスがあればそこに描画してから拡大縮小して転送し、
     * なければ渡されたキャンバスに直接描画する。
     */
    public void testDraw(Canvas canvas) {
        // Unlike drawViewUsingSheetPlacer, the buffer is stretched to the target canvas size, so a
        // canvas of a different size receives a scaled copy.
        if (canvas == null)
            return;
        if (mBitmapCanvas != null) {
            drawCanvasUsingSheetPlacer(mBitmapCanvas);
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(mBitmap, null, dst, null /* paint */);
        } else
            drawCanvasUsingSheetPlacer(canvas);
    }

    /**
     * Converts the point in place and returns whether it lies on the sheet.
     */
    public boolean toUnscaledSheetCoordinates(PointF point) {
        return mSheetPlacer.toUnscaledSheetCoordinates(point);
    }

    public void unhighlightLink() {
        // Redraws only when an outline was actually shown; both fields are cleared in any case.
        boolean update = mHighlight;
        Path highlightPath = mHighlightPath;
        mHighlight = false;
        mHighlightPath = null;
        if (update && highlightPath != null) {
            invalidate();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepts the two custom scroll indicators so their invalidations redraw this view;
        // everything else is left to View.
        if (who == null)
            return super.verifyDrawable(who);
        if (who.equals(getHorizontalScrollIndicator()))
            return true;
        if (who.equals(getVerticalScrollIndicator()))
            return true;
        return super.verifyDrawable(who);
    }
}
