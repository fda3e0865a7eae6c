package com.talbeza.android.nfbookreader;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;

/**
 * Novel page view. Handles selection, highlight, scroll direction, scale, video and
 * listener settings, and holds the callback implementation that forwards events to the
 * registered listeners.
 */
public class PageViewNovel extends View {
    /** 拡大／縮小の変位をスクロールバーに反映させるオブジェクト */
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();

    /** スワイプ方向（ページのオーバレイ方向） */
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    /** 選択状態のときtrue */
    private boolean mIsSelecting = false;
    /** 選択範囲の始点 */
    private SelectionHandle mStartSelectionHandle;
    /** 始点のアピアランス */
    private SelectionHandleParameters mStartSelectionParameters;
    /** 終点のアピアランス */
    private SelectionHandleParameters mEndSelectionParameters;
    /** 始点のタッチ範囲の領域を示す矩形 */
    private RectF mStartSelectionPosition;
    /** 終点のタッチ範囲の領域を示す矩形 */
    private RectF mEndSelectionPosition;

    /** 選択された文字列 */
    private String mSelectedText;

    /** リンクのハイライト表示中のときtrue */
    private boolean mHighlight;
    /** リンクのハイライト領域 */
    private Path mHighlightPath;

    private PageView.BadContentListener mBadContentListener = null;
    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;

    /** (選択開始イベント、終了イベントの）リスナー */
    private PageView.SelectionListener mSelectionListener = null;
    /** ハイライトの追加・削除・タップを受け取るリスナー */
    private PageView.HighlightListener mHighlightListener = null;
    private PageView.CustomViewListener mCustomViewListener = null;

    /** ユーザーイベントリスナー */
    private UserEventListener mUserEventListener = null;
    private ContentMessage.ContentMessageListener mACSMessageListener = null;
    /** ユーザーイベント発火が有効かどうかの設定（デフォルト：無効） */
    private boolean mUserEventListenerEnabled = false;

    private PageView.MediaPlayerType mVideoPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;

    final ContentOperatorProxy mContentOperator;
    private final SheetPlacer mSheetPlacer;

    private Bitmap mBitmap = null;
    private Canvas mBitmapCanvas = null;

    interface SettableVideoSettingCallback extends VideoSettingCallback {
        void setVideoLoadingProgressView(View loadingProgressView);
        void setDefaultVideoPoster(Bitmap videoPoster);
    }
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private View mLoadingProgressView = null;
        private Bitmap mDefaultVideoPoster = null;

        @Override
        public void setDefaultVideoPoster(Bitmap bitmap) {
            mDefaultVideoPoster = bitmap;
        }

