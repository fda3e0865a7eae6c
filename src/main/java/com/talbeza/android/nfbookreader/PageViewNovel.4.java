package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import com.talbeza.guava.util.concurrent.Futures;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PageViewNovel extends View {

	/*package*/ final ContentOperatorProxy mContentOperator;

	private LinkHighlightManager mLinkHighlightManager;

	/**
	 * 必要に応じてスクローラーを描画するクラス
	 */
	private final ScrollIndicator mScrollIndicator = new ScrollIndicator();

	private final SheetPlacer mSheetPlacer;

	/**
	 * 見開きページを分けている線の色のためのPaint
	 */
	private final Paint mInterpageSpacePaint = createInterpageSpacePaint();

	/**
	 * シート切替時のアニメーションの所要時間。
	 */
	private int mSlideAnimationDuration;

	/**
	 * 現在のアニメーションタイプ
	 */
	private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;

	/**
	 * まわりのページに移動するためのスクロールアクション。
	 */
	private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;

	/**
	 * 現在のシートに関する拡大率の上限
	 */
	private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;

	/**
	 * View側の拡大縮小範囲の上限。{@link #updateSheetPlacerScaleSettings}で使用される。
	 */
	private float mMaxClampedScale = 4.0f;

	/**
	 * 現在表示中のシートが拡大可能かどうか。
	 */
	private boolean mCurrentSheetIsScalable;

	private int mCurrentPageNo;

	/**
	 * ページCurl 部分のView
	 */
	private CurlView mCurlView;

	/**
	 * 選択範囲の終端ハンドル
	 */
	private SelectionHandle mEndSelectionHandle;

	private GestureDetector mGestureDetector;

	/**
	 * 文字列を選択したときに、そこに付く背景色
	 */
	private Paint mHighlightPaint;

	/**
	 * デフォルト色
	 */
	private int mDefaultColor = Color.BLACK;

	/**
	 * onPageChanged()イベント通知用リスナー
	 */
	private PageView.OnPageChangedListener mOnPageChangedListener = null;

	/**
	 * 描画イベント通知用リスナー
	 */
	private PageView.DrawListener mDrawListener = null;

	/**
	 * LowResolutionModeの切り替えのイベント通知用リスナー
	 */
	private PageView.LowResolutionModeListener mLowResolutionModeListener = null;

	/**
	 * ハイライト用リスナー
	 */
	private PageView.HighlightListener mHighlightListener = null;

	/**
	 * 現在拡大縮小率を保ったままページ移動する設定かどうか。
	 */
	private boolean mKeepScale = false;

	/**
	 * 音声の再生方法。デフォルトはページが変わったタイミングで停止
	 */
	private PageView.AudioPlayingType mAudioPlayingType = PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE;

	/**
	 * 音声プレーヤーの種類。デフォルトはコンテンツに依存
	 */
	private PageView.MediaPlayerType mAudioPlayerType = PageView.MediaPlayerType.DEPEND_ON_CONTENTS;

	/**
	 * ページ表示に関する分析のためのリスナー
	 */
	private PageView.PageAnalyticsListener mPageAnalyticsListener = null;

	/**
	 * ダブルバッファ使用時の描画先のCanvas。
	 */
	private Canvas mBitmapCanvas = null;

	/**
	 * OpenGLで扱えるテクスチャの最大サイズ
	 */
	private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;

	/**
	 * ページと対応するテクスチャサイズのキャッシュ
	 */
	private HashMap<Integer, Integer> mTextureSizeCache = null;

	/**
	 * 動画設定用callback。
	 */
	private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
		/** コンテキストメニュー抑制用に、直近の呼び出し時に渡された値を保存する。 */
		boolean mLastSuppressContextMenu = false;

		@Override
		public Bitmap getDefaultVideoPoster() {
			return CustomVideoView.getDefaultVideoPoster(getContext());
		}

		@Override
		public boolean getSuppressContextMenu() {
			return BuildConfig.SUPPORT_VIDEO_ANNOTATION && mLastSuppressContextMenu;
		}

		@Override
		public void setSuppressContextMenu(boolean suppress) {
			if (BuildConfig.SUPPORT_VIDEO_ANNOTATION) {
				mLastSuppressContextMenu = suppress;
			}
		}
	};

	AdvertisementManager mAdvertisementManager;

	/**
	 * 指定位置のリンク情報を取得する。
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return 取得した情報を格納したオブジェクト。座標が変換できない場合はnull
	 */
	public LinkTarget getLinkTarget(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return null;
		}
		TaskBroker<PointF, LinkTarget> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestLinkTarget(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * IndexList を取得する。このメソッド内部でブロックするので UI スレッドから呼ばないこと。
	 * @return IndexList。キャンセルされた場合はnull
	 */
	public List<Index> getIndexList() {
		TaskBroker<Void, List<Index>> task = new TaskBroker<>(null);
		requestIndexList(task);
		try {
			return task.getUninterruptibly();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 指定位置の画像URIを取得する。
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return 取得した情報を格納したオブジェクト。座標が変換できない場合はnull
	 */
	public LinkTarget getImageURI(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return null;
		}
		TaskBroker<PointF, LinkTarget> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestImageURI(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 指定位置のキャプションつきページの参照を取得する。
	 * 座標が変換できない場合は null を渡して問い合わせる。
	 *
	 * @param screenPoint スクリーン座標。null可
	 * @hide
	 */
	public Index getCaptionedPageReference(PointF screenPoint) {
		PointF touchedPos = null;
		if (screenPoint != null) {
			touchedPos = new PointF(screenPoint.x, screenPoint.y);
			boolean success = toUnscaledSheetCoordinates(touchedPos);
			if (!success) {
				touchedPos = null;
			}
		}
		TaskBroker<PointF, Index> task = new TaskBroker<>(touchedPos);
		requestCaptionedPageReference(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * キャプションつきページの参照を取得する。
	 *
	 * <p>This method takes time and should not be called on the UI thread.
	 *
	 * @return The Index object of the captioned page reference.
	 * @hide
	 */
	public Index getCaptionedPageReference() {
		return getCaptionedPageReference(null);
	}

	/**
	 * キャプションつきページのインデックスリストを取得する。
	 * @return キャプションつきページのインデックスリスト
	 */
	public List<Index> getCaptionedPageReferenceList() {
		return Futures.getUnchecked(mContentOperator.requestCaptionedPermanentReferenceList());
	}

	/**
	 * 指定した座標上に存在するElementのclass属性値を取得する。
	 *
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 * @return class属性値の配列。座標が変換できない場合は要素数0の配列
	 */
	public String[] getClassAttrOfElement(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		if (!toUnscaledSheetCoordinates(touchedPos)) {
			return new String[0];
		}
		TaskBroker<PointF, String> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestClassAttrOfSpan(task);
		try {
			return splitClassName(task.getUninterruptibly());
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 青空文庫形式のテキストの位置情報を返す。
	 *
	 * @param x 指定位置のx座標 (screen coordinates)
	 * @param y 指定位置のy座標 (screen coordinates)
	 */
	public int[] getAozoraTextPositionInfo(float x, float y) {
		PointF touchedPos = new PointF(x, y);
		toUnscaledSheetCoordinates(touchedPos);
		TaskBroker<PointF, int[]> task = new TaskBroker<>(touchedPos);
		mContentOperator.requestAozoraTextPositionInfo(task);
		try {
			return task.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Creates and returns a thumbnail bitmap of the given page. This may take time and
	 * should not be called on the UI thread.
	 *
	 * @hide
	 */
	public Bitmap createPageThumbnail(Integer pageNo, Size2D maxThumbnailSize) {
		synchronized(this) {
			TaskBroker<Integer, Bitmap> task = new TaskBroker<>(pageNo);
			mContentOperator.requestPageThumbnail(task, maxThumbnailSize);
			try {
				return task.getUninterruptibly();
			} catch (ExecutionException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * PageView単位での破棄処理を行う。
	 */
	public void finish() {
		if (mLinkHighlightManager != null) {
			mLinkHighlightManager.clear();
		}
		releaseInternalResources();
		mContentOperator.onDestory();
		mCurlView.setAdvertisementManager(null);
		mAdvertisementManager = null;
	}

	/**
	 * 選択範囲を解除する。
	 */
	public void endSelection() {
		mContentOperator.endSelection();
	}

	/**
	 * Bookのインスタンスを取得する。
	 */
	public Book getBook() {
		return mContentOperator.getBook();
	}

	/**
	 * 現在どのページを表示しているかを取得する。
	 */
	public int getCurrentPageNo() {
		return mContentOperator.getCurrentPageNo();
	}

	/**
	 * 現在表示しているページ番号の配列を取得する。
	 */
	public int[] getCurrentPageNos() {
		return mContentOperator.getCurrentPageNos();
	}

	/**
	 * 現在のシートのページRect座標を取得する。
	 *
	 * @return 現在のシートが無い場合は null
	 */
	public Rect[] getCurrentPageBounds() {
		RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
		if (currentSheet != null) {
			return currentSheet.sheetImage.getPageBounds();
		}
		return null;
	}

	/**
	 * デフォルト色を取得する。
	 */
	public int getDefaultColor() {
		return mDefaultColor;
	}

	/**
	 * callback が保持する VideoView 用 default Poster bitmap を返す。
	 */
	public Bitmap getDefaultVideoPoster() {
		return mSettableVideoSettingCallback.getDefaultVideoPoster();
	}

	/**
	 * DrawListenerを取得する。
	 */
	public PageView.DrawListener getDrawListener() {
		return mDrawListener;
	}

	/**
	 * ハイライト用Paintを取得する。
	 */
	public Paint getHighlightPaint() {
		return mHighlightPaint;
	}

	/**
	 * 拡大縮小の上限値を取得する
	 */
	public float getMaxClampedScale() {
		return mMaxClampedScale;
	}

	/**
	 * SheetPlacer の最小の拡大率を取得する。
	 */
	public float getMinDynamicScale() {
		return mSheetPlacer.getMinDynamicScale();
	}

	/**
	 * 拡大縮小の上限値を取得する。{@link #getMaxClampedScale()}と同じ。
	 */
	@Deprecated
	public float getMaxZoomRate() {
		return getMaxClampedScale();
	}

	private void updateLinkHighlightArea(boolean changed) {
		Log.d("PageViewNovel::showLinkHighlightArea()");
		if (mLinkHighlightManager == null) {
			return;
		}
		mLinkHighlightManager.setScale(getScale());
		if (mCurlView.isActive()) {
			mLinkHighlightManager.stop(false);
		}
		RenderedSheet sheet = mContentOperator.getCurrentSheet();
		if (sheet == null) {
			mLinkHighlightManager.updateRenderedSheet(null, changed);
		} else {
			RenderedSheet[] sheets = new RenderedSheet[]{sheet};
			if (mLinkHighlightManager.updateRenderedSheet(sheets, changed)) {
				getAllLinkEnclosingPath();
			}
		}
		RectF rect = mSheetPlacer.computeCurrentSheetViewport();
		mLinkHighlightManager.updateLinkHighlightArea(mCurrentPageNo, rect);
	}

	/**
	 * 現在のOMFPageViewTypeに応じてScrollActionを設定する
	 */
	private void updatePageViewScrollAction() {
		ScrollAction scrollAction;
		BookEPUB.OMFPageViewType omfPageViewType = getCurrentOMFPageViewType();
		if (omfPageViewType == null) {
			omfPageViewType = BookEPUB.OMFPageViewType.PORTRAIT_SINGLE;
		}
		switch (omfPageViewType) {
		case PORTRAIT_DOUBLE:
			scrollAction = ScrollAction.SWITCH_PAGE;
			break;
		case LANDSCAPE_SINGLE:
			scrollAction = ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET;
			break;
		case PORTRAIT_SINGLE:
		default:
			scrollAction = ScrollAction.SWITCH_SHEET;
			break;
		}
		setGoNeighborPageScrollAction(scrollAction);
	}

	/**
	 * sheetPlacerのアニメーション設定を更新する
	 */
	private void updateSheetPlacerAnimationSettings() {
		// シート切替時の所要時間のデフォルト値はmSlideAnimationDurationに格納されている。
		int duration = mSlideAnimationDuration;
		switch (getAnimationType()) {
		// シートの切り替えをアニメーションせずに行う場合は、アニメーション時間も0にする。
		case NONE:
		case SLIDE_WITHOUT_ANIMATION:
			duration = 0;
			break;
		default:
			break;
		}
		mSheetPlacer.setAutoScrollDuration(duration);
	}

	/**
	 * 拡大率の下限・上限をSheetPlacerに設定する
	 */
	private void updateSheetPlacerScaleSettings() {
		mSheetPlacer.setMinClampedScale(1.0f);

		// View側の上限と現在のシートの上限のうち小さい方を設定する。
		mSheetPlacer.setMaxClampedScale(Math.min(mMaxClampedScale, mCurrentSheetMaxScale));
		mSheetPlacer.setMaxDynamicScale(mCurrentSheetMaxScale);
	}

	/**
	 * 前後と現在のシートのテクスチャサイズを調べ、OpenGLの上限を超える場合はダブルバッファを使用する。
	 */
	private void updateViewBuffer() {
		if (mBitmapCanvas != null) {
			return;
		}
		for (RenderedSheet s : new RenderedSheet[] {
				mContentOperator.getPreviousSheet(), mContentOperator.getCurrentSheet(), mContentOperator.getNextSheet() }) {
			if (s == null) {
				continue;
			}
			SheetImage sheetImage = s.sheetImage;
			if (sheetImage == null) {
				continue;
			}
			int pageNo = s.maxPageNo;
			// 調査済みのページは飛ばす
			if (mTextureSizeCache.get(pageNo) != null) {
				continue;
			}
			Size2D sheetSize = sheetImage.getSize();
			int textureSize = Math.max(Math.max(0, sheetSize.getWidth()), sheetSize.getHeight());
			Rect[] pageBounds = sheetImage.getPageBounds();
			if (pageBounds == null) {
				continue;
			}
			for (Rect bounds : pageBounds) {
				textureSize = Math.max(Math.max(bounds.width(), bounds.height()), textureSize);
			}
			mTextureSizeCache.put(pageNo, textureSize);
			Log.d("PageViewNovel::updateViewBuffer() page = " + pageNo + ", textureSize = " + textureSize);
			if (mOpenGLMaximumTextureSize >= textureSize) {
				// 十分であれば continue
				continue;
			}
			Log.d("PageViewNovel::updateViewBuffer() Use Double Buffer");
			createViewBitmap(true);
		}
	}

	/**
	 * 外部メディアプレーヤーを使用するか否かを返す
	 */
	private boolean useExternalMediaPlayer(PageView.MediaPlayerType mediaPlayerType, BookEPUB book) {
		if (mediaPlayerType == PageView.MediaPlayerType.EXTERNAL_ALWAYS) {
			return true;
		}
		if (book.isEnableMediaPlayerByMetaData()) {
			return true;
		}

		return false;
	}

	/**
	 * 外部から設定したExtraHighlightを追加する。
	 */
	public void addExtraHighlight(ExtraHighlight e) {
		mContentOperator.addExtraHighlight(e);
	}

	/**
	 * 現在の選択状態をもとにハイライトを追加する。
	 *
	 * @param memo note for memo
	 * @param color ハイライトの色
	 * @hide
	 */
	public void addHighlightFromCurrentSelection(String memo, int color) {
		if (memo == null) {
			throw new NullPointerException();
		}
		mContentOperator.addHighlightFromCurrentSelection(memo, color);
	}

	/**
	 * 外部から設定したExtraHighlightを全て削除する
	 */
	public void clearExtraHighlights() {
		mContentOperator.clearExtraHighlights();
	}

	/**
	 * スクロールバーを再表示する。
	 * (View.awakenScrollBarsの短縮形)
	 */
	@Override
	public boolean awakenScrollBars() {
		return awakenScrollBars(500);
	}

	@Override
	public int computeHorizontalScrollExtent() {
		return mSheetPlacer.computeHorizontalScrollExtent();
	}

	@Override
	public int computeHorizontalScrollOffset() {
		return mSheetPlacer.computeHorizontalScrollOffset();
	}

	@Override
	public int computeHorizontalScrollRange() {
		return mSheetPlacer.computeHorizontalScrollRange();
	}

	@Override
	public void computeScroll() {
		mSheetPlacer.computeScroll();
	}

	@Override
	public int computeVerticalScrollExtent() {
		return mSheetPlacer.computeVerticalScrollExtent();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return mSheetPlacer.computeVerticalScrollOffset();
	}

	@Override
	public int computeVerticalScrollRange() {
		return mSheetPlacer.computeVerticalScrollRange();
	}

	/**
	 * 現在のアニメーションタイプを取得する。
	 */
	public PageView.AnimationType getAnimationType() {
		return mAnimationType;
	}

	/**
	 * 音声を再生するmedia playerのタイプを返す
	 */
	public PageView.MediaPlayerType getAudioPlayerType() {
		return mAudioPlayerType;
	}

	/**
	 * 音声の再生方法を返す
	 */
	public PageView.AudioPlayingType getAudioPlayingType() {
		return mAudioPlayingType;
	}

	/**
	 * AnalysisListenerを取得する。
	 */
	public PageView.AnalysisListener getAnalysisListener() {
		return mContentOperator.getAnalysisListener();
	}

	/**
	 * コンテンツのプレビューIDを取得する。
	 */
	public String getContentsPreviewID() {
		return mContentOperator.getPreviewID();
	}

	/**
	 * 隣のページに移動するためのスクロールアクションを取得する。
	 */
	public ScrollAction getGoNeighborPageScrollAction() {
		return mGoNeighborPageScrollAction;
	}

	/**
	 * GutterIsDrawnを取得する
	 * @return GutterIsDrawnの値
	 */
	public boolean getGutterIsDrawn() {
		return mContentOperator.gutterIsDrawn();
	}

	public PageView.LowResolutionModeListener getLowResolutionModeListener() {
		return mLowResolutionModeListener;
	}

	/**
	 * HighlightListenerを取得する。
	 */
	public PageView.HighlightListener getHighlightListener() {
		return mHighlightListener;
	}

	/**
	 * OnPageChangedListenerを取得する。
	 */
	public PageView.OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}

	/**
	 * PageAnalyticsListenerを取得する。
	 */
	public PageView.PageAnalyticsListener getPageAnalyticsListener() {
		return mPageAnalyticsListener;
	}

	/**
	 * ページ間スペースの幅を取得する
	 */
	public int getInterpageSpace() {
		return mSheetPlacer.getIntersheetSpace();
	}

	/**
	 * 現在の拡大縮小率を保ったまま前後のページに移動する設定かどうかを取得する。
	 */
	public boolean getKeepScale() {
		return mKeepScale;
	}

	/**
	 * 現在のページが拡大可能かどうかを返す。
	 */
	public boolean currentPageIsScalable() {
		return mCurrentSheetIsScalable;
	}

	/**
	 * 横方向のスクロールインジケータを取得する。
	 */
	public Drawable getHorizontalScrollIndicator() {
		return mScrollIndicator.getHorizontalScrollIndicator();
	}

	public int getInterpageSpaceColor() {
		return this.mInterpageSpacePaint.getColor();
	}

	/**
	 * 選択範囲の終端ハンドルを取得する
	 *
	 * @hide
	 */
	public SelectionHandle getEndSelectionHandle() {
		return mEndSelectionHandle;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * シート座標をスクリーン座標系に変換する。
	 */
	public boolean fromUnscaledSheet(PointF screenPos) {
		return mSheetPlacer.fromUnscaledSheetCoordinates(screenPos);
	}
}
