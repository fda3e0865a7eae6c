package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;

// The bookmark (sticky) store under the names the bookmark screen and the sync use.
public interface PortalStore extends BookmarkRepository {

    /**
     * Each default only forwards to a BookmarkRepository method under another name. Behaviour
     * changes belong in that method, not here.
     */
    default List<ReadingProgress> loadBookmarks(String bookId, String emptyTitle) {
        return listPairs(bookId, emptyTitle);
    }

    default List<ReadingProgress> loadConflictBookmarks(String bookId) {
        return listByKey(bookId);
    }

    default void deleteAllBookmarks(String bookId) {
        removeEntry(bookId);
    }

    default void deleteBookmarks(List<Integer> ids) {
        removeIds(ids);
    }

    default boolean hasSyncConflict(String bookId) {
        return hasEntry(bookId);
    }

    /**
     * The sticky limit check is the isFlagged result for the book.
     */
    default boolean isStickyLimitReached(String bookId) {
        return isFlagged(bookId);
    }

    default boolean isStickyAdded(String bookId, String location) {
        return matches(bookId, location);
    }

    /**
     * Adding a sticky is the exportImage call, and its result is returned unchanged.
     */
    default boolean addSticky(String bookId, String location, int pageIndex, int pageCount, Context context) {
        return exportImage(bookId, location, pageIndex, pageCount, context);
    }

    default void updateStickyName(String bookId, String location, String name) {
        saveText(bookId, location, name);
    }
}
