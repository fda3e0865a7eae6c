/*
 * Drives drag-and-drop reordering of books in a pull-to-refresh expandable bookshelf list, turning
 * touch events into database moves and visual effects. moveBookStart begins a drag: it records the
 * touched row's position, geometry, checkbox state and book UUID, then opens a floating popup and
 * an effect manager. moveDrawAction follows the finger, plays the vacant-slot animation, and runs
 * a repeating timer that auto-scrolls when the finger nears the top or bottom rows. moveBookAction
 * handles the drop: it resolves the target row, reorders within a shelf or moves to another shelf
 * through the DAO, then refreshes the list and schedules the vacant and landing animations.
 * moveBookEnd and the two init helpers reset the shared drag state.
 */
package com.handmark.pulltorefresh.library;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.ExpandableGroupAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DecodeException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MovingEffectManager;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MovingPopupManager;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.cdjapan.ebook.android.R;

/**
 * 本棚のコントロールクラスです。
 */
public class UiScrollDragMoving {
	/**
	 * Period in milliseconds of the auto-scroll timer started in moveDrawAction; each tick scrolls
	 * the list by one row.
	 */
	private static final long AUTO_SCROLLING_JUDG_TIME = 250;
	/**
	 * Delays in milliseconds before the landing and vacant animations run; they are posted to a
	 * Handler so they run after the current refresh or touch handling returns.
	 */
	private static final long EFFECT_LANDING_DELAY_TIME = 20;
	private static final long EFFECT_VACANT_DELAY_TIME = 20;
	/**
	 * Fallback position for the top reference row in moveDrawAction when the first visible
	 * position is not above VISIBLE_POSITION_FARST.
	 */
	private static final int VISIBLE_BOOK_FARST = 2;
	/**
	 * correctOutOfBoundaryY raises any in-range position below this value up to 1.
	 */
	private static final int VISIBLE_POSITION_FARST = 1;

	/**
	 * All three interface fields point at the same list view object; see the constructor.
	 */
	ExternalInstanceInterface mExternalInstanceInterface = null;
	private UiFundamentalInterface mUiFundamentalInterface = null;
	UiListInterface mUiListInterface = null;

	/**
	 * Copy of the last drop event, made with MotionEvent.obtain in moveBookAction and replayed by
	 * the delayed vacant animation and by each auto-scroll tick; until the first drop it is null,
	 * and moveVacantAnimation then returns at once.
	 */
	MotionEvent mMotionEventVacant = null;

	/**
	 * Non-null from moveBookStart until initMovingEffect dismisses it; while it exists
	 * moveBookStart refuses a new drag, and moveDrawAction does nothing without it.
	 */
	MovingPopupManager mMovingPopupManager = null;
	private MovingEffectManager mMovingEffectManager = null;

	/**
	 * Repeating auto-scroll timer; moveDrawAction, moveBookAction and initAllMovingFlags cancel
	 * and null it before going on.
	 */
	private Timer mTimerAutoScrollingJudg = null;

	/**
	 * Drag flag set in moveBookStart and cleared only by initAllMovingFlags; moveBookAction and
	 * moveDrawAction return false while it is false.
	 */
	public boolean isMoving = false;
	/**
	 * Top and height of the dragged row when the drag started, -1 when unset; they size the popup
	 * offset and the popup hit band in moveBookAction.
	 */
	private int mTargetViewTop = -1;
	private int mTargetViewHeight = -1;
	/**
	 * List positions of the drag origin and of the current drop target, -1 when unset.
	 */
	private int mPositionFrom = -1;
	private int mPositionTo = -1;
	/**
	 * UUID text of the dragged book, read from its book-id TextView; moveLandingAnimation animates
	 * only a row whose id equals it.
	 */
	String mUuidFrom = null;
	private String mUuidTo = null;
	private CheckBox mTargetViewCheckBox = null;
	private boolean mTargetViewChecked = false;

