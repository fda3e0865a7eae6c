package com.talbeza.android.nfbookreader;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PageViewNovel extends View {

    AdvertisementManager mAdvertisementManager;

    private SelectionHandle mEndSelectionHandle;

    private GestureDetector mGestureDetector;

    private boolean mHighlight;

    private Path mHighlightPath;

    private LinkHighlightManager mLinkHighlightManager;

    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();

    private final Paint mInterpageSpacePaint = PageViewNovel.createInterpageSpacePaint();

    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    final ContentOperatorProxy mContentOperator;

    private CurlView mCurlView;

    private final SheetPlacer mSheetPlacer;

    private final Paint mScalingFramePaint;

    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;

    boolean mIsStartedContentOperator;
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

    private PageView.HighlightListener mHighlightListener = null;

    private PageView.CustomViewListener mCustomViewListener = null;

    private ContentMessage.ContentMessageListener mACSMessageListener = null;

    private ContentMessage mACSMessage = null;

    private boolean mKeepScale = false;

    private PageView.AudioPlayingType mAudioPlayingType = PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE;

    private PageView.MediaPlayerType mAudioPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;

    private PageView.MediaPlayerType mVideoPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;

    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;

    private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;

    private AdvertisementViewProvider mAdvertisementViewProvider = null;

    private boolean mFlickSwitchingEnabled = false;

    private Rect mViewSize = new Rect(0, 0, 0, 0);

    private boolean mScalesContentLayoutToDensity = true;

    private float mDensity;

    private Paint mHighlightPaint;

    private Bitmap mBitmap = null;

    private Canvas mBitmapCanvas = null;

    private HashMap<Integer, Integer> mTextureSizeCache = null;

    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private Bitmap mDefaultVideoPoster;

        @Override
        public void setDefaultVideoPoster(Bitmap poster) {
            mDefaultVideoPoster = poster;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultVideoPoster;
        }
    };

    public void postMediaEnded(int pageNo) {
        mContentOperator.postMediaEnded(pageNo);
    }

    public void postMessage(String pjson) {
        mACSMessage = new ContentMessage(pjson);
        mContentOperator.postContentMessage(mACSMessage);
    }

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
        if (type == null) throw new NullPointerException();
        mAnimationType = type;
        updateSheetPlacerAnimationSettings();
    }

    public void setAudioPlayerType(PageView.MediaPlayerType type) {
        mAudioPlayerType = type;
        Book book = getBook();
        if (!(book instanceof BookEPUB)) return;

        BookEPUB bookEPUB = (BookEPUB) book;
        boolean external = (mAudioPlayerType == PageView.MediaPlayerType.EXTERNAL_ALWAYS) || bookEPUB.isEnableMediaPlayerByMetaData();
        bookEPUB.setAudioExternalPlayer(external);
    }

    public void setAudioPlayingType(PageView.AudioPlayingType type) {
        mAudioPlayingType = type;
        mContentOperator.setAudioPlayingType(type);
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
        if (book instanceof BookEPUB) {
            BookEPUB bookEPUB = (BookEPUB) book;
            bookEPUB.setAudioExternalPlayer(useExternalMediaPlayer(mAudioPlayerType, bookEPUB));
            bookEPUB.setVideoExternalPlayer(useExternalMediaPlayer(mVideoPlayerType, bookEPUB));
        }

        mTextureSizeCache.clear();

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
        if (mHighlight && mHighlightPath != null) {
            invalidate();
        }
    }

    public void setHorizontalScrollIndicator(Drawable drawable) {
        dispose(getHorizontalScrollIndicator());
        drawable.setCallback(this);
        mScrollIndicator.setHorizontalScrollIndicator(drawable);
    }

    public void setInterpageSpace(int px) {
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

}
