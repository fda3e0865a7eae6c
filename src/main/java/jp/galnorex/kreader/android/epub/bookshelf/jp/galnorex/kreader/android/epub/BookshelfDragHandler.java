/*
 * Runs a drag-to-reorder gesture on a bookshelf list. startDrag records the touched row's top,
 * height and list position, attaches it to the activity's shared DragSource, and creates a
 * floating DragItem and a DragIndicator. onTouchEvent moves the floating item, runs a repeating
 * timer that scrolls the list while the touch is at the top or bottom edge, and points the
 * indicator at the row chosen by findDropPosition. handleRelease decides whether the drop changes
 * the order, calls moveItem on the activity, and then restores the scroll position and redraws the
 * indicator after short delays. startDrag refuses to begin while dragger is still set, so
 * resetDrag must clear it first.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.util.Timer;
import java.util.TimerTask;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfListActivity;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DragIndicator;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DragItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UiAccessors;

public class BookshelfDragHandler {
	/**
	 * The constructor stores the same activity under three interfaces: data access, window host
	 * and list view.
	 */
	private UiAccessors.DaoProvider activity = null;
	private UiAccessors.WindowHost listHost = null;
	private UiAccessors.ListViewHost listView = null;

	private MotionEvent lastEvent = null;

	private DragItem dragger = null;

	private DragIndicator highlighter = null;

	private Timer scrollTimer = null;

	/**
	 * Set by startDrag and cleared only by reset; onTouchEvent, stopDrag and handleRelease do
	 * nothing while it is false.
	 */
	public boolean dragActive = false;

	/**
	 * itemTop and itemHeight hold the touched row's top and height in list coordinates, and are -1
	 * while no drag is running.
	 */
	private int itemTop = -1;
	private int itemHeight = -1;
	private int startPosition = -1;
	private int currentPosition = -1;
	/**
	 * The first visible position, taken just before moveItem so that finishDrag can scroll back to
	 * it; -1 otherwise.
	 */
	private int savedFirstPosition = -1;
	/**
	 * The distance from the touch to the dragged row's vertical centre: a touch at y=130 on a row
	 * with top 100 and height 60 gives 130-100-30=0.
	 */
	public int dragOffset = 0;

	private CheckBox checkBox = null;

	private boolean disabled = false;

	public BookshelfDragHandler(BookshelfListActivity activity) {
		this.activity = activity;
		this.listHost = activity;
		this.listView = activity;
	}

	public static void refreshHighlight(BookshelfDragHandler handler) {
		handler.highlightDragTarget();
	}

	/**
	 * Clears the drop state, the shared DragSource, the floating item and the indicator's target.
	 * It leaves dragActive and the scroll timer alone; reset handles those.
	 */
	private final void resetDrag() {
		currentPosition = -1;
		savedFirstPosition = -1;

		BookshelfListActivity.DragSource.instance.clear();

		if (dragger != null) {
			dragger.release();
			dragger = null;
		}

		DragIndicator indicator = highlighter;
		if (indicator != null) {
			indicator.setTarget(null);
			highlighter = null;
		}
	}

	public static MotionEvent getPendingEvent(BookshelfDragHandler handler) {
		return handler.lastEvent;
	}

	public static DragItem getDragger(BookshelfDragHandler handler) {
		return handler.dragger;
	}

	public static UiAccessors.DaoProvider getActivity(BookshelfDragHandler handler) {
		return handler.activity;
	}

	/**
	 * Turns a y value and the row under it into a drop row. It returns the last visible position
	 * when y is below the top of the last visible child or position is not before it. Otherwise it
	 * returns the first visible position if y is above the list and the list is scrolled, 0 if no
	 * row was hit (position -1), and else position. With last visible 7, position 3 and y above
	 * the last child's top, it returns 3.
	 */
	private final int findDropPosition(float rawY, int position) {
		View lastVisibleView = listView.getChildByIndexUi(listView.getLastVisiblePositionUi());
		boolean belowLastView = false;
		if (lastVisibleView != null) {
			float lastViewTop = listView.getChildByIndexUi(listView.getLastVisiblePositionUi()).getTop();
			belowLastView = rawY > lastViewTop;
		}

		if (!belowLastView) {
			int lastVisiblePosition = listView.getLastVisiblePositionUi();
			if (position < lastVisiblePosition) {
				if (rawY < 0.0F) {
					int firstVisible = listView.getFirstVisiblePositionUi();
					if (firstVisible > 0) {
						if (AppLog.DEBUG) {
							AppLog.logDebug(StringDecryptor.regionMatches("", 13) + listView.getFirstVisiblePositionUi());
						}

						return listView.getFirstVisiblePositionUi();
					}
				}

				if (position < 0) {
					if (AppLog.DEBUG) {
						AppLog.logDebug(StringDecryptor.regionMatches("", -2) + listView.getFirstVisiblePositionUi());
					}

					return 0;
				}

				return position;
			}
		}

		// below the last visible row or past it: drop onto the last visible position
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 6) + listView.getLastVisiblePositionUi());
		}
		return listView.getLastVisiblePositionUi();
	}

	/**
	 * Runs through refreshHighlight once finishDrag's delayed task fires, and uses the
	 * currentPosition that handleRelease left. It draws nothing when no drop row was recorded or
	 * its view is not present.
	 */
	private final void highlightDragTarget() {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 40));
		}

		if (currentPosition < 0) {
			return;
		}

		View target = listView.getChildByIndexUi(currentPosition);
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(5, "") + target + StringDecryptor.regionMatches("", 4) + currentPosition);
		}

		if (target == null) {
			return;
		}

		highlighter.showAt(target);
	}

	/**
	 * Always ends the gesture and cancels the timer so no more scroll ticks run. withListRefresh
	 * decides whether resetDrag also frees the floating item, the indicator and the DragSource.
	 */
	private final void reset(boolean withListRefresh) {
		if (withListRefresh) {
			resetDrag();
		}

		dragActive = false;
		itemTop = -1;
		itemHeight = -1;
		startPosition = -1;
		checkBox = null;
		disabled = false;
		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		scrollTimer = null;
		dragOffset = 0;
	}

	public static DragItem setDragger(BookshelfDragHandler handler, DragItem dragItem) {
		try {
			handler.dragger = dragItem;
			return dragItem;
		} catch (GuardException e) {
			return null;
		}
	}

	private final boolean canDragAt(int position) {
		return false;
	}

	public static void dispatchTouch(BookshelfDragHandler handler, MotionEvent event) {
		try {
			handler.handleMove(event);
		} catch (GuardException e) {
		}
	}

	/**
	 * Draws the indicator between the drop row and its neighbours. It returns early when no row is
	 * under the pointer, when the pointer is over the start row or row 0, or when the drop row has
	 * no view. nextView is null when the row after the drop row is the start row.
	 */
	private final void handleMove(MotionEvent event) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 95));
		}

		if (event == null) {
			return;
		}

		int eventPosition = listView.pointToPositionUi(0, (int) event.getY());
		int dropPosition = findDropPosition(event.getY(), eventPosition);

		if (eventPosition < 0) {
			return;
		}

		if (eventPosition == startPosition) {
			return;
		}

		View previousView = listView.getChildByIndexUi(dropPosition - 1);
		View nextView = startPosition == dropPosition + 1 ? null : listView.getChildByIndexUi(dropPosition + 1);

		if (eventPosition == 0) {
			return;
		}

		View targetView = listView.getChildByIndexUi(dropPosition);

		if (targetView == null) {
			return;
		}

		highlighter.showBetween(targetView, previousView, nextView);
	}

	public static UiAccessors.ListViewHost getListView(BookshelfDragHandler handler) {
		return handler.listView;
	}

	/**
	 * Scrolls back to the position saved before the move, then posts a redraw of the indicator 20
	 * ms later on the current thread's looper.
	 */
	private final void finishDrag(boolean saveSelection) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 221));
		}

		listView.setPointSelectionUi(savedFirstPosition);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				BookshelfDragHandler.refreshHighlight(BookshelfDragHandler.this);
			}
		}, 20L);
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * Every event first cancels any running scroll timer. So at most one timer runs, and scrolling
	 * stops once a later event lands outside the edge zones.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(-75, "") + event);
			}

			if (scrollTimer != null) {
				scrollTimer.cancel();
				scrollTimer = null;
			}

			if (event == null) {
				return false;
			}

			if (!dragActive) {
				return false;
			}

			if (dragger == null) {
				return false;
			}

			UiAccessors.ListViewHost listView = this.listView;
			int firstVisiblePosition = listView.getFirstVisiblePositionUi();
			// Uses position 0 when the list is not scrolled.
			View firstView = listView.getChildByIndexUi(firstVisiblePosition > 0 ? this.listView.getFirstVisiblePositionUi() : 0);
			View lastView = this.listView.getChildByIndexUi(this.listView.getLastVisiblePositionUi());

			// When moveTo reports false, the event is not consumed and the indicator is left as it
			// was.
			if (!dragger.moveTo(event, itemHeight)) {
				return false;
			}

			float touchY = event.getY();
			// The top zone is the area above the middle of the first visible row. With that row's
			// top at 0 and itemHeight 80 (integer halved to 40), touches at y 40 or less fall in
			// it.
			float listTop = firstView.getTop() + itemHeight / 2;
			if (touchY <= listTop) {
				if (this.listView.getFirstVisiblePositionUi() > 0) {
					// keep scrolling up while the item is held at the top edge
					scrollTimer = new Timer();
					scrollTimer.schedule(new TimerTask() {
						public void run() {
							UiAccessors.ListViewHost list = BookshelfDragHandler.getListView(BookshelfDragHandler.this);
							list.setPointSelectionUi(Math.max(0, list.getFirstVisiblePositionUi() - 1));
						}
					}, 0L, 250L);
				} else {
					handleMove(event);
				}
			} else {
				touchY = event.getY();
				// The bottom zone starts at the top of the last visible child.
				float listBottom = lastView.getTop();
				if (touchY >= listBottom) {
					boolean canDrag = canDragAt(this.listView.getLastVisiblePositionUi());
					if (!canDrag) {
						// keep scrolling down while the item is held at the bottom edge
						scrollTimer = new Timer();
						// Each tick selects one row past the current first visible position, which
						// scrolls the list down.
						scrollTimer.schedule(new TimerTask() {
							public void run() {
								UiAccessors.ListViewHost list = BookshelfDragHandler.getListView(BookshelfDragHandler.this);
								list.setPointSelectionUi(list.getFirstVisiblePositionUi() + 1);
							}
						}, 0L, 250L);
					} else {
						handleMove(event);
					}
				} else {
					handleMove(event);
				}
			}

			// After any scroll or move handling, the indicator's target is set to the row
			// findDropPosition picks for the current y.
			int pointPosition = listView.pointToPositionUi(0, (int) event.getY());
			int dropPosition = findDropPosition(event.getY(), pointPosition);

			View targetView = this.listView.getChildByIndexUi(dropPosition);
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(175, "") + targetView + StringDecryptor.regionMatches("", -51) + dropPosition);
			}

			highlighter.setTarget(targetView);
			return true;
		} catch (GuardException e) {
			return false;
		}
	}

	/**
	 * Ends the drag only while the floating item is present and visible.
	 */
	public void settle() {
		try {
			if (dragger == null) {
				return;
			}

			if (!dragger.isVisible()) {
				return;
			}

			endDrag();
		} catch (GuardException e) {
		}
	}

	/**
	 * The event is only logged; forceReset decides whether reset also runs resetDrag.
	 */
	public boolean stopDrag(MotionEvent event, boolean forceReset) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(-1, "") + event);
		}

		if (!dragActive) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(1239, ""));
			}

			return false;
		}

		reset(forceReset);
		return true;
	}

	public boolean isDragging() {
		if (dragger == null) {
			return false;
		}

		if (dragger.isVisible()) {
			return true;
		}

		return false;
	}

	public void endDrag() {
		try {
			stopDrag(null, true);
		} catch (GuardException e) {
		}
	}

	public void setCheckBox(CheckBox checkBox) {
		try {
			this.checkBox = checkBox;
		} catch (GuardException e) {
		}
	}

	/**
	 * Returns true without change if a drag is already active, and false if an earlier floating
	 * item was never released.
	 */
	public boolean startDrag(MotionEvent event) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", -28) + event);
		}

		if (event == null) {
			return false;
		}

		View touchedView = ((BookshelfListActivity) listHost).getChildByIndexUi(listView.eventToPositionUi(event));
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(47, "") + touchedView);
		}

		if (touchedView == null) {
			return false;
		}

		if (dragActive) {
			return true;
		}

		if (dragger != null) {
			return false;
		}

		dragActive = true;
		itemTop = touchedView.getTop();
		itemHeight = touchedView.getHeight();

		// Stores the list position found at the row's top edge; handleRelease compares the drop
		// row against it.
		startPosition = listView.pointToPositionUi(0, touchedView.getTop());

		BookshelfListActivity.DragSource.instance.attach(touchedView);

		dragOffset = (int) event.getY() - itemTop - itemHeight / 2;
		dragger = new DragItem(touchedView, listHost, dragOffset);

		highlighter = new DragIndicator((UiAccessors.ListViewHost) listHost);

		return true;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Releasing ends the edge scrolling. It then tests, in this order, a drop inside the original
	 * row, a drop on the same row, and an upward move adjusted by one. Only a real move reaches
	 * moveItem and the delayed redraws.
	 */
	public boolean handleRelease(MotionEvent event, BookshelfListActivity.ViewMode mode) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(-99, "") + event);
		}

		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}

		if (!dragActive) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(2499, ""));
			}

			return false;
		}

		currentPosition = this.listView.pointToPositionUi(0, (int) event.getY());

		// released inside the original item's bounds: nothing moves
		float releaseY = event.getY();
		// In LIST mode, a release strictly inside the original row, shifted up by the floating
		// item's offset, moves nothing. With itemTop 100, height 60 and offset 10, that is 90 < y
		// < 150.
		if (mode == BookshelfListActivity.ViewMode.LIST && itemTop - dragger.getOffset() < releaseY && event.getY() < itemTop + itemHeight - dragger.getOffset()) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(StringDecryptor.regionMatches("", 6));
			}

			resetDrag();
			return true;
		}

		if (startPosition == currentPosition) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(825, "") + currentPosition);
			}

			resetDrag();
			return true;
		}

		// When the row moves up, the drop row is raised by one in LIST mode, or when the release
		// is below the computed point, so the item lands after the row it was dropped on. With
		// start 5 and pointer on row 2 in LIST mode, currentPosition becomes 3. If that equals the
		// start row, nothing moves.
		currentPosition = findDropPosition(event.getY(), currentPosition);
		if (startPosition > currentPosition) {
			if (mode == BookshelfListActivity.ViewMode.LIST || (int) event.getY() - dragOffset - itemHeight / 2 - dragger.getOffset() > 0) {
				currentPosition++;
			}

			if (startPosition == currentPosition) {
				if (AppLog.DEBUG) {
					AppLog.logDebug(StringDecryptor.regionMatches("", -63) + currentPosition);
				}

				resetDrag();
				return true;
			}
		}

		// Saved before moveItem, because the move rebuilds the list and finishDrag scrolls back to
		// this position.
		savedFirstPosition = listView.getFirstVisiblePositionUi();

		BookshelfListActivity.DragSource.instance.clear();

		activity.getBookshelfListActivity().moveItem(startPosition, currentPosition);

		// MotionEvent.obtain keeps a copy of the release, because it is replayed through
		// dispatchTouch and handleMove 20 ms later, only in LIST mode.
		lastEvent = MotionEvent.obtain(event);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mode != BookshelfListActivity.ViewMode.LIST) {
					return;
				}

				BookshelfDragHandler.dispatchTouch(BookshelfDragHandler.this, BookshelfDragHandler.getPendingEvent(BookshelfDragHandler.this));
			}
		}, 20L);

		finishDrag(true);
		return true;
	}
}
