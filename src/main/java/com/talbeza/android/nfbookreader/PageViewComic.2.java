package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import java.util.ArrayList;

public class PageViewComic extends View {
	final ComicContentOperatorProxy mContentOperator;
	private ComicScroller mComicScroller;
	private ComicRenderedSheets mComicRenderedSheets;

	// ページ送り方向とスクロール方向
	private PageProgressionDirection mPageProgressionDirection;
	private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
	// View の実際のサイズ
	private Rect mViewSize = new Rect(0, 0, 0, 0);
	// 描画時にスクロール位置を再調整するかどうか
	private boolean mAdjustScrollPositionAgain = false;

	AdvertisementManager mAdvertisementManager;

	/**
	 * 左右にスクロールさせたときにだけ必要な処理
	 */
	private PointF drawSheetHorizontal(Canvas canvas, PointF viewPoint, PointF relPoint, RenderedSheet sheet, float scale) {
		float sheetDrawPointX = viewPoint.x + relPoint.x;
		float sheetDrawPointY = viewPoint.y - sheet.sheetImage.getVerticalScrollOffset();
		Size2D sheetSize = sheet.sheetImage.getSize();
		int canvasWidth = 0;

		// 右から左の場合、拡大率に応じて画面からはみ出す幅を算出する
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			if (mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL)) {
				canvasWidth = mContentOperator.getViewSize().getWidth();
			} else {
				canvasWidth = sheetSize.getWidth();
			}
			canvasWidth = (int)(canvasWidth - (float)canvasWidth / scale) * -1;
		}

		Paint paint = null;
		{
			paint = new Paint();
			paint.setFilterBitmap(true);
		}

		PointF result;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			sheetDrawPointX = sheetDrawPointX - sheet.sheetImage.getHorizontalScrollOffset() + canvasWidth;

			int goneSize = sheetSize.getWidth() - canvas.getWidth();	// はみ出し量
			AdvertisementManager.Advertisement adNote = null;
			if(null != mAdvertisementManager) {
				// シートの先頭ページに貼られた広告を取得する
				adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
			}
			if(adNote != null) {
				if (adNote.mView != null) {
					adNote.mView.setPivotX(0);
					adNote.mView.setPivotY(0);
					adNote.mView.setScaleX(scale);
					adNote.mView.setScaleY(scale);
					adNote.mView.setTranslationX((-relPoint.x - goneSize + sheetDrawPointX) * scale);
					adNote.mView.setTranslationY(-sheetDrawPointY * scale);
				}
				// オンスクリーン広告の場合はCanvasへの描画は不要
				mAdvertisementManager.onDraw(adNote);
			} else {
				sheet.sheetImage.draw(canvas, (-relPoint.x - goneSize + sheetDrawPointX), -sheetDrawPointY, paint);
			}
			result = new PointF(sheetSize.getWidth() - sheetDrawPointX, 0);
		} else {
			sheetDrawPointX = sheetDrawPointX - sheet.sheetImage.getHorizontalScrollOffset();
			AdvertisementManager.Advertisement adNote = null;
			if(null != mAdvertisementManager) {
				// シートの先頭ページに貼られた広告を取得する
				adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
			}
			if(adNote != null) {
				if (adNote.mView != null) {
					adNote.mView.setPivotX(0);
					adNote.mView.setPivotY(0);
					adNote.mView.setScaleX(scale);
					adNote.mView.setScaleY(scale);
					adNote.mView.setTranslationX((relPoint.x - sheetDrawPointX) * scale);
					adNote.mView.setTranslationY(-sheetDrawPointY * scale);
				}
				// オンスクリーン広告の場合はCanvasへの描画は不要
				mAdvertisementManager.onDraw(adNote);
			} else {
				sheet.sheetImage.draw(canvas, relPoint.x - sheetDrawPointX, -sheetDrawPointY, paint);
			}
			result = new PointF(sheetSize.getWidth() - sheetDrawPointX, -sheetDrawPointY);
		}
		return result;
	}


	/**
	 * 上下にスクロールさせたときにだけ必要な処理
	 */
	private PointF drawSheetVertical(Canvas canvas, PointF viewPoint, PointF relPoint, RenderedSheet sheet, float scale) {
		float sheetDrawPointX = viewPoint.x - sheet.sheetImage.getHorizontalScrollOffset();
		float sheetDrawPointY = viewPoint.y + relPoint.y;
		Size2D sheetSize = sheet.sheetImage.getSize();
		Paint paint = null;
		paint = new Paint();
		paint.setFilterBitmap(true);
		sheetDrawPointY = sheetDrawPointY - sheet.sheetImage.getVerticalScrollOffset();

		AdvertisementManager.Advertisement adNote = null;
		if(null != mAdvertisementManager) {
			adNote = mAdvertisementManager.getAdvertisement(sheet.minPageNo);
		}
		if(adNote != null) {
			if (adNote.mView != null) {
				adNote.mView.setPivotX(0);
				adNote.mView.setPivotY(0);
				adNote.mView.setScaleX(scale);
				adNote.mView.setScaleY(scale);
				adNote.mView.setTranslationY((relPoint.y - sheetDrawPointY) * scale);
				adNote.mView.setTranslationX(-sheetDrawPointX * scale);
			}
			// オンスクリーン広告の場合はCanvasへの描画は不要
			mAdvertisementManager.onDraw(adNote);
		} else {
			sheet.sheetImage.draw(canvas, -sheetDrawPointX, relPoint.y-sheetDrawPointY , paint);
		}
		PointF result = new PointF(0, sheetSize.getHeight() - sheetDrawPointY);
		return result;
	}
	/**
	 * 表示範囲内のシートを描画し、スクロール範囲を ComicScroller に通知する
	 */
	private void drawSheets(Canvas canvas, RenderedSheet[] drawingSheets, float vScrollOffsetX, float vScrollOffsetY, float scale) {
		PointF relPoint = new PointF(0.0f, 0.0f);
		PointF viewPoint = new PointF(vScrollOffsetX, vScrollOffsetY);
		float currentPositionX;
		float currentPositionY;

		// 描画中央現在位置を算出
		if (mScrollDirection == PageView.ScrollDirection.VERTICAL) {
			currentPositionX = vScrollOffsetX;
			currentPositionY = vScrollOffsetY + canvas.getHeight() / scale / 2.0f;
		} else {
			currentPositionX = vScrollOffsetX + canvas.getWidth() / scale / 2.0f;
			currentPositionY = vScrollOffsetY;
		}

		int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;

		boolean needZoom = false;
		//		set scrolling parameter
		int len = drawingSheets.length;
		for (int i = 0; i < len; i++) {
			RenderedSheet drawingSheet = drawingSheets[i];
			if (drawingSheet == null) {
				continue;
			}
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			float scrollOffsetX = drawingSheet.sheetImage.getHorizontalScrollOffset() - vScrollOffsetX;
			float scrollOffsetY = drawingSheet.sheetImage.getVerticalScrollOffset() - vScrollOffsetY;
			if (scrollOffsetX >= canvas.getWidth() || scrollOffsetY >= canvas.getHeight()) {
				break;
			}
			relPoint = new PointF(scrollOffsetX, scrollOffsetY);

			int posX = drawingSheet.sheetImage.getHorizontalScrollOffset();
			int posY = drawingSheet.sheetImage.getVerticalScrollOffset();
			int width = drawingSheet.sheetImage.getSize().getWidth();
			int height = drawingSheet.sheetImage.getSize().getHeight();
			if ((width > mViewSize.width()) || (height > mViewSize.height())) {
				needZoom = true;
			}
			boolean displayed = (posX <= currentPositionX) && (currentPositionX <= posX + width) &&
					(posY <= currentPositionY) && (currentPositionY <= posY + height);

			if (getAnimationType() == PageView.AnimationType.SCROLL || scale == 1 || displayed) {
				if (left > posX) {
					left = posX;
				}
				if (top > posY) {
					top = posY;
				}
				if (scale > 1 || needZoom) {
					if (right < posX + width) {
						right = posX + width;
					}
					if (bottom < posY + height) {
						bottom = posY + height;
					}
				} else {
					if (right < posX) {
						right = posX;
					}
					if (bottom < posY) {
						bottom = posY;
					}
				}
			}

			this.drawBackwardInterSheetSpace(canvas, viewPoint, relPoint, drawingSheet);
			PointF nextViewPoint = this.drawSheet(canvas, viewPoint, relPoint, drawingSheet, scale);
			if (nextViewPoint == null) {
				break;
			}
		}
		// スクロール範囲を通知
		if (left != Integer.MAX_VALUE && top != Integer.MAX_VALUE && right != Integer.MIN_VALUE && bottom != Integer.MIN_VALUE) {
			mComicScroller.setScrollFlingRange(left, top, right, bottom, needZoom);
		}
		if(mAdjustScrollPositionAgain){
			adjustScrollPosition();
		}
	}

	/**
	 * 当該ページ内すべてのリンク囲み線の座標を取得する。
	 */
	private void getAllLinkEnclosingPath() {
		Log.d("PageViewComic::getAllLinkEnclosingPath()");
		TaskBroker broker = new TaskBroker<>(null);
		broker.addDoneMessage(mHandler.obtainMessage(5, broker));
		mContentOperator.requestAllLinkHighlightPath(broker);
	}

	/**
	 * 現在のtouchedPointを元にハイライトする矩形を作成する。
	 *
	 * @param overLappedRect
	 * ハイライト候補の矩形
	 * @param touchedPointOnRtLView
	 * 現在のtouchedPoint
	 * @param doubleTapPaddingRect
	 * 右から左の横スクロール時、位置の調整にその横幅を使う矩形
	 * @return　ハイライトする矩形
	 */
	private Rect getCurrentHighlightBound(RectF overLappedRect, Point touchedPointOnRtLView, Rect doubleTapPaddingRect) {
		Rect scaledRect = new Rect();
		overLappedRect.round(scaledRect);

		RectF sheetBound = mComicScroller.computeCurrentSheetViewport();
		float left = touchedPointOnRtLView.x - mComicScroller.getScrollOffsetX();


		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
			if (!mScrollDirection.equals(PageView.ScrollDirection.VERTICAL)) {
					left = (left - (mViewSize.width() - doubleTapPaddingRect.width()) - (int) (sheetBound.width() - mViewSize.width())) * -1;
			}
		}
		float top = touchedPointOnRtLView.y - mComicScroller.getScrollOffsetY();

		scaledRect.offset(Math.round(left), Math.round(top));

		return scaledRect;
	}

	private RenderedSheet getCurrentRenderedSheet() {
		RenderedSheet rSheets[] = mComicRenderedSheets.getRenderingSheets();
		if (rSheets == null) {
			return null;
		}
		int pageNo = mContentOperator.getCurrentPageNo();
		int len = rSheets.length;
		for (int i = 0; i < len; i++) {
			RenderedSheet rSheet = rSheets[i];
			if (rSheet == null || rSheet.sheetImage == null) {
				continue;
			}
			if (rSheet.minPageNo <= pageNo && pageNo <= rSheet.maxPageNo) {
				return rSheet;
			}
		}
		return null;
	}

	/**
	 * 引数のViewCoordinates 上のビットマップ上の座標を返す。
	 *
	 * @param currentPoint
	 * スクロールで隠れた領域も含んだ座標系上の点
	 * @return シート上の座標。シートの範囲外の場合は null
	 */
	private PointF getCurrentSheetPoint(PageProgressionDirection direction, SheetImage sheetImage, PointF currentPoint) {
		int 	x = (int)currentPoint.x;
		int 	y = (int)currentPoint.y;
		RectF  sizeRect = sheetImage.getSize().toRectF();
		//当該画像上のタッチポイントを含むか判定
		if(sheetImage.getHorizontalScrollOffset() <= x && sheetImage.getHorizontalScrollOffset()+sizeRect.width() >= x
				&& sheetImage.getVerticalScrollOffset() <= y && sheetImage.getVerticalScrollOffset()+sizeRect.height() >= y){
			PointF result = new PointF(x-sheetImage.getHorizontalScrollOffset(),
									 currentPoint.y - sheetImage.getVerticalScrollOffset());
			if( direction == PageProgressionDirection.RIGHT_TO_LEFT
					&& mScrollDirection == PageView.ScrollDirection.HORIZONTAL ){
				result.x = sheetImage.getSize().getWidth() - result.x;
			}
			return result;
		} else {
			return null;
		}
	}

	private ArrayList<RenderedSheet> getDisplayedSheets(RectF screen, RenderedSheet[] drawingSheets) {
		ArrayList<RenderedSheet> displayedSheets = new ArrayList<RenderedSheet>();
		RenderedSheet drawingSheet;

		for (int i = 0, len = drawingSheets.length; i < len; i++) {
			drawingSheet = drawingSheets[i];
			if (drawingSheet == null) {
				continue;
			}
			float top = (float) (drawingSheet.sheetImage.getVerticalScrollOffset());
			float left = (float) (drawingSheet.sheetImage.getHorizontalScrollOffset());
			float right = (float) (drawingSheet.sheetImage.getHorizontalScrollOffset() + drawingSheet.sheetImage.getSize().getWidth() - 1);
			float bottom = (float) (drawingSheet.sheetImage.getVerticalScrollOffset() + drawingSheet.sheetImage.getSize().getHeight() - 1);
			RectF displayedRect = new RectF(left, top, right, bottom);
			if (displayedRect.intersect(screen)) {
				Log.d("PageViewComic::getDisplayedSheets displayedRect(" + displayedRect.left + "," + displayedRect.top + " - "
						+ displayedRect.right + "," + displayedRect.bottom + ")");
				displayedSheets.add(drawingSheet);
			}
		}

		return displayedSheets;
	}
}
