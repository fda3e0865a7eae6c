package com.talbeza.android.nfbookreader;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * コミック等ページ割をするビューワでの、個々のページを描画する{@link android.view.View}のサブクラスです。
 */
public class PageViewComic extends View {

    // 次に自動付加するスクロール側
    private LogicalDirection mNextInitialScrollSide = PageViewComic.DEFAULT_INITIAL_SCROLL_SIDE;
    private PageProgressionDirection mPageProgressionDirection;

    private int mInterpageSpace = 0;

    final ComicContentOperatorProxy mContentOperator;

    private ComicScroller mComicScroller;

    private ComicRenderedSheets mComicRenderedSheets;

    // スクロール方向を表す値。{@link PageView.ScrollDirection#HORIZONTAL}または
    // {@link PageView.ScrollDirection#VERTICAL}を取る。
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    // テキスト選択時にハンドルのhitTestメソッドへ渡すパラメータ
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    // 開始文字の位置
    private RectF mStartSelectionPosition;
    // 終了文字の位置
    private RectF mEndSelectionPosition;
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    // リンクハイライトを実行するManager
    LinkHighlightManager mLinkHighlightManager = null;

    private RenderedSheet[] getDisplayedSheets(boolean includePreLoadSide) {
        // 現在表示されているシートを取得する
        RenderedSheet[] sheets = mComicRenderedSheets.getRenderingSheets();
        if (null == sheets) {
            return null;
        }

        RectF currentViewport = mComicScroller.computeCurrentSheetViewport();
        if (null == currentViewport) {
            return null;
        }

        // ページ間の余白分だけビューポートを広げる
        if (includePreLoadSide) {
            currentViewport = new RectF(
                    currentViewport.left - mInterpageSpace,
                    currentViewport.top - mInterpageSpace,
                    currentViewport.right + mInterpageSpace,
                    currentViewport.bottom + mInterpageSpace);
        }

        ArrayList<RenderedSheet> listSheet = getDisplayedSheets(currentViewport, sheets);
        if(listSheet == null || listSheet.size() ==0){
            return null;
        }
        RenderedSheet[] sheetlist = listSheet.toArray(new RenderedSheet[0]);
        return sheetlist;
    }

    /**
     * 全EGLConfigのうち、最大のPBuffer幅を返します。ディスプレイを取得できない場合は0を返します。
     */
    private int getOpenGLMaximumTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            return 0;
        }
        egl.eglInitialize(display, new int[2]);
        int[] numConfigs = new int[1];
        egl.eglGetConfigs(display, null, 0, numConfigs);
        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs);
        int[] value = new int[1];
        int maxSize = 0;
        for (int i = 0; i < numConfigs[0]; i++) {
            // 12332 = EGL_MAX_PBUFFER_WIDTH
            egl.eglGetConfigAttrib(display, configs[i], 12332, value);
            maxSize = Math.max(maxSize, value[0]);
        }
        egl.eglTerminate(display);
        return maxSize;
    }

    /**
     * タッチ位置を含むシートのスクロールオフセットを返します。該当するシートがない場合はnullを返します。
     */
    private Point getTouchedSheetOffsetPoint(PointF point) {
        if (mComicRenderedSheets == null) {
            return null;
        }
        RenderedSheet[] renderingSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderingSheets == null) {
            return null;
        }
        for (RenderedSheet sheet : renderingSheets) {
            if (sheet == null) {
                continue;
            }
            SheetImage sheetImage = sheet.sheetImage;
            if (sheetImage == null) {
                continue;
            }
            PointF currentSheetPoint = getCurrentSheetPoint(mPageProgressionDirection, sheetImage, point);
            if (currentSheetPoint != null) {
                return new Point(sheetImage.getHorizontalScrollOffset(), sheetImage.getVerticalScrollOffset());
            }
        }
        return null;
    }

    private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
        RenderedSheet[] renderingSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderingSheets == null) {
            return false;
        }
        RenderedSheet currentRenderedSheet = getCurrentRenderedSheet();
        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        if (currentRenderedSheet == null) {
            return false;
        }
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }

        int targetPageNo;
        if (direction == LogicalDirection.FORWARD) {
            if (isLastPage()) {
                return false;
            }
            if (displayedSheets == null || displayedSheets.length == 0) {
                return false;
            }
            targetPageNo = displayedSheets[0].maxPageNo + 1;
        } else {
            if (isFirstPage()) {
                return false;
            }
            if (displayedSheets == null || displayedSheets.length == 0) {
                targetPageNo = currentRenderedSheet.minPageNo - 1;
            } else {
                float scrollOffsetX = mComicScroller.getScrollOffsetX();
                float scrollOffsetY = mComicScroller.getScrollOffsetY();
                RenderedSheet firstSheet = displayedSheets[0];
                SheetImage sheetImage = firstSheet.sheetImage;
                boolean atSheetStart;
                if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                    atSheetStart = sheetImage != null
                            && Math.abs(sheetImage.getHorizontalScrollOffset() - scrollOffsetX) <= 1.0F;
                } else {
                    atSheetStart = sheetImage != null
                            && Math.abs(sheetImage.getVerticalScrollOffset() - scrollOffsetY) <= 1.0F;
                }
                // 先頭シートの始端にいれば前のページへ、そうでなければ先頭シートの先頭ページへ戻る
                targetPageNo = atSheetStart ? firstSheet.minPageNo - 1 : firstSheet.minPageNo;
            }
        }

        // 目的のページを含むシートへアニメーション付きでスクロールする
        for (RenderedSheet sheet : renderingSheets) {
            if (sheet == null || sheet.sheetImage == null) {
                continue;
            }
            if (targetPageNo >= sheet.minPageNo && targetPageNo <= sheet.maxPageNo) {
                int horizontalScrollOffset = sheet.sheetImage.getHorizontalScrollOffset();
                int verticalScrollOffset = sheet.sheetImage.getVerticalScrollOffset();
                mComicScroller.setScroll(horizontalScrollOffset, verticalScrollOffset, true, true);
                return true;
            }
        }
        return false;
    }

    private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
        mComicScroller.stopScroll();
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.stop(false);
        }
        boolean switched = mContentOperator.switchToNeighborSheet(direction);
        if (!switched) {
            callPageChangeFailureListener(direction);
            return false;
        }
        mNextInitialScrollSide = direction.reverse();
        Log.d("goNeighborPageWithoutAnimation()invalidate()");
        invalidate();
        return switched;
    }

    private boolean handleRelocatedMotionEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        MotionEvent copiedEvent = MotionEvent.obtain(event);
        mContentOperator.handleRelocatedMotionEvent(new RelocatedMotionEvent(copiedEvent, point));
        return true;
    }

    private boolean handleSelectionTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        if (mStartSelectionPosition != null) {
            mStartSelectionParameters.mCharPos = mStartSelectionPosition;
        }
        boolean startHandleHit = mStartSelectionHandle != null
                && mStartSelectionPosition != null
                && mStartSelectionHandle.hitTest(point, mStartSelectionParameters);

        if (mEndSelectionPosition != null) {
            mEndSelectionParameters.mCharPos = mEndSelectionPosition;
        }
        boolean endHandleHit = mEndSelectionHandle != null
                && mEndSelectionPosition != null
                && mEndSelectionHandle.hitTest(point, mEndSelectionParameters);

        MotionEvent copiedEvent = MotionEvent.obtain(event);
        mContentOperator.handleSelectionTouchEvent(
                new SelectionMotionEvent(copiedEvent, point, startHandleHit, endHandleHit));
        return true;
    }
}
