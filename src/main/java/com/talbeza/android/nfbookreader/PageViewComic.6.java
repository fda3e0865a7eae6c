package com.talbeza.android.nfbookreader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PageViewComic extends View {

    AdvertisementManager mAdvertisementManager;
    private Point mCurrentSheetOffsetPoint;
    private GestureDetector mGestureDetector;
    private Paint mHighlightPaint;
    private Path mHighlightPath;
    private PointF[] mLastTouchedPoints;
    private float mOldOffsetX;
    private float mOldOffsetY;
    private float mOldScale;
    private boolean mIsScrolling = false;
    private boolean mViewIsDirty = false;
    private Size2D mOldViewSize = null;
    private RenderedSheet[] mOldRenderedSheets = null;
    private HashMap<Integer, Integer> mTextureSizeCache = null;
    private boolean mIsSelecting = false;
    private boolean mPinchEnabled = true;
    private ContentMessage mACSMessage = null;
    private boolean mUserEventListenerEnabled = false;
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea = {
            new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE,
                    new RectF(0, 0, 100, 100))
    };
    private Rect mViewSize = new Rect(0, 0, 0, 0);
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    private boolean mFlickSwitchingEnabled = false;
    LinkHighlightManager mLinkHighlightManager = null;
    private int mCurrentPageNo;
    private CallbackImpl mCallbackImpl;
    final ComicContentOperatorProxy mContentOperator;
    boolean mIsStartedContentOperator;
    private ComicScroller mComicScroller;
    ComicScaleGestureListener mComicScaleGestureListener;
    private GestureDetector mComicGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private ComicRenderedSheets mComicRenderedSheets;
    private int mDefaultLayerType;
    private int mLayerType;

    
    public boolean isFirstPage()
    {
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
        
        int pageNo = mContentOperator.getCurrentPageNo();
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
        canvas.scale(scaleFactor, scaleFactor);

        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        Size2D viewSize = new Size2D(mViewSize.width(), mViewSize.height());

        float x;
        float y;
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

        if(mAdvertisementManager != null){
            mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(mAdvertisementViewProvider, displayedSheets);
        }

        drawSheets(canvas, displayedSheets, x, y, scaleFactor);
    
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
        if(!mViewSize.equals(newSize))
        {
            mViewSize = newSize;
            Size2D newSizeSize2D = new Size2D(right, bottom);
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
        
    public void onPause() {
        mContentOperator.onPause();
        mComicScroller.onPause();
        mComicScroller.setCallback(null);
        mOldRenderedSheets = null;
        
        mTextureSizeCache.clear();
    }
    
    public void onResume() {
        mContentOperator.onResume();
        mComicScroller.setCallback(mCallbackImpl);
        mComicScroller.onResume();

        invalidatePage(true);
    }
    
    public void onStart() {
        mCurrentPageNo = Integer.MIN_VALUE;
        mContentOperator.onStart();
    }
    
    public void onStop() {
        mComicScroller.setCallback(null);
        mContentOperator.onStop();
        mOldRenderedSheets = null;

        mTextureSizeCache.clear();

        mLayerType = mDefaultLayerType;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        Log.d("PageViewComic::onTouchEvent: Action=" + event.getAction());
        
        boolean scaleInProgress;

        if(mLinkHighlightManager != null){
            mLinkHighlightManager.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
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
        
        scaleInProgress = mScaleGestureDetector.isInProgress();
        mScaleGestureDetector.onTouchEvent(event);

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
        
        if (action == MotionEvent.ACTION_UP){
            mComicScroller.onActionUp();
            mComicScroller.enableScroll(true);
        }
        
        return true;
    }
    
    public void openPageReference(Serializable pageReference) {
        callOnPageDrawMiss();
        mContentOperator.seekByReference(pageReference);
    }
    
    public void postMediaEnded(int endedPageNo){
       
    }
    
    public void postMessage(String message){
        mACSMessage = new ContentMessage(message);
        mContentOperator.postContentMessage(mACSMessage);
    }
    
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
}
