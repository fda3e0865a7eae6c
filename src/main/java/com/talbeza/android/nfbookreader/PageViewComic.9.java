package com.talbeza.android.nfbookreader;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import java.util.ArrayList;

/**
 * マンガ本文を描画するクラス．
 */
public class PageViewComic extends View{
    private int mCurrentPageNo;
    private int mScrollAdjustStartPageNo;

    private PageProgressionDirection mPageProgressionDirection;
    private ComicScroller mComicScroller;

    private boolean mIsScrolling = false;
    /** アニメーションの開始時点において隣接ページをすでに指しているかどうかを示すフラグ */
    private boolean mIsPageMovedToNeighbor = false;
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    private PageView.SelectionListener mSelectionListener = null;
    private PageView.CustomViewListener mCustomViewListener = null;
    private UserEventListener mUserEventListener = null;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    AdvertisementManager mAdvertisementManager;

    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    private RectF mStartSelectionPosition;
    private RectF mEndSelectionPosition;

    private String mSelectedText;
    private PointF mScaleFocus = null;
    // 領域解析時に利用
    private PointF[] mLastTouchedPoints;

    private ComicRenderedSheets mComicRenderedSheets;
    final ComicContentOperatorProxy mContentOperator;

    final class CallbackImpl implements ComicContentOperatorProxy.Callback, ComicScroller.Callback, ComicScaleGestureListener.Callback, ComicRenderedSheets.Listener {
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
            mStartSelectionParameters = selectionState.startHandleParams;
            mEndSelectionParameters = selectionState.endHandleParams;
            mStartSelectionPosition = mStartSelectionParameters.getCharacterPosition();
            mEndSelectionPosition = mEndSelectionParameters.getCharacterPosition();
            mSelectedText = selectionState.text;
            if (mSelectionListener != null) {
                mSelectionListener.onSelectionChanged();
            }
        }

        @Override
        public void requestScrollAdjust(Point touchPoint, Point scrollOffset) {
            Log.d("PageViewComic:requestScrollAdjust()");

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
                if (fromUnscaledSheet(touchPoint)) {
                    me.setLocation(touchPoint.x, touchPoint.y);
                } else {
                    return;
                }
            }

            mUserEventListener.onSingleTapConfirmed(bme);
        }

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
            if (mPageAnalyticsListener != null && mLastTouchedPoints != null) {
                mPageAnalyticsListener.onPagePinchOnEnded(mLastTouchedPoints[0], mLastTouchedPoints[1]);
            }
            calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
        }

        @Override
        public void onScrollFinished() {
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
