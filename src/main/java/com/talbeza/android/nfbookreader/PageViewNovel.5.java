package com.talbeza.android.nfbookreader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * A View which shows the pages of a book.
 */
public class PageViewNovel extends View {
    public boolean isValidPageNo(int pageNo) {
        return mContentOperator.isValidPageNo(pageNo);
    }

    /**
     * View のサイズ。onSizeChanged 時に更新される。
     */
    private Rect mViewSize = new Rect(0, 0, 0, 0);

    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();  // 現在表示している page でのスクロール状態を表すアイコンを描くためのインスタンス

    private int mSlideAnimationDuration;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    final ContentOperatorProxy mContentOperator;
    private int mCurrentPageNo; // 現在描画したページ番号。onSizeChanged() で Integer.MIN_VALUE に初期化される。
    private final SheetPlacer mSheetPlacer;       // 拡大縮小とスクロールの処理をまとめて引き受ける
    private CurlView mCurlView;             // ページ送り時のカールアニメーションを実現するクラス
    AdvertisementManager mAdvertisementManager;
                                // ページ送り時の広告表示機能を実現するクラス

    private boolean mHighlight; // 光彩機能用
    private String mSelectedText;

    private GestureDetector mGestureDetector;

    private boolean mIsSelecting = false;
    private SelectionHandle mStartSelectionHandle;

    private LinkHighlightManager mLinkHighlightManager;  // 光彩機能を実現するクラス

    public String getSelectedText() {
        if (mIsSelecting) {
            return mSelectedText;
        }
        return null;
    }

    public SelectionHandle getStartSelectionHandle() {
        return mStartSelectionHandle;
    }

    private final Paint mScalingFramePaint; // シートが拡大・縮小されているときにシートの外周部に引く線を描くためのPaint
    private PageView.PageChangeFailureListener mPageChangeFailureListener = null; // ページ送りに失敗したときに呼び出すリスナ

    private PageView.ScaleListener mScaleListener = null;
    private PageView.SelectionListener mSelectionListener = null;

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
        return Lists.transform(getCaptionedPageReferenceList(), new Function<Index, Serializable>() {
            @Override
            public Serializable apply(Index input) {
                return input.mPageReference;
            }
        });
    }

    public int getPageOrientation(int pageNo) {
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

    private PageView.MediaPlayerType mVideoPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS; // ビデオ再生のプレーヤ種別

    private UserEventListener mUserEventListener = null; // UserEventを通知するリスナー

    private boolean mUserEventListenerEnabled = false; // UserEventの通知機能を有効化するかどうかのフラグ

    private boolean mPinchEnabled = true;    // ピンチ操作を有効にするかどうか

    /**
     * index 0 : first touched point in raw screen coordinates.
     * index 1 : second touched point in raw screen coordinates.
     * null unless exactly two pointers are down.
     */
    private PointF[] mLastTouchedPoints = new PointF[2];

    private ProgressDialogManager mProgressDialogManager = null;

    private boolean mFlickSwitchingEnabled = false;     // フリック操作でページ送りするかどうか

    private HashMap<Integer, Integer> mTextureSizeCache = null;

    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }
    };

    public boolean isSelecting() {
        return mIsSelecting;
    }

    public boolean isUserEventListenerEnabled() {
        return mUserEventListenerEnabled;
    }

    public void invalidatePage(boolean repaginate) {
        mTextureSizeCache.clear();
        // カール状態からのInvalidateに備えてCurlViewをリセットする
        mCurlView.reset();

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
        if (!getPageNoManager().minPageNoIsFixed()) {
            return false;
        }
        Boolean hasPreviousSheet = mContentOperator.hasNeighborSheet(LogicalDirection.BACKWARD);
        return hasPreviousSheet != null && !hasPreviousSheet;
    }

    public boolean isLastPage() {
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
        return getScale() != 1.0F;
    }

    public void onBackgroundAnalysisFinished() {
        updatePageViewScrollAction();
    }

    @Override
    public void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        super.onDraw(canvas);
        updateViewBuffer();
        clearCanvas(canvas);
        drawCanvas(canvas);
        updateLinkHighlightArea(false);
    }

    public void onPaginationStarting() {}

    public void onPause() {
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
        if (!mViewSize.equals(rect)) {
            if (mLinkHighlightManager != null) {
                mLinkHighlightManager.setViewSize(w, h);
            }
            mViewSize = rect;
            createViewBitmap(false);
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

        if (mIsSelecting) {
            return handleSelectionTouchEvent(event);
        }

        handleRelocatedMotionEvent(event);

        // 2本指のときのみ、各タッチ位置を画面上の座標で記録する
        PointF[] points;
        if (event.getPointerCount() == 2) {
            points = new PointF[]{new PointF(event.getRawX(), event.getRawY()),
                    new PointF(event.getX(1) + (event.getRawX() - event.getX(0)),
                    event.getY(1) + (event.getRawY() - event.getY(0)))};
        } else {
            points = null;
        }
        mLastTouchedPoints = points;
        mSheetPlacer.onTouchEvent(event);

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
        callOnPageDrawMiss();
        mContentOperator.seekByReference(reference);
    }
}
