package com.talbeza.android.nfbookreader;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import com.talbeza.util.epub.EPUBPublication;

public class PageViewNovel extends View {

    AdvertisementManager mAdvertisementManager;
    private CurlView mCurlView;
    private ProgressDialogManager mProgressDialogManager = null;
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    /** the maximum scale-factor that current sheet can be scaled up to */
    private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;
    private boolean mCurrentSheetIsScalable;
    private static final ScaleSetting DEFAULT_SCALE_SETTING;
    private int mCurrentPageNo;
    private LinkHighlightManager mLinkHighlightManager;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    /** flick switching enabled/disabled, this value is used when slide scrolling */
    private boolean mFlickSwitchingEnabled = false;
    final ContentOperatorProxy mContentOperator;
    private final SheetPlacer mSheetPlacer;
    /** true if this view needs redrawing, false otherwise */
    private boolean mViewIsDirty = true;
    /** true if the scroll position changed recently, false otherwise */
    private boolean mScrollChangedRecently = false;
    /** which edge of the sheet should scroll-view be aligned to when next sheet is shown due to page-switch? */
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;
    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
    /** state of the book's current scroll */
    private PageView.ScrollState mScrollState;
    
    private void onBeforeDrawView() {
        RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
        if (currentSheet == null) {
            // the current sheet is not rendered yet
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
            if (mContentOperator.getCurrentPageNo() != mCurrentPageNo) {
                callOnPageDrawMiss();
            }
            return;
        }
        dismissProgressDialog();
        int currentPageNo = mContentOperator.getCurrentPageNo();
        boolean pageChanged = currentPageNo != mCurrentPageNo;
        if (pageChanged) {
            onPageChanged(currentPageNo);
            mCurrentPageNo = currentPageNo;
            mViewIsDirty = true;
        }
        if (!mViewIsDirty) {
            return;
        }
        mViewIsDirty = false;
        
        updateCurrentSheetProperties(pageChanged);
        
        callOnPageDrawFinished();
        
        if (mPageAnalyticsListener != null) {
            if (mSheetPlacer.isScrollable()) {
                calcContentCoordinateForPageAnalytics(getScale(), mSheetPlacer.computeCurrentSheetViewport(), PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, false);
            }
        }
    }
    
    private void onPageChanged(int newPageNo) {
        callOnPageChangedListener(newPageNo);
        callAnalyticsListenerOnPageChanged();
        
        float scale = getScale();
        if (scale == 1.0f) {
            return;
        }
        // the view is zoomed => reset the scale if an ad is shown on the new page
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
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
        float scale = getScale();
        
        RectF viewport = mSheetPlacer.computeCurrentSheetViewport();
        
        if (analyticsType != null) {
            this.calcContentCoordinateForPageAnalytics(scale, viewport, analyticsType, doThroughScaleUpdateHint);
        }
        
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
        RectF[] rects = new RectF[lineRects.length];
        for (int index = 0; index < lineRects.length; ++index) {
            rects[index] = new RectF(lineRects[index].left, lineRects[index].top, lineRects[index].right, lineRects[index].bottom);
        }
        return rects;
    }
    
    private RectF scaleDownRectF(RectF rect, float decurlRatio) {
        return new RectF(rect.left / decurlRatio, rect.top / decurlRatio, rect.right / decurlRatio, rect.bottom / decurlRatio);
    }
    
    private void setScrollChangedRecently(boolean val) {
        mHandler.removeMessages(2);
        if (val) {
            mHandler.sendEmptyMessageDelayed(2, 300L);
        }
        boolean oldVal = mScrollChangedRecently;
        mScrollChangedRecently = val;
        if (oldVal && !val) {
            invalidate();
        }
    }
    
    private void setVideoSettingListener(VideoSettingCallback callback) {
        mContentOperator.setVideoSettingListener(callback);
    }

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
        if (mProgressDialogManager == null) {
            return;
        }
        if (getBook() == null) {
            // no dialog while no book is set
            return;
        }
        mProgressDialogManager.showProgressDialog(requestedSituation);
    }
    
    private String[] splitClassName(String className) {
        if (className == null) {
            return new String[0];
        }
        return className.split("\\s+");
    }

    private void updateCurrentSheetProperties(boolean pageHasChanged) {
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
        if (pageProgressionDirection.isHorizontal()) {
            mCurlView.setPageProgressionDirection(pageProgressionDirection);
        }
        mSheetPlacer.setPageProgressionDirection(pageProgressionDirection);
        mSheetPlacer.setEPUBPageProgressionDirection(epubPageProgressionDirection);
        // Set scrollDirection on SheetPlacer
        switch (mAnimationType) {
        case SLIDE:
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
        mSheetPlacer.clampScaleAndScroll();
        if (pageHasChanged) {
            requestScaledPage();
        }
        awakenScrollBars();
    }

    static {
        DEFAULT_SCALE_SETTING = new ScaleSetting(1.0f, 0.0f, Float.POSITIVE_INFINITY, true);
    }

}
