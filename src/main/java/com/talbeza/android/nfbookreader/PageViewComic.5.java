package com.talbeza.android.nfbookreader;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PageViewComic extends View {
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;

    private GestureDetector mGestureDetector;
    private final Paint mScalingFramePaint;
    private HashMap<Integer, Integer> mTextureSizeCache = null;
    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
    private ComicScroller mComicScroller;
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private boolean mIsSelecting = false;
    private String mSelectedText;
    private Paint mHighlightPaint;
    private SelectionHandle mStartSelectionHandle;
    private PointF mCurrentTouchPoint;
    private float mMaxClampedScale = 4.0f;
    private int mSlideAnimationDuration;
    private ProgressDialogManager mProgressDialogManager = null;
    private PageView.ScaleListener mScaleListener = null;
    private PageView.OnPageChangedListener mOnPageChangedListener = null;
    private PageView.PageChangeFailureListener mPageChangeFailureListener = null;
    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;
    private PageView.SelectionListener mSelectionListener = null;
    private PageView.HighlightListener mHighlightListener = null;
    private UserEventListener mUserEventListener = null;
    private boolean mKeepScale = false;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    LinkHighlightManager mLinkHighlightManager = null;
    private boolean mIsPageMovedToNeighbor = false;
    private int mDefaultLayerType;
    private int mLayerType;
    private boolean mHighlight;

    private PageProgressionDirection mPageProgressionDirection;
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private VideoSettingCallback mVideoSettingCallback = null;

        public void setVideoSettingCallback(VideoSettingCallback videoSettingCallbak) {
            mVideoSettingCallback = videoSettingCallbak;
        }

        public boolean hasVideoSettingCallback() {
            return mVideoSettingCallback != null;
        }

        public View getVideoLoadingProgressView() {
            return mVideoSettingCallback != null ? mVideoSettingCallback.getVideoLoadingProgressView() : null;
        }

        @Override
        public TextureVideoPlayerManager createVideoPlayerManager(Context context) {
            return mVideoSettingCallback != null ? mVideoSettingCallback.createVideoPlayerManager(context) : null;
        }

        @Override
        public Map<String, String> getAdditionalHTTPRequestHeaders() {
            return mVideoSettingCallback != null ? mVideoSettingCallback.getAdditionalHTTPRequestHeaders() : null;
        }

        public void setCurrentVideoTapPosition(float x, float y) {
            if (mVideoSettingCallback != null) {
                mVideoSettingCallback.setCurrentVideoTapPosition(x, y);
            }
        }
    };
    private int mInterpageSpace = 0;
    final ComicContentOperatorProxy mContentOperator;
    private int mCurrentPageNo;
    ComicScaleGestureListener mComicScaleGestureListener;
    private ComicRenderedSheets mComicRenderedSheets;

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

    public Serializable getPageReference(PointF point) {
        Index index = getCaptionedPageReference(point);
        if (index == null) {
            return null;
        }
        return index.mPageReference;
    }

    public List<Serializable> getPageReferenceList() {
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

    public boolean goNeighborPage(LogicalDirection direction, boolean triggeredByTouch, boolean isAnimated) {
        if (!isAnimated) {
            mIsPageMovedToNeighbor = true;
        }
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
        final LogicalDirection logicalDirection = getPageProgressionDirection().toLogicalDirection(direction);
        if (logicalDirection == null) {
            return false;
        }
        return goNeighborPage(logicalDirection, triggeredByTouch, false);
    }

    public boolean goNextPage(boolean triggeredByTouch) {
        return goNeighborPage(LogicalDirection.FORWARD, triggeredByTouch, false);
    }

    public boolean goPreviousPage(boolean triggeredByTouch) {
        return goNeighborPage(LogicalDirection.BACKWARD, triggeredByTouch, false);
    }

    public boolean goSpecificPage(int pageNo) {
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(true);
            invalidate();
        }
        setScale(1.0f);
        mComicRenderedSheets.setCurrentPageNo(pageNo, true);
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
        if (!getKeepScale()
                && scrollOffsetPageNo != mCurrentPageNo
                && !mComicScroller.isScrollAnimationRunning()
                && getScale() != 1.0f) {
            // スケールを初期化し、その状態でのスクロール位置を使う
            setScale(1.0f);
            x = mComicScroller.getScrollOffsetX();
            y = mComicScroller.getScrollOffsetY();
        }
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

    public void highlightLink(float px, float py) {
        PointF touchedPoint;
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
                && mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            final Size2D viewSize = mContentOperator.getViewSize();
            touchedPoint = new PointF(viewSize.getWidth() - px, py);
        } else {
            touchedPoint = new PointF(px, py);
        }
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
        mTextureSizeCache.clear();
        mLayerType = mDefaultLayerType;
        setLayerType(mLayerType, null);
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
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();
        }
    }

    public boolean isAnalyzing() {
        return mContentOperator.isPaginating();
    }

}
