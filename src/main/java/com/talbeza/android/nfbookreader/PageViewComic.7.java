package com.talbeza.android.nfbookreader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;

import java.io.Serializable;
import java.util.HashMap;

/**
 * View that displays comic contents.
 */
public class PageViewComic extends View {
    private int mLayerType;
    private int mDefaultLayerType;

    final ComicContentOperatorProxy mContentOperator;
    ComicScaleGestureListener mComicScaleGestureListener;

    private GestureDetector mGestureDetector;

    private HashMap<Integer, Integer> mTextureSizeCache = null;

    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();

    private final Paint mScalingFramePaint;
    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
    
    private Paint mHighlightPaint;
    private Path mHighlightPath;
    private boolean mHighlight;
    
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    private PageProgressionDirection mPageProgressionDirection;

    private int mSlideAnimationDuration;

    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;

    private boolean mPinchEnabled = true;
    private float mMaxClampedScale = 4.0f;
    
    private int mDefaultColor = Color.BLACK;
    
    private ProgressDialogManager mProgressDialogManager = null;
    
    private PageView.ScaleListener mScaleListener = null;
    
    private PageView.OnPageChangedListener mOnPageChangedListener = null;
    
    private PageView.PageChangeFailureListener mPageChangeFailureListener = null;

    private PageView.BadContentListener mBadContentListener = null;

    private PageView.DrawListener mDrawListener = null;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;

    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;
    
    private PageView.SelectionListener mSelectionListener = null;
    
    private PageView.HighlightListener mHighlightListener = null;

    private PageView.CustomViewListener mCustomViewListener = null;

    private UserEventListener mUserEventListener = null;
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;

    private ContentMessage.ContentMessageListener mACSMessageListener = null;
    
    private boolean mUserEventListenerEnabled = false;

    private boolean mKeepScale = false;
    
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    
    private PointF mScaleFocus = null;

    private Rect mViewSize = new Rect(0, 0, 0, 0);
    
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    
    private boolean mFlickSwitchingEnabled = false;
    
    LinkHighlightManager mLinkHighlightManager = null;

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

    private ComicScroller mComicScroller;

    private int mInterpageSpace = 0;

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
    AdvertisementManager mAdvertisementManager;

    public void setAnalysisListener(PageView.AnalysisListener listener) {
        mContentOperator.setAnalysisListener(listener);
    }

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

    public void setHighlightPaint(Paint highlightPaint) {
        mHighlightPaint = highlightPaint;
        if (mHighlight && mHighlightPath != null) {
            Log.d("setHighlightPaint()" + "invalidate()");
            invalidate();
        }
    }

    public void setHorizontalScrollIndicator(Drawable horizontalScrollIndicator) {
        dispose(getHorizontalScrollIndicator());
        horizontalScrollIndicator.setCallback(this);
        mScrollIndicator.setHorizontalScrollIndicator(horizontalScrollIndicator);
    }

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
    
    public void setScale(float scale, PointF scaleFocus) {
        if (scale != 1) {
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

    @Deprecated
    public void setZoomX2(final float absoluteTranslateX, final float absoluteTranslateY) {
        final float scale = getScale() * 2;
        setScale(scale, new PointF(absoluteTranslateX, absoluteTranslateY));
    }
}
