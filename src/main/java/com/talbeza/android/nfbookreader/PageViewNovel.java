package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class PageViewNovel extends View {

    interface SettableVideoSettingCallback extends VideoSettingCallback {
        void setDefaultVideoPoster(Bitmap poster);

        void setVideoLoadingProgressView(View view);
    }

    private static final int MSG_UPDATE_HIGHLIGHT_RECTS = 1;
    private static final int MSG_RESET_SCROLL_CHANGED_RECENTLY = 2;
    private static final int MSG_UPDATE_ALL_LINK_PATH = 3;

    private static final float SCALING_FRAME_WIDTH = 6f; // in dips
    private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;
    private static final int CONTINUAL_SCROLL_CHANGE_THRESHOLD_MS = 300;
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;

    private final Paint   mScalingFramePaint;
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
    private LinkHighlightManager mLinkHighlightManager;

    /* rendering parameters */
    private PageView.ScrollState mScrollState;
    private CurlView mCurlView;
    private Bitmap   mBitmap = null;
    private Canvas   mBitmapCanvas = null;
    private boolean mCurrentSheetIsScalable;
    private int mCurrentPageNo;

    /* default scaling (zoom) setting */
    private static final ScaleSetting DEFAULT_SCALE_SETTING = new ScaleSetting(1.0f, 0.0f, Float.POSITIVE_INFINITY, true);

    final ContentOperatorProxy mContentOperator;

    /* related other classes */
    private final SheetPlacer mSheetPlacer;
    private GestureDetector mGestureDetector;

    // animation parameters
    private int mSlideAnimationDuration;

    private boolean mIsScrollStateSame = false;

    private float mDensity;

    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    /* position of selection handle ( in page view coordinates ) */
    private RectF             mStartSelectionPosition;
    private RectF             mEndSelectionPosition;
    private String mSelectedText;

    private boolean mHighlight;
    private Paint mHighlightPaint;
    private Path mHighlightPath;

    // Set this flag to true if the rendering data of the current view
    // is dirty (must be redrawn)
    private boolean mViewIsDirty = true;
    // Set this flag to true if the scroll position has recently changed.
    private boolean mScrollChangedRecently = false;

    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;

    private static Paint createInterpageSpacePaint() {
        Paint interpageSpacePaint = new Paint();
        interpageSpacePaint.setColor(Color.TRANSPARENT); // We always make this transparent
        interpageSpacePaint.setStyle(Paint.Style.FILL);
        return interpageSpacePaint;
    }

    private static Paint createScalingFramePaint(Context context){
        float dipsToPx = context.getResources().getDisplayMetrics().density;
        Paint scalingFramePaint = new Paint();
        scalingFramePaint.setColor(Color.TRANSPARENT);
        scalingFramePaint.setStyle(Paint.Style.STROKE);
        scalingFramePaint.setStrokeWidth(Math.round(PageViewNovel.SCALING_FRAME_WIDTH * dipsToPx));
        return scalingFramePaint;
    }

    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;

    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private boolean mIsSelecting = false;

    // Pinch zoom flag.  If true, enable pinch zoom.
    private boolean mPinchEnabled = true;
    // Maximum value of pinch zoom of current sheet
    private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;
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
    private ContentMessage mACSMessage = null;

    // the whether enables the UserEventListener or not. Default is disabled.
    private boolean mUserEventListenerEnabled = false;

    private boolean mKeepScale = false;

    private PageView.AudioPlayingType mAudioPlayingType = PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE;
    private PageView.MediaPlayerType mAudioPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;
    private PageView.MediaPlayerType mVideoPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;

    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    private long mPageOpenedTimeAt = -1;
    private int mLastPageNo = Integer.MIN_VALUE;
    private PointF[] mLastTouchedPoints = new PointF[2];
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea =
            new PageView.PageAnalyticsListener.PageAnalyticsArea[]
            { new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0, 0, 100, 100)) };

    private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    AdvertisementManager mAdvertisementManager;
    private boolean mFlickSwitchingEnabled = false;

    boolean mIsStartedContentOperator;
    private Rect mViewSize = new Rect(0,0,0,0);
    private boolean mScalesContentLayoutToDensity = true;

    private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
    private HashMap<Integer, Integer> mTextureSizeCache = null;

    // Message handler. Call invalidate to redraw view on main thread
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_UPDATE_HIGHLIGHT_RECTS:
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_HIGHLIGHT_RECTS)");
                @SuppressWarnings("unchecked")
                TaskBroker<Path> taskBroker1 = (TaskBroker<Path>)msg.obj;
                try {
                    mHighlightPath = taskBroker1.getUninterruptibly();
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                break;
            case MSG_RESET_SCROLL_CHANGED_RECENTLY:
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_RESET_SCROLL_CHANGED_RECENTLY)");
                setScrollChangedRecently(false);
                return;
            case MSG_UPDATE_ALL_LINK_PATH:
                if (mLinkHighlightManager == null) return;
                Log.d(this.getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_ALL_LINK_PATH)");
                @SuppressWarnings("unchecked")
                TaskBroker<LinkHighlightArea[]> taskBroker2 = (TaskBroker<LinkHighlightArea[]>)msg.obj;
                try {
                    LinkHighlightArea[] linkHighlightAreas = taskBroker2.getUninterruptibly();
                    if (linkHighlightAreas != null) {
                        mLinkHighlightManager.addLinkHighlightArea(linkHighlightAreas);
                    }
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                break;
            default:
                return;
            }
            invalidate();
        }
    };

    // Holds the poster image and the loading view used for video playback
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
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

    private void dismissProgressDialog() {
        if (mProgressDialogManager == null) return;
        mProgressDialogManager.dismissProgressDialog();
    }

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

    public PageViewNovel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        mIsStartedContentOperator = false;

        mBitmapCanvas = new Canvas();

        initScrollbarConfig(context);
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
        RectF[] pageRects = roundRect(currentPageBounds);
        int length = currentPageNos.length;
        ArrayList<PageView.PageAnalyticsListener.PageAnalyticsArea> areaList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            RectF area = scaleDownRectF(viewArea, scale);
            if (area.intersect(pageRects[i])) {
                // Make the area relative to the page's top-left corner
                if (pageRects[i].left > 0.0f) {
                    area.offset(-pageRects[i].left, 0.0f);
                }
                if (pageRects[i].top > 0.0f) {
                    area.offset(0.0f, -pageRects[i].top);
                }
                areaList.add(new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(currentPageNos[i]),
                        new RectF(Math.abs(area.left) / pageRects[i].width() * 100.0f,
                        Math.abs(area.top) / pageRects[i].height() * 100.0f,
                        Math.abs(area.right) / pageRects[i].width() * 100.0f,
                        Math.abs(area.bottom) / pageRects[i].height() * 100.0f)));
            }
        }
        if (areaList.isEmpty()) {
            return;
        }
        PageView.PageAnalyticsListener.PageAnalyticsArea[] areas =
                areaList.toArray(new PageView.PageAnalyticsListener.PageAnalyticsArea[areaList.size()]);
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
        PageNoManager pageNoManager = getPageNoManager();
        if (!pageNoManager.pageCountIsFixed()) {
            return Integer.MIN_VALUE;
        }
        if (pageNo != Integer.MIN_VALUE) {
            pageNo = pageNo - pageNoManager.getMinPageNo() + 1;
        }
        return pageNo;
    }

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
        mLastDisplayedArea = new PageView.PageAnalyticsListener.PageAnalyticsArea[length];
        for (int i = 0; i < length; i++) {
            mLastDisplayedArea[i] = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(currentPageNos[i]),
                    new RectF(0.0f, 0.0f, 100.0f, 100.0f));
        }
    }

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
        mBitmapCanvas = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !forceCreate) {
            return;
        }
        mBitmapCanvas = new Canvas();
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBitmapCanvas.setBitmap(mBitmap);
    }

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
        if (mAdvertisementManager != null) {
            mAdvertisementManager.onDrawBegin();
        }
        onBeforeDrawView();

        if (!mCurlView.isActive())
            drawViewUsingSheetPlacer(canvas);
        else
            mCurlView.redraw(canvas);

        if (mAdvertisementManager != null) {
            mAdvertisementManager.onDrawEnd();
        }
    }
}