	/**
	 * 本棚のコントロールクラスのコンストラクタです。
	 * @param setExternalInstanceInterface:本棚のインスタンスの外部インターフェース
	 */
	public UiScrollDragMoving(PullToRefreshExpandableListView setExternalInstanceInterface) {
		// The one list view must implement all three interfaces, otherwise these casts throw
		// ClassCastException.
		mExternalInstanceInterface = (ExternalInstanceInterface) setExternalInstanceInterface;
		mUiFundamentalInterface = (UiFundamentalInterface) setExternalInstanceInterface;
		mUiListInterface = (UiListInterface) setExternalInstanceInterface;
	}

	/**
	 * Returns true when the book may go to the given shelf: either the shelf has no name, or the
	 * skin DAO reports enough skin units for the shelf's current book count plus the incoming
	 * book. Otherwise it shows the skin-shortage dialog and returns false, and the callers cancel
	 * the move. Example: a shelf holding 5 books is checked against a count of 6.
	 */
	private boolean chkBookshelfFull(long bookshelfId) {
		String bookshelfName = mExternalInstanceInterface.getBookshelfDao().getBookshelfName(bookshelfId);
		if (StrUtil.isEmpty(bookshelfName)) {
			return true;
		}

		// The +1 counts the book being moved into the shelf.
		int bookshelfCount = Arrays.asList(mExternalInstanceInterface.getBookDao().getBooksByBookshelfId(Long.valueOf(bookshelfId))).size() + 1;
		boolean skinUnitsCountBigger = mExternalInstanceInterface.getSkinDao().isSkinUnitsCountBigger(mUiFundamentalInterface.getContextUi(), bookshelfName, bookshelfCount);
		if (skinUnitsCountBigger) {
			return true;
		}
		mExternalInstanceInterface.getSkinDao()
				.createSkinShortageDialog(mExternalInstanceInterface.getBookListActivity(), bookshelfName, bookshelfCount).show();
		return false;
	}

