package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import java.util.ArrayList;

public class PageViewComic extends View {
    /**
     * ページめくり方向
     */
    private PageProgressionDirection mPageProgressionDirection;
    private boolean                  mViewIsDirty = false;
    private final Paint              mInterpageSpacePaint = createInterpageSpacePaint();
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    private int                           mDefaultColor        = Color.BLACK;
    private ProgressDialogManager         mProgressDialogManager;
    private PageView.OnPageChangedListener        mOnPageChangedListener;
    private PageView.PageChangeFailureListener    mPageChangeFailureListener = null;

    private PageView.DrawListener         mDrawListener;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    private long                          mPageOpenedTimeAt    = -1L;
    private int                           mLastPageNo          = Integer.MIN_VALUE;
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea = {
            new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0, 0, 100, 100))};
    private boolean                       mIsPageMovedToNeighbor = false;
    private int                           mInterpageSpace      = 0;
    private int                           mCurrentPageNo;

    /*package*/ final ComicContentOperatorProxy mContentOperator;
    private ComicScroller                  mComicScroller;
    /*package*/ ComicScaleGestureListener  mComicScaleGestureListener;
    private ComicRenderedSheets            mComicRenderedSheets;

    private void calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType type, boolean clickZoom){
        if(mPageAnalyticsListener == null || type == null){
            return;
        }

        RectF currentSheetViewport = mComicScroller.computeCurrentSheetViewport();
        Rect[] bounds = getCurrentPageBounds();
        if(currentSheetViewport == null || bounds == null){
            return;
        }

        RectF[] pageBounds = roundRect(bounds);

        RenderedSheet[] sheets = mComicRenderedSheets.getRenderingSheets();
        if(sheets == null || pageBounds == null){
            return;
        }

        ArrayList<RenderedSheet> displayedSheets;
        if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && clickZoom){
            // 現在のシートのみを対象とする
            RenderedSheet mostFrontSheet = getCurrentRenderedSheet();
            if(mostFrontSheet != null){
                displayedSheets = new ArrayList<RenderedSheet>();
                displayedSheets.add(mostFrontSheet);
            }else{
                return;
            }
        }else{
            displayedSheets = getDisplayedSheets(currentSheetViewport, sheets);

            if(clickZoom && displayedSheets.size() > 1){
                displayedSheets = null;
            }
        }
        if(displayedSheets == null){
            return;
        }

        ArrayList<PageView.PageAnalyticsListener.PageAnalyticsArea> areaList = new ArrayList<>();
        for(RenderedSheet sheet : displayedSheets){
            int y = sheet.sheetImage.getVerticalScrollOffset();
            int x = sheet.sheetImage.getHorizontalScrollOffset();

            RectF displayedRect = new RectF(x, y, x + sheet.sheetImage.getSize().getWidth(), y + sheet.sheetImage.getSize().getHeight());
            displayedRect.intersect(currentSheetViewport);
            displayedRect.offset(-x, -y);

            Rect[] sheetPageBounds = sheet.sheetImage.getPageBounds();
            RectF[] sheetPageRects = roundRect(sheetPageBounds);

            for(int i = 0; sheet.minPageNo + i <= sheet.maxPageNo; ++i){
                RectF pageDisplayedRect = new RectF(displayedRect);
                if(RectF.intersects(displayedRect, sheetPageRects[i])) {
                    pageDisplayedRect.intersect(sheetPageRects[i]);

                    if(sheetPageRects[i].left > 0){
                        pageDisplayedRect.offset(-sheetPageRects[i].left, 0);
                    }
                    if(sheetPageRects[i].top > 0){
                        pageDisplayedRect.offset(0, -sheetPageRects[i].top);
                    }

                    PageView.PageAnalyticsListener.PageAnalyticsArea area;
                    if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && clickZoom){
                        area = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(sheet.minPageNo + i), new RectF(0, 0, 100, 100));
                    }else{
                        float left = (Math.abs(pageDisplayedRect.left)    / sheetPageBounds[i].width() ) * 100;
                        float top  = (Math.abs(pageDisplayedRect.top)     / sheetPageBounds[i].height()) * 100;
                        float right  = (Math.abs(pageDisplayedRect.right)  / sheetPageBounds[i].width() ) * 100;
                        float bottom = (Math.abs(pageDisplayedRect.bottom) / sheetPageBounds[i].height()) * 100;

                        area = new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(sheet.minPageNo + i), new RectF(left, top, right, bottom));
                    }
                    areaList.add(area);
                }
            }
        }

        PageView.PageAnalyticsListener.PageAnalyticsArea[] currentAreas = areaList.toArray(new PageView.PageAnalyticsListener.PageAnalyticsArea[areaList.size()]);

        if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM){
            mPageAnalyticsListener.onPageZoomed(currentAreas);
        }else if(type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL){
            if(!isSameArea(currentAreas, mLastDisplayedArea)){
                // 隣接ページへ移動した場合はスクロールを通知しない
                if(!mIsPageMovedToNeighbor){
                    mPageAnalyticsListener.onPageScrolled(currentAreas);
                }
            }
        }

        mLastDisplayedArea = currentAreas;
    }

    private int calculatePageNoForAnalytics(int pageNo){
        PageNoManager pageNoManager = getPageNoManager();
        if(!pageNoManager.pageCountIsFixed()){
            return Integer.MIN_VALUE;
        }
        if(pageNo != Integer.MIN_VALUE){
            pageNo = pageNo - pageNoManager.getMinPageNo() + 1;
        }
        return pageNo;
    }

    private void callAnalyticsListenerOnPageChanged(){
        if(mPageAnalyticsListener != null){
            int readingTimeMs = -1;
            long nowTime = System.currentTimeMillis();
            if(mPageOpenedTimeAt > 0){
                readingTimeMs = (int)(nowTime - mPageOpenedTimeAt);
            }
            mPageOpenedTimeAt = nowTime;

            int lastPageNo = mLastPageNo;
            int currentPageNo = calculatePageNoForAnalytics(getCurrentPageNo());
            mPageAnalyticsListener.onPageChanged(lastPageNo, currentPageNo, readingTimeMs);
            mLastPageNo = currentPageNo;
        }
    }

    private void callOnPageChangedListener(int pageNo) {
        if(mOnPageChangedListener != null){
            mOnPageChangedListener.onPageChanged(pageNo, isLastPage(), isFirstPage());
        }
    }

    private void callOnPageDrawFinished(){
        if(mDrawListener != null){
            mDrawListener.onPageDrawFinished();
        }
    }

    private void callOnPageDrawMiss(){
        if(mDrawListener != null){
            mViewIsDirty = true;
            mHandler.post(new Runnable(){
                @Override
                public void run(){
                    mViewIsDirty = false;
                    invalidate();
                }
            });
            mDrawListener.onPageDrawMiss();
        }
    }

    private void callPageChangeFailureListener(LogicalDirection direction){
        if(mPageChangeFailureListener != null){
            mPageChangeFailureListener.onPageChangeFailure(direction);
        }
    }

    /**
     * @param thread キャンセルするスレッド（nullの場合は何もしない）
     */
    private static void cancelThread(CancellableThread thread){
        if (thread != null) {
            thread.cancel();
        }
    }

    private static Paint createInterpageSpacePaint(){
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static Paint createScalingFramePaint(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth( Math.round( 6 * scale ) );
        return paint;
    }

    /**
     * シート描画用のPaintを生成します。高速描画でない場合はビットマップのフィルタリングを有効にします。
     */
    private Paint createSheetPaint(){
        Paint returnValue = new Paint();
        if(!shouldDrawQuickly()){
            returnValue.setFilterBitmap(true);
        }
        return returnValue;
    }

    private void dismissProgressDialog(){
        if( mProgressDialogManager != null)
            mProgressDialogManager.dismissProgressDialog();
    }

    private void dismissProgressDialogIfLoaded(){
        if( mProgressDialogManager != null && !isLoading()){
            mProgressDialogManager.dismissProgressDialog();
            Log.t("PAGE_LOADED: pagenum="+mCurrentPageNo);
        }
    }


    private void dispatchCancelEvent(){
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private void dispose(Drawable shouldDispose){
        if(shouldDispose != null){
            shouldDispose.setCallback(null);
            unscheduleDrawable(shouldDispose);
        }
    }

    private void drawBackwardInterSheetSpace(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        switch(mScrollDirection){
            case HORIZONTAL:
            default:
                drawBackwardInterSheetSpaceHorizontal(canvas, viewOrigin, position, sheet);
                break;
            case VERTICAL:
                drawBackwardInterSheetSpaceVertical(canvas, viewOrigin, position, sheet);
                break;
        }
    }

    private void drawBackwardInterSheetSpaceHorizontal(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        float y0 = viewOrigin.x + position.x;
        SheetImage sheetImage = sheet.sheetImage;
        float y1 = viewOrigin.y - sheetImage.getVerticalScrollOffset();
        float canvasViewWidth = position.x;
        Size2D sheetSize = sheetImage.getSize();
        float scalingRate = mComicScaleGestureListener.getScale();

        int scrollFix = 0;

        if(mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT){
            int viewWidth = sheetSize.getWidth();

            if(mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL)){
                viewWidth = mContentOperator.getViewSize().getWidth();
            }

            scrollFix = (int)((float)viewWidth - ((float)viewWidth/scalingRate)) * -1;
        }

        RectF sheetRect;
        if(mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT){
            float x0 = y0 - sheetImage.getHorizontalScrollOffset() + scrollFix;
            int viewWidth = canvas.getWidth();
            float x1 = -canvasViewWidth - (sheetSize.getWidth() - viewWidth) + x0;
            sheetRect = new RectF(x1 - mInterpageSpace, -y1, x1, sheetSize.getHeight() - y1);
        }else{
            float x0 = position.x - (y0 - sheet.sheetImage.getHorizontalScrollOffset()) + sheetSize.getWidth();
            sheetRect = new RectF(x0, -y1, x0 + mInterpageSpace, sheetSize.getHeight() - y1);
        }

        canvas.drawRect(sheetRect, mInterpageSpacePaint);
    }

    private void drawBackwardInterSheetSpaceVertical(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet){
        float y0 = viewOrigin.y + position.y;
        SheetImage sheetImage = sheet.sheetImage;
        float y1 = viewOrigin.x - sheetImage.getHorizontalScrollOffset();
        float canvasViewHeight = position.y;
        Size2D sheetSize = sheet.sheetImage.getSize();
        float x0 = canvasViewHeight + (y0 - sheetImage.getVerticalScrollOffset()) + sheetSize.getHeight();
        RectF sheetRect = new RectF(-y1, x0, sheetSize.getWidth() - y1, x0 + mInterpageSpace);
        canvas.drawRect(sheetRect, mInterpageSpacePaint);
    }

    private void drawCanvasBackground(Canvas canvas){
        if(canvas != null){
            canvas.drawColor(mDefaultColor);
        }
    }

    private PointF drawSheet(Canvas canvas, PointF viewOrigin, PointF position, RenderedSheet sheet, float scale) {
        switch(mScrollDirection) {
            case HORIZONTAL:
                return drawSheetHorizontal(canvas, viewOrigin, position, sheet, scale);
            case VERTICAL:
                return drawSheetVertical(canvas, viewOrigin, position, sheet, scale);
            default:
                return drawSheetHorizontal(canvas, viewOrigin, position, sheet, scale);
        }
    }
}
