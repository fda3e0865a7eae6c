package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UiAccessors;

/**
 * A list screen of bookshelves. It cannot extend KreaderActivity, so the *Base methods
 * give its subclasses the plain Activity life cycle.
 */
public abstract class BookshelfListActivity extends ListActivity implements UiAccessors.WindowHost,
        UiAccessors.ListViewHost, UiAccessors.UiThreadHost, UiAccessors.DaoProvider {

    public enum Mode {
        NORMAL, EDIT
    }

    public enum ViewMode {
        LIST, SHELF
    }

    /** The row being dragged; it stays hidden until the drag ends. */
    public static class DragSource {
        /**
         * There is a single instance, so at most one row in the whole app is hidden for a drag at
         * a time.
         */
        public static final DragSource instance = new DragSource();
        private View view;

        public void attach(View view) {
            // A row held from an earlier drag is shown again first, so only one row is ever
            // hidden.
            clear();
            this.view = view;
            view.setVisibility(View.INVISIBLE);
        }

        public boolean holds(View view) {
            // Null never matches, even when no row is held.
            return view != null && view == this.view;
        }

        public void clear() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view = null;
            }
        }
    }

    public void onCreateBase(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * On top of the plain resume, every resume refreshes the message count.
     */
    public void onResumeBase() {
        super.onResume();
        updateMessageCount();
    }

    public void onPauseBase() {
        super.onPause();
    }

    public void onDestroyBase() {
        super.onDestroy();
    }

    public void onRestartBase() {
        super.onRestart();
    }

    public boolean dispatchKeyEventBase(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    /** Leaves edit mode: the drag ends and the new order is saved. */
    public void onEditFinishButtonClicked(View view) {
        // The order of these steps matters. The drag ends first, then the order is saved, then the
        // list is redrawn from it.
        stopDrag();
        saveBookshelfOrder();
        refreshList();
    }

    public abstract void saveBookshelfOrder();

    public abstract void closeMenu();

    public abstract void stopDrag();

    public abstract void onEditBookshelfClicked(View view);

    public abstract void moveItem(int from, int to);

    public abstract void updateMessageCount();

    public abstract void refreshList();

    public abstract void onThumbnailOffButtonClicked(View view);

    public abstract void onThumbnailOnButtonClicked(View view);

    public abstract void onDownloadStarted(String bookId);

    public abstract void onDownloadQueued(String bookId);

    public abstract void onDownloadCompleted(String bookId, DownloadItem item);

    public abstract void onDownloadProgress(String bookId, DownloadItem item);

    public abstract void onDownloadCanceled(String bookId);

    public abstract void onDownloadFailed(String bookId, DownloadItem item);

    public abstract void openBook(BookFileInfo book);

    public abstract boolean isEditMode();

    public abstract boolean isThumbnailEnabled();
}
