package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.scalescroll.Drawer;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 小説用のページ表示ビュー。
 */
public class PageViewNovel extends View {

    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;

    AdvertisementManager mAdvertisementManager;

    /**
     * ページを移動した後のスクロール開始側。
     */
    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;

    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();

    /**
     * 隣のページへ移動する際に用いるスクロール動作。
     */
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;

    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();

    final ContentOperatorProxy mContentOperator;

    private Path mHighlightPath;

    private SelectionHandle mStartSelectionHandle;
    private RectF mStartSelectionPosition;
    private final SheetPlacer mSheetPlacer;

    private final Paint mScalingFramePaint;

    private AdvertisementViewProvider mAdvertisementViewProvider = null;

    /** オフスクリーン描画用のビットマップ */
    private Bitmap mBitmap = null;
    /** オフスクリーン描画用のキャンバス */
    private Canvas mBitmapCanvas = null;

    private SelectionHandle mEndSelectionHandle;
    private RectF mEndSelectionPosition;
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    private CurlView mCurlView;

    private LinkHighlightManager mLinkHighlightManager;

    private int getOpenGLMaximumTextureSize() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            return 0;
        }

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] configurationAttribute = new int[1];
        int maximumTextureSize = 0;
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH,
                                   configurationAttribute);

            // Take the largest width among all configurations
            maximumTextureSize = Math.max(maximumTextureSize, configurationAttribute[0]);
        }
        egl.eglTerminate(display);
        return maximumTextureSize;
    }

    private void initScrollbarConfig(Context context) {
        setFocusable(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
    }

    /** ビットマップ経由の描画処理 */
    private void drawViewUsingSheetPlacer(Canvas canvas) {
        RenderedSheet sheet = mContentOperator.getCurrentSheet();
        if(sheet == null) return;
        if(mBitmapCanvas != null) {
            if(canvas == null) return;
            drawCanvasUsingSheetPlacer(mBitmapCanvas);
            canvas.drawBitmap(mBitmap, 0f, 0f, null);
        } else {
            if(canvas != null) {
                drawCanvasUsingSheetPlacer(canvas);
            }
        }
    }

    private void drawCanvasUsingSheetPlacer(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        RenderedSheet sheetPrevious = mContentOperator.getPreviousSheet();
        RenderedSheet sheetCurrent  = mContentOperator.getCurrentSheet();
        RenderedSheet sheetNext     = mContentOperator.getNextSheet();

        // 前後のページの広告配置情報を通知する。
        if(mAdvertisementManager != null) {
            mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(mAdvertisementViewProvider, sheetPrevious, sheetCurrent, sheetNext);
        }

        if (sheetCurrent == null) {
            return;
        }

        // First, clear the canvas, using the right background color
        canvas.drawColor(getDefaultColor());

        Drawer drawer = new Drawer(canvas);
        drawer.setPreviousSheet(sheetPrevious);
        drawer.setCurrentSheet(sheetCurrent);
        drawer.setNextSheet(sheetNext);
        drawer.setScaledSheets(getScaledSheets());
        drawer.setSheetPaint(createSheetPaint());
        drawer.setIntersheetSpacePaint(mInterpageSpacePaint);
        drawer.setHighlightPath(mHighlightPath);
        drawer.setHighlightPaint(getHighlightPaint());
        drawer.setStartSelectionHandle(mStartSelectionHandle);
        drawer.setStartSelectionPosition(mStartSelectionPosition);
        drawer.setEndSelectionHandle(mEndSelectionHandle);
        drawer.setEndSelectionPosition(mEndSelectionPosition);

        drawer.setScalingFramePaint(mScalingFramePaint);
        drawer.setStartSelectionParameters(mStartSelectionParameters);
        drawer.setEndSelectionParameters(mEndSelectionParameters);
        drawer.setAdvertisementManager(mAdvertisementManager);
        mSheetPlacer.draw(drawer, getKeepScale());


        mScrollIndicator.draw(canvas);
        onDrawScrollBars(canvas);
    }

    private void getAllLinkEnclosingPath() {
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }
        TaskBroker broker = new TaskBroker<>(null);
        // 完了時に mHandler へメッセージ 3 が送られる
        broker.addDoneMessage(mHandler.obtainMessage(3, broker));
        mContentOperator.requestAllLinkHighlightPath(broker);
    }

    private BookEPUB.OMFPageViewType getCurrentOMFPageViewType() {
        Book book = getBook();
        if (!(book instanceof BookEPUB)) {
            return null;
        }
        return ((BookEPUB) book).computeOMFPageViewTypeInCurrentOrientation();
    }

    private Iterable<RenderedSheet> getScaledSheets() {
        float scale = getScale();
        // scale が 1.0f 以下の場合以下の Sheet は見えないのでチェックを行っている。
        if (scale <= 1.0f) return null;

        return mContentOperator.getScaledSheets();
    }

    private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
        if (isCurlViewInCharge()) {
            return goNeighborPageWithCurlAnimation(direction);
        }
        return mSheetPlacer.startScroll(mGoNeighborPageScrollAction, direction);
    }

    private boolean goNeighborPageWithCurlAnimation(LogicalDirection direction) {
        if (mCurlView.isActive()) {
            return false;
        }
        mSheetPlacer.stopScroll();
        RenderedSheet sheet = null;
        switch (direction) {
            case FORWARD:
                sheet = mContentOperator.getNextSheet();
                break;
            case BACKWARD:
                sheet = mContentOperator.getPreviousSheet();
                break;
            default:
                break;
        }
        if (sheet == null) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
            return false;
        }
        return mCurlView.doCurl(direction);
    }

    private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
        boolean switched = mContentOperator.switchToNeighborSheet(direction);
        if (!switched) {
            callPageChangeFailureListener(direction);
            return false;
        }
        mNextInitialScrollSide = direction.reverse();
        invalidate();
        return switched;
    }

    private boolean goSpecificPage(int pageNo, boolean seekFlag) {
        mSheetPlacer.stopScroll();
        setScale(1.0F);
        mCurlView.reset();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(true);
        }
        mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean sought = mContentOperator.seekByPageNo(pageNo, seekFlag);
        if (sought && mContentOperator.getCurrentSheet() == null) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return sought;
    }

    private boolean handleRelocatedMotionEvent(final MotionEvent event) {
        PointF pageViewPosition = new PointF(event.getX(), event.getY());
        boolean inSheetArea = toUnscaledSheetCoordinates(pageViewPosition);

        if (!inSheetArea) return true;

        // イベントはコールバックで処理されるので、コピーを作る。
        MotionEvent copy = MotionEvent.obtain(event);
        RelocatedMotionEvent relocatedEvent = new RelocatedMotionEvent(copy, pageViewPosition);
        mContentOperator.handleRelocatedMotionEvent(relocatedEvent);
        return true;
    }

    private boolean handleSelectionTouchEvent(final MotionEvent event) {

        PointF position = new PointF(event.getX(), event.getY());
        boolean inSheetArea = toUnscaledSheetCoordinates(position);

        if (!inSheetArea) return true;

        boolean onStartSelectionHandle = false;
        boolean onEndSelectionHandle = false;
        if(mStartSelectionPosition != null) {
            mStartSelectionParameters.mCharPos = mStartSelectionPosition;
            if(mStartSelectionHandle != null && mStartSelectionPosition != null) {
                onStartSelectionHandle =
                        mStartSelectionHandle.hitTest(position, mStartSelectionParameters);
            }
        }
        if(mEndSelectionPosition != null) {
            mEndSelectionParameters.mCharPos = mEndSelectionPosition;
            if(mEndSelectionHandle != null && mEndSelectionPosition != null) {
                onEndSelectionHandle = mEndSelectionHandle.hitTest(position, mEndSelectionParameters);
            }
        }

        // イベントはコールバックで処理されるので、コピーを作る。
        MotionEvent copy = MotionEvent.obtain(event);
        SelectionMotionEvent selectionEvent = new SelectionMotionEvent(copy, position, onStartSelectionHandle, onEndSelectionHandle);
        mContentOperator.handleSelectionTouchEvent(selectionEvent);
        return true;
    }

    /**
     * タッチイベントをカールビューに渡す。描画中の場合は進捗ダイアログを表示する。
     */
    private void handleTouchEventWithCurlView(MotionEvent theEvent) {

        if (mContentOperator.isRendering()) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
        } else {
            mCurlView.onTouchEvent(theEvent);
            invalidate();
            if (mCurlView.isActive()) {
                unhighlightLink();
            }
        }
    } // end handleTouchEventWithCurlView()

    private boolean isCurlViewInCharge() {
        if (getAnimationType() != PageView.AnimationType.CURL) {
            return false;
        }
        if (mSheetPlacer.isScrollable()) {
            return false;
        }
        if (mSheetPlacer.isAutoScrolling()) {
            return false;
        }
        if (!mSheetPlacer.getPageProgressionDirection().isHorizontal()) {
            return false;
        }
        return true;
    }

    /**
     * 2つの解析領域の配列が、同じページ番号で同じ領域を持つかをチェックする。
     * @param aadas1 解析領域の配列
     * @param aadas2 解析領域の配列
     * @return 同じならtrue, 違うならfalse。
     */
    private boolean isSameArea(PageView.PageAnalyticsListener.PageAnalyticsArea[] aadas1,
            PageView.PageAnalyticsListener.PageAnalyticsArea[] aadas2) {
        if (aadas1.length != aadas2.length) {
            return false;
        }

        for (int index = 0; index < aadas1.length; index++) {
            if(aadas1[index].pageNo != aadas2[index].pageNo) {
                return false;
            }

            if (!aadas1[index].equalArea(aadas2[index])) {
                return false;
            }
        }

        return true;
    }
}