	/**
	 * Clamps a raw drop position to a usable row. When the touch is not below the top of the last
	 * visible row and the position is before the last visible one: a touch above the list while
	 * scrolled returns the first visible position, and anything below 1 is raised to 1. Every
	 * other case returns the last visible position. Example: with last visible 8 and that row's
	 * top at 800, y 900 gives 8, and y 50 with position -1 gives 1.
	 */
	private int correctOutOfBoundaryY(float y, int positionTo) {
		View childByIndexTo = mUiListInterface.getChildByIndexUi(mUiListInterface.getLastVisiblePositionUi());
		boolean isBelowLastItem = false;
		if (childByIndexTo != null) {
			float listItemMaxY = mUiListInterface.getChildByIndexUi(mUiListInterface.getLastVisiblePositionUi()).getTop();
			isBelowLastItem = y > listItemMaxY;
		}

		if (!isBelowLastItem) {
			int lastVisiblePosition = mUiListInterface.getLastVisiblePositionUi();
			if (positionTo < lastVisiblePosition) {
				// A touch above the list's top edge while scrolled down snaps to the first visible
				// position.
				if (y < 0 && mUiListInterface.getFirstVisiblePositionUi() > 0) {
					if (DebugLog.DEBUG) {
						DebugLog.logDebug("correctOutOfBoundaryY B getFirstVisiblePosition():" + mUiListInterface.getFirstVisiblePositionUi());
					}
					return mUiListInterface.getFirstVisiblePositionUi();
				}
				if (positionTo < VISIBLE_POSITION_FARST) {
					if (DebugLog.DEBUG) {
						DebugLog.logDebug("correctOutOfBoundaryY A getFirstVisiblePosition():" + mUiListInterface.getFirstVisiblePositionUi());
					}
					positionTo = VISIBLE_POSITION_FARST;
				}
				return positionTo;
			}
		}

		// 最終表示位置より下は最終表示位置に補正
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("correctOutOfBoundaryY C getLastVisiblePosition():" + mUiListInterface.getLastVisiblePositionUi());
		}
		// Reached when the touch is past the top of the last visible row, or the position is at or
		// after it.
		return mUiListInterface.getLastVisiblePositionUi();
	}

	/**
	 * Refreshes the book list while keeping the user's view: expanded groups and the first visible
	 * position are captured before the refresh and restored in the finish listener, which then
	 * posts the landing animation. With isAnimation false the plain refresh runs and the listener
	 * is called directly afterwards.
	 */
	private void dataSetChangedRefreshView(boolean isAnimation, final ExpandableGroupAdapter adapter) {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("RefreshView A");
		}
		final boolean groupExpandeds[] = new boolean[adapter.getGroupCount()];
		for (int i=0; i<adapter.getGroupCount(); i++)
			groupExpandeds[i] = mUiListInterface.isGroupExpandedUi(i);
		final int listViewFarstPosition = mUiListInterface.getFirstVisiblePositionUi();

		BookListActivity.RefreshFinishListener finishNotifyRunnable = new BookListActivity.RefreshFinishListener() {
			@Override public void onFinish() {
				// Bounded by both the saved array and the current group count, since the refresh
				// may have changed how many groups exist.
				for (int i=0; i<groupExpandeds.length && i<adapter.getGroupCount(); i++) {
					if (groupExpandeds[i]) {
						mUiListInterface.expandGroupUi(i);
					}
				}
				// Restores the saved first visible position at offset 0, so a partly scrolled row
				// snaps to the top.
				mUiListInterface.setSelectionFromTopUi(listViewFarstPosition, 0);

				// Landing is posted after the restore so it looks up views of the refreshed,
				// re-expanded list.
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						moveLandingAnimation();
					}
				}, EFFECT_LANDING_DELAY_TIME);
			}
		};

		if (isAnimation) {
			mExternalInstanceInterface.getBookListActivity().refreshBookListAnimated(finishNotifyRunnable);
		} else {
			mExternalInstanceInterface.getBookListActivity().refreshBookList();
			finishNotifyRunnable.onFinish();
		}
	}

	/**
	 * Ends a drag by clearing the geometry, origin position, target UUID, checkbox and timer. The
	 * popup, effect manager, target position, source UUID and selection are cleared only when
	 * isMovingEffect is true.
	 */
	private void initAllMovingFlags(boolean isMovingEffect) {
		if (isMovingEffect) {
			initMovingEffect();
		}
		isMoving = false;
		mTargetViewTop = -1;
		mTargetViewHeight = -1;
		mPositionFrom = -1;
		mUuidTo = null;
		mTargetViewCheckBox = null;
		mTargetViewChecked = false;
		if (mTimerAutoScrollingJudg != null) {
			mTimerAutoScrollingJudg.cancel();
		}
		mTimerAutoScrollingJudg = null;
	}

	/**
	 * Tears down the visual side of a drag: target position, source UUID, moving selection, popup
	 * and effect manager. It leaves isMoving and mPositionFrom unchanged; moveBookEnd clears
	 * those.
	 */
	private void initMovingEffect() {
		mPositionTo = -1;
		mUuidFrom = null;
		mExternalInstanceInterface.getBookListAdapter().movingItemSelection.clear();
		if (mMovingPopupManager != null) {
			mMovingPopupManager.dismiss();
			mMovingPopupManager = null;
		}
		if (mMovingEffectManager != null) {
			mMovingEffectManager.setTargetView(null);
			mMovingEffectManager = null;
		}
	}

	/**
	 * Returns false in three cases: the point is above the list top with a position below 1, it is
	 * below the top of the last visible row, or the position is at or after the last visible one.
	 * Otherwise it returns true, and moveBookAction then cancels a drop that found no row view.
	 */
	private boolean isAreaOutFlg(float touchYPoint, int positionTo) {
		if (touchYPoint < mUiListInterface.getListViewTop()) {
			if (positionTo < 1) {
				return false;
			}
		}
		View childByIndexTo = mUiListInterface.getChildByIndexUi(mUiListInterface.getLastVisiblePositionUi());
		if (childByIndexTo != null) {
			float listItemMaxY = mUiListInterface.getChildByIndexUi(mUiListInterface.getLastVisiblePositionUi()).getTop();
			if (touchYPoint > listItemMaxY) {
				return false;
			}
		}
		int lastVisiblePosition = mUiListInterface.getLastVisiblePositionUi();
		if (positionTo >= lastVisiblePosition) {
			return false;
		}
		return true;
	}

	/**
	 * True when the position after the given one maps to no group; moveDrawAction uses this to
	 * stop downward auto-scroll at the end of the data.
	 */
	private boolean isLastItemData(int childPosition) {
		// 以下、最後のグループであるかを判断
		if (mExternalInstanceInterface.getBookListActivity().getGroupIndexByPosition(childPosition+1) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Plays the landing effect on the refreshed row at mPositionTo, or on the next row when that
	 * one has no book id. It runs only if that row now shows the dragged book's UUID, so nothing
	 * is animated when the book did not land there.
	 */
	final void moveLandingAnimation() {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveLandingAnimation");
		}

		if (mPositionTo < 0) {
			return;
		}
		View positionToview = mUiListInterface.getChildByIndexUi(mPositionTo);
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("Animation getChildByIndex view :" + positionToview + " mPositionTo :" + mPositionTo);
		}
		if (positionToview == null) {
			return;
		}
		TextView textViewBookId = mExternalInstanceInterface.getBookIdByItemView(positionToview);
		if (textViewBookId == null) {
			positionToview = mUiListInterface.getChildByIndexUi(mPositionTo + 1);
			if (positionToview == null) {
				return;
			}
			textViewBookId = mExternalInstanceInterface.getBookIdByItemView(positionToview);
			if (textViewBookId == null) {
				return;
			}
		}
		if (mUuidFrom == null) {
			return;
		}
		// A mismatch between the row's id text and the dragged UUID means the refreshed list did
		// not put the book at this row.
		if (!mUuidFrom.equals(mExternalInstanceInterface.getBookIdByItemView(positionToview).getText())) {
			return;
		}
		mMovingEffectManager.startLandingAnimation(positionToview);
	}

	/**
	 * Animates the gap that opens under the finger. The row at the clamped position is the target;
	 * its neighbours are the row before it and, unless that is the origin, the row after it. It
	 * returns without effect when the event is null, when the raw position is invalid, 0 or the
	 * origin, or when the target has no book id or no effect manager exists.
	 */
	final void moveVacantAnimation(MotionEvent event) {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveVacantAnimation");
		}
		if (event == null) {
			return;
		}
		int positionTo = mUiListInterface.pointToPositionUi(0, (int)event.getY());
		int postionToCorrectPoint = correctOutOfBoundaryY(event.getY(), positionTo);
		// Checked after clamping, so a raw -1 returns here even though correctOutOfBoundaryY
		// raised it to 1.
		if (positionTo < 0) {
			return;
		}
		if (mPositionFrom == positionTo) {
			return;
		}

		View positionFromView = mUiListInterface.getChildByIndexUi(postionToCorrectPoint-1);
		View positionFromNextView = null;
		if (mPositionFrom != (postionToCorrectPoint+1)) {
			positionFromNextView = mUiListInterface.getChildByIndexUi(postionToCorrectPoint+1);
		}
		if (positionTo == 0) {
			// 移動先がない場合、なにから見ても無理
			return;
		}
		View positionToview = mUiListInterface.getChildByIndexUi(postionToCorrectPoint);
		if (positionToview == null) {
			return;
		}
		TextView textViewBookId = mExternalInstanceInterface.getBookIdByItemView(positionToview);
		if (textViewBookId == null) {
			return;
		}
		TextView textViewBookIdNext = mExternalInstanceInterface.getBookIdByItemView(positionToview);
		if (textViewBookIdNext == null) {
			return;
		}
		if (mMovingEffectManager == null) {
			return;
		}
		mMovingEffectManager.startVacantAnimation(positionToview, positionFromView, positionFromNextView);
	}

	public CheckBox getTargetViewCheckBox() {
		return mTargetViewCheckBox;
	}

	public boolean isPopupShown() {
		if (mMovingPopupManager != null) {
			if (mMovingPopupManager.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTargetViewChecked() {
		return mTargetViewChecked;
	}

	/**
	 * Handles the drop. It cancels auto-scroll, resolves and clamps the target row, and cancels
	 * the drop (returning true) when the finger is on the popup, on the origin, or on a missing
	 * row. On a book row it either reorders within the same shelf or moves the book to the target
	 * book's shelf. On a row without a book id it moves the book to the group at that position.
	 * After a successful DAO change it schedules the vacant animation, refreshes the list and
	 * returns true.
	 */
	public boolean moveBookAction(MotionEvent event, PullToRefreshExpandableListView.UiType uiType) {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveBookAction event:" + event);
		}
		if (mTimerAutoScrollingJudg != null) {
			mTimerAutoScrollingJudg.cancel();
			mTimerAutoScrollingJudg = null;
		}

		if (event == null) {
			return false;
		}
		if (!isMoving) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug("moveBookAction null moveTargetView");
			}
			return false;
		}

		// ポジション補正
		mPositionTo = mUiListInterface.pointToPositionUi(0, (int)event.getY());
		// For the SCR UI type, a drop inside the vertical band of the popup counts as a tap on the
		// popup and cancels. Example: top 400, height 100 and a popup offset Y of -20 give a band
		// from 420 to 520.
		if (uiType == PullToRefreshExpandableListView.UiType.SCR) {
			// ポップアップ依存
			// ポップアップの範囲内アクション判定(ポップアップがクリックされた扱い)
			if ((mTargetViewTop-mMovingPopupManager.getOffsetY() < event.getY())
				&&
				(event.getY() < mTargetViewTop+mTargetViewHeight-mMovingPopupManager.getOffsetY())) {
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction pop touch moveTargetView cansel");
				}

				initMovingEffect();
				return true;
			}
		}
		if (mPositionFrom == mPositionTo) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug("moveBookAction own cansel mPositionTo:" + mPositionTo);
			}

			initMovingEffect();
			return true;
		}

		// 動くポジションイメージのView取得と補正
		View viewTo = mUiListInterface.getChildByIndexUi(mPositionTo);
		// When no row lies under the finger, the drop is cancelled only if isAreaOutFlg returns
		// true; otherwise it falls through to the clamping below.
		if (viewTo == null || mPositionTo < 0) {
			// 補正判断
			if (isAreaOutFlg(event.getY(), mPositionTo)) {
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction null == viewTo cansel mPositionTo:" + mPositionTo);
				}
				initMovingEffect();
				return true;
			}
		}

		// 補正により範囲内
		mPositionTo = correctOutOfBoundaryY(event.getY(), mPositionTo);
		viewTo = mUiListInterface.getChildByIndexUi(mPositionTo);
		TextView textViewBookId = mExternalInstanceInterface.getBookIdByItemView(viewTo);
		// A row with a book id makes that book the target; the else branch treats the position as
		// a group target.
		if (textViewBookId != null) {
			textViewBookId = mExternalInstanceInterface.getBookIdByItemView(viewTo);
			if (textViewBookId == null) {
				// 取得不可 処理不可判断
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction null == textViewBookId cansel");
				}
				return false;
			}

			// データ移動/移動セグメント
			mUuidTo = (String) textViewBookId.getText();
			int groupIndexFrom = mExternalInstanceInterface.getBookListActivity().getGroupIndexByUuid(mUuidFrom);
			int groupIndexTo = mExternalInstanceInterface.getBookListActivity().getGroupIndexByUuid(mUuidTo);
			if (groupIndexFrom < 0 || groupIndexTo < 0) {
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction groupIndexFrom < 0 || groupIndexTo < 0 cansel groupIndexFrom:" + groupIndexFrom + " mUuidTo:" + mUuidTo);
				}

				return false;
			}
			if (groupIndexFrom == groupIndexTo) {
				// Moving up within a shelf targets the row after the one dropped on, so the book
				// ends up below it. If that row is the origin, the move is a no-op and is
				// cancelled. Example: dragging from 6 and dropping on 3 targets 4.
				if (mPositionFrom > mPositionTo) {
					// 上移動の場合、着地したところの次のアイテムと入れ替える
					mPositionTo += 1;
					if (mPositionFrom == mPositionTo) {
						if (DebugLog.DEBUG) {
							DebugLog.logDebug("moveBookAction own cansel mPositionTo:" + mPositionTo);
						}

						initMovingEffect();
						return true;
					}

					viewTo = mUiListInterface.getChildByIndexUi(mPositionTo);
					if (viewTo == null) {
						if (DebugLog.DEBUG) {
							DebugLog.logDebug("moveBookAction null == viewToNext cansel mPositionTo:" + mPositionTo);
						}
						initMovingEffect();
						return true;
					}
					TextView textViewBookIdNext = mExternalInstanceInterface.getBookIdByItemView(viewTo);
					if (textViewBookIdNext == null) {
						if (DebugLog.DEBUG) {
							DebugLog.logDebug("moveBookAction null == textViewBookIdNext cansel");
						}

						return false;
					}

					mUuidTo = (String) textViewBookIdNext.getText();
				}
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction mUuidFrom:" + mUuidFrom + " mUuidTo:" + mUuidTo);
				}
				// Within-shelf reorder from the dragged UUID to the target UUID; a false result
				// returns without touching the drag state.
				if (!mExternalInstanceInterface.getBookDao().removal(mExternalInstanceInterface.getBookListActivity(), mUuidFrom, mUuidTo)) {
					// 対称がわからない場合処理不可
					if (DebugLog.DEBUG) {
						DebugLog.logDebug("moveBookAction !bookDaoInstance.removal(mUuidFrom, mUuidTo) cansel");
					}
					return false;
				}
			} else {
				// Target shelf ids below 1 are rejected, except the special shelf id.
				long bookshelfIdTo = mExternalInstanceInterface.getBookListActivity().getBookshelfId(groupIndexTo);
				if (bookshelfIdTo < 1 && bookshelfIdTo != DecodeException.SPECIAL_BOOKSHELF_ID) {
					// 前提でき不正処理ね、あってもいいが処理しない
					return false;
				}

				if (!chkBookshelfFull(bookshelfIdTo)) {
					// スキン数検査
					initMovingEffect();
					return true;
				}

				if (!mExternalInstanceInterface.getBookDao().removalToOtherBookshelf(mExternalInstanceInterface.getBookListActivity(), mUuidFrom, mUuidTo)) {
					return false;
				}
				// Moving to an earlier group shifts the target position by one, and the landing
				// animation looks at that row.
				if (groupIndexFrom > groupIndexTo) {
					mPositionTo += 1;
				}
			}
		} else {
			// データ移動
			int groupIndexFrom = mExternalInstanceInterface.getBookListActivity().getGroupIndexByUuid(mUuidFrom);
			// Here the target group comes from the row position rather than from a book UUID.
			int groupIndexTo = mExternalInstanceInterface.getBookListActivity().getGroupIndexByPosition(mPositionTo);
			if (groupIndexFrom < 0) {
				// 前提でき不正処理ね
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction groupIndexFrom < 0 cansel");
				}
				return false;
			}
			if (groupIndexTo < 0) {
				// 前提でき不正処理ね
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction groupIndexTo < 0 cansel");
				}
				return false;
			}
			long bookshelfIdTo = mExternalInstanceInterface.getBookListActivity().getBookshelfId(groupIndexTo);
			if (bookshelfIdTo < 1 && bookshelfIdTo != DecodeException.SPECIAL_BOOKSHELF_ID) {
				// 前提でき不正処理ね、あってもいいが処理しない
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("moveBookAction bookshelfIdTo < 1 cansel");
				}
				return false;
			}
			if (groupIndexFrom != groupIndexTo) {
				if (!chkBookshelfFull(bookshelfIdTo)) {
					// スキン数検査
					initMovingEffect();
					return true;
				}
			}
			mExternalInstanceInterface.getBookDao().updateBookshelfId(mExternalInstanceInterface.getBookListActivity(), mUuidFrom, bookshelfIdTo);
			// Unlike the book-row branch, this shift also applies when both groups are the same.
			if (groupIndexFrom >= groupIndexTo) {
				mPositionTo += 1;
			}
		}

		// The event is copied because the framework may recycle the original after dispatch; the
		// copy is replayed by the delayed vacant animation and by auto-scroll ticks.
		mMotionEventVacant = MotionEvent.obtain(event);
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				moveVacantAnimation(mMotionEventVacant);
			}
		}, EFFECT_VACANT_DELAY_TIME);

		// The refresh is animated; its finish listener restores expansion and scroll position,
		// then posts the landing animation.
		dataSetChangedRefreshView(true, mExternalInstanceInterface.getBookListAdapter());
		return true;
	}

	public void moveBookEnd() {
		moveBookEnd(null, true);
	}

	/**
	 * Returns false if no drag is active; otherwise it resets the drag through initAllMovingFlags
	 * and returns true. The no-argument form also tears down the popup and effects.
	 */
	public boolean moveBookEnd(MotionEvent event, boolean isMovingEffect) {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveBookEnd event:" + event);
		}

		if (!isMoving) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug("moveBookEnd !isMoving");
			}
			return false;
		}

		initAllMovingFlags(isMovingEffect);
		return true;
	}

	/**
	 * Starts a drag on the book row under the event, or ends the drag when the origin row is
	 * touched again during one. It returns true only when a new drag was set up; a leftover popup
	 * from an earlier drag blocks a new start.
	 */
	public boolean moveBookStart(MotionEvent event) {
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveBookStart event:" + event);
		}

		if (event == null) {
			return false;
		}
		View view = mUiListInterface.getChildByIndexUi(mUiListInterface.eventToPositionUi(event));
		if (DebugLog.DEBUG) {
			DebugLog.logDebug("moveBookStart getChildByIndex view :" + view);
		}
		if (view == null) {
			return false;
		}
		TextView textViewBookId = mExternalInstanceInterface.getBookIdByItemView(view);
		if (textViewBookId == null) {
			return false;
		}
		if (!isMoving) {
			if (mMovingPopupManager != null) {
				return false;
			}
			// タッチポイントのview取得とアクティブ化
			isMoving = true;
			mTargetViewTop = view.getTop();
			mTargetViewHeight = view.getHeight();
			// The origin position is taken from the row's top edge, not from the touch point.
			mPositionFrom = mUiListInterface.pointToPositionUi(0, view.getTop());
			mTargetViewCheckBox = view.findViewById(R.id.checkBox1);
			mTargetViewChecked = mTargetViewCheckBox.isChecked();

			textViewBookId = mExternalInstanceInterface.getBookIdByItemView(view);
			if (textViewBookId != null) {
				mUuidFrom = (String) textViewBookId.getText();

				// 移動元アイテムの選択状態を設定
				int groupIndex = mExternalInstanceInterface.getBookListActivity().getGroupIndexByUuid(mUuidFrom);
				int childIndex = mExternalInstanceInterface.getBookListActivity().getChildIndexByUuid(mUuidFrom);
                mExternalInstanceInterface.getBookListAdapter().movingItemSelection.select(groupIndex, childIndex);

                // The popup offset is the touch's distance from the row's vertical centre.
                // Example: a touch at 430 on a row with top 400 and height 100 gives -20.
                mMovingPopupManager = new MovingPopupManager(view, mUiFundamentalInterface, (int)event.getY() - mTargetViewTop - mTargetViewHeight/2);
				mMovingEffectManager = new MovingEffectManager((UiListInterface) mUiFundamentalInterface);

				return true;
			}

			// If the second id lookup finds nothing, the state just set is reset.
			moveBookEnd();
			return false;
		}
		// Touching the origin row again while dragging ends the drag.
		if (mPositionFrom == mUiListInterface.pointToPositionUi(0, view.getTop())) {
			// 移動中に移動元が再度タッチされた場合は終了
			moveBookEnd();
		}
		return false;
	}

	/**
	 * Follows a drag move. It cancels any running auto-scroll and returns false when there is no
	 * drag or when the popup declines the position update. Near the top reference row, a timer
	 * scrolls up one row per tick while the list is scrolled. At or below the top of the last
	 * visible row, it scrolls down while more data rows follow. Elsewhere it only plays the vacant
	 * animation. Finally it points the effect manager at the clamped row under the finger.
	 */
	public boolean moveDrawAction(MotionEvent event) {
		if (mTimerAutoScrollingJudg != null) {
			mTimerAutoScrollingJudg.cancel();
			mTimerAutoScrollingJudg = null;
		}

		if (event == null) {
			return false;
		}
		if (!isMoving) {
			return false;
		}
		if (mMovingPopupManager == null) {
			return false;
		}

		// The top reference row is the first visible position when that is above 1, otherwise
		// position 2.
		final View childa = mUiListInterface.getChildByIndexUi((mUiListInterface.getFirstVisiblePositionUi() > VISIBLE_POSITION_FARST) ? mUiListInterface.getFirstVisiblePositionUi() : VISIBLE_BOOK_FARST);
		final View childb = mUiListInterface.getChildByIndexUi(mUiListInterface.getLastVisiblePositionUi());
		if (mMovingPopupManager.updatePosition(event, mTargetViewHeight)) {
			if (event.getY() <= (childa.getTop() + (mTargetViewHeight / 2))) {
				if (mUiListInterface.getFirstVisiblePositionUi() > 0) {
					// Ticks start at once and repeat every AUTO_SCROLLING_JUDG_TIME ms. The Timer
					// thread hands each tick to the UI thread, because the list views may only be
					// touched there, and each tick replays the stored drop event.
					mTimerAutoScrollingJudg = new Timer();
					mTimerAutoScrollingJudg.schedule(new TimerTask() {
						@Override public void run() {
							mExternalInstanceInterface.getBookListActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									mUiListInterface.setSelectionFromTopUi((mUiListInterface.getFirstVisiblePositionUi() - 1), 0);
									moveVacantAnimation(mMotionEventVacant);
								}
							});
						}
					}, 0, AUTO_SCROLLING_JUDG_TIME);
				} else {
					moveVacantAnimation(event);
				}
			} else if (event.getY() >= childb.getTop() && !isLastItemData(mUiListInterface.getLastVisiblePositionUi())) {
				mTimerAutoScrollingJudg = new Timer();
				mTimerAutoScrollingJudg.schedule(new TimerTask() {
					@Override public void run() {
						mExternalInstanceInterface.getBookListActivity().runOnUiThread(new Runnable() {
							@Override public void run() {
								// Rechecked on each tick so scrolling stops once the last data row
								// is visible; the timer itself runs until the next move or drop
								// cancels it.
								if (!isLastItemData(mUiListInterface.getLastVisiblePositionUi())) {
									mUiListInterface.setSelectionFromTopUi((mUiListInterface.getFirstVisiblePositionUi() + 1), 0);
									moveVacantAnimation(mMotionEventVacant);
								}
							}
						});
					}
				}, 0, AUTO_SCROLLING_JUDG_TIME);
			} else {
				moveVacantAnimation(event);
			}
			int positionTo = mUiListInterface.pointToPositionUi(0, (int) event.getY());
			int postionToCorrectPoint = correctOutOfBoundaryY(event.getY(), positionTo);
			View viewTo = mUiListInterface.getChildByIndexUi(postionToCorrectPoint);
			mMovingEffectManager.setTargetView(viewTo);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Ends the drag, popup and effects included, but only while the popup is showing.
	 */
	public void resizeMovingView() {
		if (mMovingPopupManager != null) {
			if (mMovingPopupManager.isShowing()) {
				moveBookEnd();
			}
		}
	}

	public void setTargetViewCheckBox(CheckBox targetViewCheckBox) {
		mTargetViewCheckBox = targetViewCheckBox;
	}
}