        @Override
        public void setVideoLoadingProgressView(View view) {
            mLoadingProgressView = view;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mLoadingProgressView;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultVideoPoster;
        }
    };

    private int mSlideAnimationDuration;

    final class CallbackImpl implements ContentOperatorProxy.Callback, SheetPlacer.Callback, CurlView.Callback {
        private CallbackImpl() {}

        @Override
        public void invalidate() {
            PageViewNovel.this.invalidate();
        }

        @Override
        public void curlViewNeedsInvalidate() {
            invalidate();
        }

        @Override
        public RenderedSheet getCurrentSheet() { return mContentOperator.getCurrentSheet(); }

        @Override
        public RenderedSheet getNextSheet() { return mContentOperator.getNextSheet(); }

        @Override
        public RenderedSheet getPreviousSheet() { return mContentOperator.getPreviousSheet(); }

        @Override
        public Bitmap obtainBitmap() { return mContentOperator.obtainBitmap(); }

        @Override
        public void onBookLoadError() {
            if (mBadContentListener != null)
                mBadContentListener.badContent();
        }

        // 発生したメッセージをmACSMessageListenerのonContentMessageCallbackメソッドの引数として引き渡してコールする
        @Override
        public void onContentMessageCallback(ContentMessage message) {
            if (mACSMessageListener != null)
                mACSMessageListener.onContentMessageCallback(message);
        }

        /*
         * 選択の終了。文字列が渡されない場合は保持している選択文字列を通知する。
         */
        @Override
        public void endSelection(String selectedText) {
            if (selectedText == null)
                selectedText = mSelectedText;

            mIsSelecting = false;
            mStartSelectionPosition = mEndSelectionPosition = null;
            mSelectedText = null;
            mStartSelectionParameters = mEndSelectionParameters = null;
            if (mSelectionListener != null)
                mSelectionListener.onSelectionFinished(selectedText);
        }

        @Override
        public boolean neighborSheetExists(LogicalDirection direction) {
            Boolean exists = mContentOperator.hasNeighborSheet(direction);
            return exists != null && exists;
        }

        @Override
        public Rect computeNeighborPageBounds(LogicalDirection direction, int width, int height) {
            return mContentOperator.computeNeighborPageBounds(direction, width, height);
        }

        @Override
        public void notifyScrollDirection(PageView.ScrollDirection newDirection,
                                          LogicalDirection directionToStart) {
            if (mScrollDirection == newDirection)
                return;

            // 別のスクロール方向へ移行するときは倍率を1に戻す
            setScale(1.0F);

            if (directionToStart != null) {
                goNeighborPage(directionToStart, false);
            }
            setScrollDirection(newDirection);
        }

        @Override
        public void onCurrentSheetInvalidated() {}

        @Override
        public void onCurlStartFailure(LogicalDirection direction) {
            callPageChangeFailureListener(direction);
        }

        @Override
        public void onCurlEnd(PhysicalDirection direction) {
            invalidate();
            goNeighborPage(direction, false);
        }

        @Override
        public void onLowResolutionMode(float resolution) {
            if (mLowResolutionModeListener != null)
                mLowResolutionModeListener.onResolutionReduced(resolution);
        }

        @Override
        public void onHighlightTapped(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightTapped(highlightId);
        }

        @Override
        public void onHighlightAdded(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightAdded(highlightId);
        }

        @Override
        public void onHighlightRemoved(String highlightId) {
            if (mHighlightListener != null)
                mHighlightListener.onHighlightRemoved(highlightId);
        }

        @Override
        public void onHideCustomView() {
            if (mCustomViewListener != null)
                mCustomViewListener.onHideCustomView();
        }

        @Override
        public void onMediaPlay(int playerID, Uri uri) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaPlay(playerID, uri);
        }

        @Override
        public void onMediaPause(int playerID, Uri uri) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaPause(playerID, uri);
        }

        @Override
        public void onMediaSetCurrentTime(int playerID, int sec) {
            if (mExternalMediaPlayerListener != null)
                mExternalMediaPlayerListener.onMediaSetCurrentTime(playerID, sec);
        }

        @Override
        public void onDoubleTap(PointF unscaledSheetPoint) {
            if (mPageAnalyticsListener != null)
                mPageAnalyticsListener.onPageDoubleTapped(unscaledSheetPoint);
        }
    }

    public void setScrollDirection(PageView.ScrollDirection scrollDir) {
        if (mScrollDirection != scrollDir) {
            mScrollDirection = scrollDir;
            Book book = getBook();
            if (book != null) {
                invalidatePage(true);
            }
        }
    }

    public void setScrollDirectionIsLocked(boolean lock) {
        mSheetPlacer.setScrollDirectionIsLocked(lock);
    }

    // テキストを選択した時の背景色を設定
    public void setSelectionHighlightColor(int color) {
        mContentOperator.setSelectionHighlightColor(color);
    }

    public void setSelectionListener(PageView.SelectionListener l) {
        mSelectionListener = l;
    }

    public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
        mSheetPlacer.setSheetSwitchByFlingEnabledWhenScalling(enabled);
    }

    public void setSlideAnimationDuration(int msec) {
        mSlideAnimationDuration = msec;
        updateSheetPlacerAnimationSettings();
    }

    public void setStartSelectionHandle(SelectionHandle startSelectionHandle) {
        mStartSelectionHandle = startSelectionHandle;
    }

    public void setUserEventListener(UserEventListener l) {
        mUserEventListener = l;
    }

    public void setUserEventListenerEnabled(boolean enabled) {
        mUserEventListenerEnabled = enabled;
        mContentOperator.setUserEventListenerEnabled(enabled);
    }

    public void setVerticalScrollIndicator(Drawable verticalScrollIndicator) {
        dispose(getVerticalScrollIndicator());
        verticalScrollIndicator.setCallback(this);
        mScrollIndicator.setVerticalScrollIndicator(verticalScrollIndicator);
    }

    public void setVideoLoadingProgressView(View view) {
        mSettableVideoSettingCallback.setVideoLoadingProgressView(view);
    }

    public void setVideoPlayerType(PageView.MediaPlayerType type) {
        mVideoPlayerType = type;
        Book book = getBook();
        if (!(book instanceof BookEPUB)) {
            return;
        }
        BookEPUB epub = (BookEPUB)book;
        boolean isExternalPlayerEnabled;
        if (type == PageView.MediaPlayerType.EXTERNAL_ALWAYS) {
            isExternalPlayerEnabled = true;
        } else {
            // それ以外はコンテンツのメタデータに従う
            isExternalPlayerEnabled = epub.isEnableMediaPlayerByMetaData();
        }
        epub.setVideoExternalPlayer(isExternalPlayerEnabled);
    }

    @Deprecated
	public void setZoomDecrease() {
        setScale(getScale() - 1);
    }

    @Deprecated
    public void setZoomIncrease() {
        setScale(getScale() + 1);
    }

    @Deprecated
    public void setZoomReset() {
        setScale(1.0F);
    }

    @Deprecated
    public void setZoomScale(float scale) {
        setScale(scale);
    }

    @Deprecated
    public void setZoomX2(float cx, float cy) {
        setScale(2 * getScale(), new PointF(cx, cy));
    }

    /**
     * 選択範囲の開始を行う。
     */
    public void startSelection(float x, float y) {

        if (mIsSelecting)
            return;

        PointF unscaledSheetPoint = new PointF(x, y);
        if (!mSheetPlacer.toUnscaledSheetCoordinates(unscaledSheetPoint))
            return;
        dispatchCancelEvent();

        mIsSelecting = true;
        mContentOperator.startSelection(unscaledSheetPoint);
        if (mSelectionListener != null)
            mSelectionListener.onSelectionStarted();
    }

    /*
     * ビットマップ用キャンバスがあればそこに描画してから拡大縮小して転送し、
     * なければ渡されたキャンバスに直接描画する。
     */
    public void testDraw(Canvas canvas) {
        if (canvas == null)
            return;
        if (mBitmapCanvas != null) {
            drawCanvasUsingSheetPlacer(mBitmapCanvas);
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(mBitmap, null, dst, null /* paint */);
        } else
            drawCanvasUsingSheetPlacer(canvas);
    }

    public boolean toUnscaledSheetCoordinates(PointF point) {
        return mSheetPlacer.toUnscaledSheetCoordinates(point);
    }

    public void unhighlightLink() {
        boolean update = mHighlight;
        Path highlightPath = mHighlightPath;
        mHighlight = false;
        mHighlightPath = null;
        if (update && highlightPath != null) {
            invalidate();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        if (who == null)
            return super.verifyDrawable(who);
        if (who.equals(getHorizontalScrollIndicator()))
            return true;
        if (who.equals(getVerticalScrollIndicator()))
            return true;
        return super.verifyDrawable(who);
    }

}
