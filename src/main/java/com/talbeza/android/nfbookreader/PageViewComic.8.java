package com.talbeza.android.nfbookreader;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.util.epub.EPUBPublication;

public class PageViewComic extends View {

    interface SettableVideoSettingCallback extends VideoSettingCallback {
        /**
         * setVideoLoadingProgressView
         * 動画ロード中に表示するViewをセットします。
         * @param loadingProgressView 動画ロード中に表示するView
         */
        public void setVideoLoadingProgressView(View loadingProgressView);
        public void setDefaultVideoPoster(Bitmap bitmap);
    }

    //スクロールの処理を担当するオブジェクト
    private ComicScroller mComicScroller;
    private GestureDetector mComicGestureDetector;
    private GestureDetector mGestureDetector;

    private boolean mHighlight;
    private RectF mStartSelectionPosition;
    private RectF mEndSelectionPosition;
    private String mSelectedText;
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    private Path mHighlightPath;

    private PageProgressionDirection mPageProgressionDirection;

    //スクロールオフセット調整の基準となるページ番号
    private int mScrollAdjustStartPageNo;
    private int mCurrentPageNo;

    //Callback listener
    private PageView.BadContentListener mBadContentListener;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler;
    private PageView.LowResolutionModeListener mLowResolutionModeListener;
    private PageView.SelectionListener mSelectionListener;
    private PageView.CustomViewListener mCustomViewListener;

    private ContentMessage.ContentMessageListener mACSMessageListener;

    private PageView.PageAnalyticsListener mPageAnalyticsListener;

    private boolean mIsScrolling = false;
    private boolean mViewIsDirty = false;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    //フリックによるページ切替を許可するか否か
    private boolean mFlickSwitchingEnabled;

    private boolean mIsSelecting = false;

    final ComicContentOperatorProxy mContentOperator;
    //リンク表示関連
    LinkHighlightManager mLinkHighlightManager = null;


    private int mInterpageSpace = 0;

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

    public boolean toUnscaledSheetCoordinates(PointF p) {
        return mComicScroller.toUnscaledSheetCoordinates(p);
    }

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

    final class CallbackImpl implements ComicContentOperatorProxy.Callback, ComicScaleGestureListener.Callback, ComicScroller.Callback, ComicRenderedSheets.Listener {
        private CallbackImpl() {
        }

        @Override
        public void onNewRenderedSheet(RenderedSheet newRenderedSheet) {
            Log.d("onNewRenderedSheet");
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
            if (newSheet == null) {
                Log.e("PageViewComic:onNewSheet(): sheet = null");
                return;
            }
            Log.d("PageViewComic:onNewSheet(): sheet pageNo = " + newSheet.getMinPageNo());

            int minPageNo = newSheet.getMinPageNo();
            Point newSheetScrollOffset = null;
            if (mScrollAdjustStartPageNo != minPageNo) {
                newSheetScrollOffset = new Point(newSheet.getHorizontalScrollOffset(), newSheet.getVerticalScrollOffset());
                if (mScrollAdjustStartPageNo < minPageNo) {
                    // 調整開始ページより後ろのシートの場合は、シート1枚分とページ間スペースだけずらす
                    if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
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
            mComicScroller.setScroll(horizontalScrollOffset, verticalScrollOffset);
            mIsScrolling = false;
        }

        @Override
        public void onPaginationStarting() {
            Log.d("onPaginationStarting");
            PageViewComic.this.onPaginationStarting();
        }

        @Override
        public void onPaginationFinished(boolean isTargetLimited) {
            Log.d("onPaginationFinished");
            if (!isTargetLimited) {
                dismissProgressDialog();
            }
            int maxHorizontalScrollOffset = getPageNoManager().getMaxHorizontalScrollOffset();
            int maxVerticalScrollOffset = getPageNoManager().getMaxVerticalScrollOffset();
            mContentOperator.getViewSize();
            mPageProgressionDirection = getPageProgressionDirection();
            mComicScroller.setPageProgressionDirection(mPageProgressionDirection);
            Book book = getBook();
            com.talbeza.util.epub.PageProgressionDirection epubPageProgressionDirection = null;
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
            mGestureDetector.onTouchEvent(cancelEvent);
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
            adjustScrollPosition();
            mIsScrolling = false;

            float scale = getScale();
            if (scale > 1.0f) {
                //拡大表示中のスクロールのみ分析対象に記録する
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, true);
            }
        }
    }

}
