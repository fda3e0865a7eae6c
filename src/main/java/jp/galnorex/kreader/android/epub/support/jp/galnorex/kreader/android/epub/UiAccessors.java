/*
 * Interfaces that give UI code access to a host's list geometry and hit-testing, its window and
 * resources, its UI-thread check and handler, and its database objects and book screens. The last
 * three build on the first ones: UiFundamentalInterface adds nothing to WindowHost,
 * ExternalInstanceInterface adds nothing to DaoProvider, and UiListInterface adds group expansion
 * and scrolling by position to ListViewHost.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfListActivity;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;

public class UiAccessors {

	public interface ListViewHost {

		int getLastVisiblePositionUi();
		
		int getFirstVisiblePositionUi();
		
		void myInvalidateUi();
		
		int getListViewHeight();
		
		int getListViewTop();
		
		void setPointSelectionUi(int l);
		
		View getChildByIndexUi(int index);
		
		int pointToPositionUi(int x, int y);
		
		int eventToPositionUi(MotionEvent ev);
		
		boolean isGroupExpandedUi(int groupPosition);
	}

	public interface WindowHost {

		
		int getHeaderTabsHeightUi();
		
		int getStatusBarHeightUi();
		
		Resources getResourcesUi();
		
		Context getContextUi();
		
		WindowManager getWindowManagerUi();
		
	}

	public interface UiThreadHost {

		/**
		 * Lets callers choose between running directly and posting to the handler from
		 * getUiHandleUi.
		 */
		boolean isThisUiThreadUi();
	
		/**
		 * UIスレッドのHandlerを返す
		 */
		Handler getUiHandleUi();
	}
	
	public interface DaoProvider{
		
		/**
		 * The return types, not the method names, say what each getter gives: EpubDatabase here,
		 * then EpubStore and BookRepository.
		 */
		EpubDatabase getSkinDao();
		
		EpubStore getBookshelfDao();
		
		BookRepository getBookDao();
		
		BookListActivity getBookListActivity();
		
		BookshelfListActivity getBookshelfListActivity();
	
		BookListAdapter2 getBookListAdapter();
		
		/**
		 * Returns a TextView taken from the given view, not an id value itself.
		 */
		TextView getBookIdByItemView(View view);

	}

	/** The window side of an expandable book list (the drag popup draws over it). */
	public interface UiFundamentalInterface extends WindowHost {
	}

	/** An expandable book list, as the drag-and-drop of rows sees it. */
	public interface UiListInterface extends ListViewHost {

		void expandGroupUi(int groupPosition);

		void setSelectionFromTopUi(int position, int y);
	}

	/** The screen's data and list objects, as the drag-and-drop of rows uses them. */
	public interface ExternalInstanceInterface extends DaoProvider {
	}
}
