package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.guava.util.concurrent.Futures;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PageViewComic extends View {

    boolean mIsStartedContentOperator;
    final ComicContentOperatorProxy mContentOperator;
    private CallbackImpl mCallbackImpl;
    private ComicScroller mComicScroller;
    private RenderedSheet[] mOldRenderedSheets = null;

    private int mSlideAnimationDuration;
    private ComicRenderedSheets mComicRenderedSheets;
    AdvertisementManager mAdvertisementManager;

    //Viewのレイヤータイプ
    private int mLayerType;
    //OpenGLの最大テクスチャーサイズ
    private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
    //ページごとのテクスチャーサイズキャッシュ
    private HashMap<Integer, Integer> mTextureSizeCache = null;

    private boolean mScrollChangedRecently = false;

    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;

    private int mDefaultColor = Color.BLACK;

    private ProgressDialogManager mProgressDialogManager = null;

    private PageView.DrawListener mDrawListener = null;

    private boolean mCurrentSheetIsScalable;

    private PageProgressionDirection mPageProgressionDirection;

    private SelectionHandle mEndSelectionHandle;

    private Rect mViewSize = new Rect(0, 0, 0, 0);             //現在のビューのサイズ

    private boolean mFlickSwitchingEnabled = false;
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private Bitmap mDefaultVideoPoster;

        @Override
        public void setDefaultVideoPoster(Bitmap poster) {
            mDefaultVideoPoster = poster;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultVideoPoster;
        }
    };

    private void handleTouchEventWithCurlView(MotionEvent event) {
        if (mContentOperator.isRendering()) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
            return;
        }
    }

    /**
     * スクロールバー位置の初期設定
     *
     * @param appContext
     */
    private void initScrollbarConfig(final Context appContext) {
        setFocusable(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
    }

    /**
     * Flick切り替えができるかを判定する。
     * 具体的には、mFlickSwitchingEnabled == true、かつ、ページ送り方向が横でスクロール方向が横以外、
     * またはページ送り方向が縦でスクロール方向が横の場合にtrue。
     *
     * @return フリック切り替えができるならtrue。
     */
    private boolean isFlickSwitching() {
        if (mFlickSwitchingEnabled == false) {
            return false;
        }
        if (mPageProgressionDirection == null) {
            return false;
        }
        if (mPageProgressionDirection.isHorizontal()
                && getScrollDirection() != PageView.ScrollDirection.HORIZONTAL) {
            return true;
        }
        if (!mPageProgressionDirection.isHorizontal()
                && getScrollDirection() == PageView.ScrollDirection.HORIZONTAL) {
            return true;
        }
        return false;
    }

    public boolean currentPageIsScalable() {
        return mCurrentSheetIsScalable;
    }

    /**
     * 2つのエリア配列が同じか否かを調べます。
     * 　配列など内部構造が同じで、かつインスタンスが異なる場合を区別できるようにするためのメソッドです。
     *
     * @param list1 比較対照1
     * @param list2 比較対照2
     * @return 同じ場合はtrue、異なる場合はfalse
     */
    private boolean isSameArea(final PageView.PageAnalyticsListener.PageAnalyticsArea[] list1,
            final PageView.PageAnalyticsListener.PageAnalyticsArea[] list2) {
        if (list1.length != list2.length) {
            return false;
        }
        for (int i = 0, n = list1.length; i < n; i++) {
            if (list1[i].pageNo != list2[i].pageNo
                    || list1[i].equalArea(list2[i]) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * シートがビューより大きいか判定
     *
     * @return シートがビューより大きい場合はtrue
     */
    private boolean isSheetLargerThanView() {
        RenderedSheet rs = getCurrentRenderedSheet();
        // シートがビューより1面でも大きい場合、trueを返す.
        if (rs == null
                || (rs.sheetImage.getSize().getWidth() <= mViewSize.width()
                && rs.sheetImage.getSize().getHeight() <= mViewSize.height())) {
            return false;
        }
        return true;
    }

    /**
     * ページ遷移時に呼ばれる
     *
     * @param pageNo
     */
    private void onPageChanged(int pageNo) {
        callOnPageChangedListener(pageNo);
        callAnalyticsListenerOnPageChanged();
    }

    /**
     * PageView#prepareForRepagination
     * レイアウト変更時は進捗ダイアログに切り替える。
     * そして、バックグラウンドの描画スレッドを停止するリクエストを出す。
     */
    private void prepareForRepagination(boolean isLayoutJustChanged) {
        //縮小表示時はリセット
        setScale(1.0f);

        if (isLayoutJustChanged) {
            // BOOK_CREATION表示
            showProgressDialog(ProgressDialogManager.Situation.BOOK_CREATION);
            callOnPageDrawMiss();
        }

        // もしまだ残っていればstopする前に要求した、もう存在しない更新系処理キャンセル.
        cancelThread(mContentOperator.getAnotherBackgroundThread());
    }

    /**
     * 挿絵情報をリクエストする
     *
     * @param broker
     */
    private void requestCaptionedPageReference(TaskBroker<PointF, Index> broker) {
        if (broker == null) {
            throw new NullPointerException();
        }
        mContentOperator.requestCaptionedPermanentReference(broker);
    }

    /**
     * Rectの座標値をそのまま引き数として、RectFをつくる。
     *
     * @param rect
     * @return
     */
    private RectF[] roundRect(Rect rect[]) {
        RectF[] results = new RectF[rect.length];
        for (int i = 0; i < rect.length; i++) {
            results[i] = new RectF(rect[i].left, rect[i].top, rect[i].right, rect[i].bottom);
        }
        return results;
    }

    /**
     * setScrollChangedRecently()
     * スクロール最終更新から 300 ms 経過後に scrollbar は自動的に消える.
     *
     * @param value scrollbar の再出現させるモード
     */
    private void setScrollChangedRecently(boolean value) {
        // あらかじめキューされたスクロールバーフェード用メッセージを除去しておく.
        mHandler.removeMessages(3);
        if (value) {
            mHandler.sendEmptyMessageDelayed(3, 300);
        }

        final boolean oldValue = mScrollChangedRecently;
        mScrollChangedRecently = value;
        if (oldValue && !value) {
            Log.d("setScrollChangedRecently()invalidate()");
            invalidate();
        }
    }

    private void setVideoSettingListener(VideoSettingCallback mSettableVideoSettingCallback) {
        mContentOperator.setVideoSettingListener(mSettableVideoSettingCallback);
    }

    /**
     * プログレスダイアログを表示させる.
     * 本が未設定の場合は表示させない.
     *
     * @param situation
     */
    private void showProgressDialog(ProgressDialogManager.Situation situation) {
        if (mProgressDialogManager == null) {
            return;
        }
        if (getBook() == null) {
            return;
        }
        mProgressDialogManager.showProgressDialog(situation);
    }

    private boolean shouldDrawQuickly() {
        return false;
    }

    /**
     * 空白区切りの文字列を分割して配列にして返します。
     *
     * @param className Class
     * @return分割したclassname
     */
    private String[] splitClassName(String className) {
        if (className == null) {
            return new String[0];
        }
        // 連続する空白をひとつの区切りとして分割します。
        return className.split("\\s+");
    }

    private void updateSheetPlacerAnimationSettings() {
        int animationDuration = mSlideAnimationDuration;
        switch (getAnimationType()) {
            case NONE:
            case SLIDE_WITHOUT_ANIMATION:
                animationDuration = 0;
                break;
            default:
                break;
        }
        mComicScroller.setScrollDuration(animationDuration);
    }

    private void updateSheetPlacerScaleSettings() {
    }

    /**
     * Viewのレイヤータイプを設定する
     */
    private void updateViewLayerType() {
        if (mLayerType == View.LAYER_TYPE_SOFTWARE) {
            return;
        }

        RenderedSheet[] renderedSheets = mComicRenderedSheets.getRenderingSheets();
        if (renderedSheets == null) {
            return;
        }

        for (RenderedSheet s : renderedSheets) {
            if (s == null) {
                continue;
            }
            if (s.sheetImage == null) {
                continue;
            }

            int maxPageNo = s.maxPageNo;
            int textureSize = 0;

            // キャッシュ済みのページは判定済みなので飛ばす
            if (mTextureSizeCache.get(maxPageNo) != null) {
                continue;
            }
            Size2D size = s.sheetImage.getSize();
            // sizeの大きい方をtextureSizeに代入
            textureSize = Math.max(Math.max(textureSize, size.getWidth()), size.getHeight());

            // テクスチャサイズを取得する
            final Rect[] r = s.sheetImage.getPageBounds();
            if (r == null) {
                continue;
            }
            for (Rect current : r) {
                final int max = Math.max(current.width(), current.height());
                textureSize = Math.max(textureSize, max);
            }
            // キャッシュに追加
            mTextureSizeCache.put(maxPageNo, textureSize);
            Log.d("PageViewComic::updateViewLayerType() page = " + maxPageNo + ", textureSize = " + textureSize);

            if (mOpenGLMaximumTextureSize < textureSize) {
                Log.d("PageViewComic::updateViewLayerType() View.LAYER_TYPE_SOFTWARE");
                // SOFTWARE描画へ
                mLayerType = View.LAYER_TYPE_SOFTWARE;
                setLayerType(mLayerType, null);
                return;
            }
        }
    }

    public void addExtraHighlight(ExtraHighlight highlight) {
        mContentOperator.addExtraHighlight(highlight);
    }

    public void addHighlightFromCurrentSelection(String text, int color) {
        if (text == null) {
            throw new NullPointerException();
        }
        mContentOperator.addHighlightFromCurrentSelection(text, color);
    }

    public void clearExtraHighlights() {
        mContentOperator.clearExtraHighlights();
    }

    @Override
    public void computeScroll() {
    }

    @Override
    public int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public boolean awakenScrollBars() {
        return awakenScrollBars(500);
    }

    /**
     * サムネイルを生成して返します。
     */
    public Bitmap createPageThumbnail(Integer pageNo, Size2D thumbnailSize) {
        synchronized (this) {
            TaskBroker<Integer, Bitmap> resultQueue = new TaskBroker<Integer, Bitmap>(pageNo);
            mContentOperator.requestPageThumbnail(resultQueue, thumbnailSize);

            try {
                return resultQueue.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void finish() {
        mContentOperator.onDestory();
        mIsStartedContentOperator = false;

        mComicScroller.onDestroy();

        mCallbackImpl = null;
        mAdvertisementManager = null;

        mOldRenderedSheets = null;

    }

    public boolean fromUnscaledSheet(PointF point) {
        return false;
    }

    /**
     * 選択状態を終了する。
     */
    public void endSelection() {
        mContentOperator.endSelection();
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }

    /**
     * YouTube Video のポスター画像をもつ Bitmap を返す.
     *
     * @return
     */
    public Bitmap getDefaultVideoPoster() {
        return mSettableVideoSettingCallback.getDefaultVideoPoster();
    }

    public PageView.AnalysisListener getAnalysisListener() {
        return mContentOperator.getAnalysisListener();
    }

    public PageView.AnimationType getAnimationType() {
        return mAnimationType;
    }

    public PageView.AudioPlayingType getAudioPlayingType() {
        return null;
    }

    public String getContentsPreviewID() {
        return mContentOperator.getPreviewID();
    }

    public int getCurrentPageNo() {
        return mContentOperator.getCurrentPageNo();
    }

    public int[] getCurrentPageNos() {
        return mContentOperator.getCurrentPageNos();
    }

    public Rect[] getCurrentPageBounds() {
        RenderedSheet sheet = getCurrentRenderedSheet();
        return sheet != null ? sheet.sheetImage.getPageBounds() : null;
    }

    public Book getBook() {
        return mContentOperator.getBook();
    }

    public Index getCaptionedPageReference() {
        return getCaptionedPageReference(null);
    }

    /**
     * 特定の座標に対してView座標系から見たときの挿絵存在ページを返します。
     * 座標指定なし、または座標変換に失敗した場合はnullを渡して問い合わせます。
     */
    public Index getCaptionedPageReference(PointF viewCoordinate) {
        PointF p = null;
        if (viewCoordinate != null) {
            p = new PointF(viewCoordinate.x, viewCoordinate.y);
            if (toUnscaledSheetCoordinates(p) == false) {
                p = null;
            }
        }
        TaskBroker<PointF, Index> resultQueue = new TaskBroker<PointF, Index>(p);
        requestCaptionedPageReference(resultQueue);

        try {
            return resultQueue.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public List<Index> getCaptionedPageReferenceList() {
        return Futures.getUnchecked(mContentOperator.requestCaptionedPermanentReferenceList());
    }

    /**
     * 指定座標における要素のclass指定名を文字列の形で返します。
     * 複数の指定がある場合は空白文字で区切られて返ります。
     *
     * @param x
     * @param y
     * @return
     */
    public String[] getClassAttrOfElement(float x, float y) {
        // x,yはView座標O(P_v)から指定されている
        PointF p_v = new PointF(x, y);
        if (toUnscaledSheetCoordinates(p_v) == false) {
            // viewCoordinateからシート座標系へ変換失敗
            return new String[0];
        }
        // p_vはView座標系からシート座標系O(P_s)に置き換わってる
        TaskBroker<PointF, String> result = new TaskBroker<PointF, String>(p_v); //ここで渡している座標はView座標系からみたものからシート座標系に座標変換されていること
        mContentOperator.requestClassAttrOfSpan(result);
        try {
            return splitClassName(result.getUninterruptibly());
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public PageView.DrawListener getDrawListener() {
        return mDrawListener;
    }

    public int[] getAozoraTextPositionInfo(float x, float y) {
        // x,yはView座標O(P_v)から指定されている
        PointF p_v = new PointF(x, y);
        toUnscaledSheetCoordinates(p_v);
        // p_vはView座標系からシート座標系O(P_s)に置き換わってる
        TaskBroker<PointF, int[]> result = new TaskBroker<PointF, int[]>(p_v);
        mContentOperator.requestAozoraTextPositionInfo(result);
        try {
            return result.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public SelectionHandle getEndSelectionHandle() {
        return mEndSelectionHandle;
    }
}
