/*
 * Declares the storage contract for reading-progress records as methods only, with no state or
 * implementation. Most calls are keyed by a user id, often paired with a book or delivery id, and
 * several return or accept ReadingProgress lists. The boolean results let callers branch on
 * success or presence without handling exceptions.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Date;
import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;

public interface BookmarkRepository {
    
    /**
     * Interface fields are implicitly public static final, so this value of 100 is one
     * compile-time constant shared by every implementation and caller.
     */
    int MAX_ITEMS = 100;
    
    void saveProgress(String userId, String bookId, double volumeIndex);
    
    void saveItems(String userId, List<ReadingProgress> items);
    
    void saveText(String userId, String bookId, String progression);
    
    /**
     * The caller supplies both the retry limit and the Android Context, so an implementation holds
     * neither as state.
     */
    boolean exportImage(String userId, String bookId, int page, int maxRetries, Context context);
    
    boolean updateDate(String userId, String bookId, Date date);
    
    boolean isFlagged(String prefUserId);
    
    boolean hasEntry(String userId);
    
    ReadingProgress getItem(Integer position);
    
    List<ReadingProgress> listItems(String orderBy);
    
    boolean hasPair(String userId, String bookId);
    
    List<ReadingProgress> listByKey(String deliveryId);
    
    /**
     * Unlike saveItems, its name implies any existing items are replaced rather than added to.
     */
    void replaceItems(String userId, List<ReadingProgress> items);
    
    List<ReadingProgress> listPairs(String userId, String deliveryId);
    
    int countItems(String deliveryId);
    
    boolean matches(String deliveryId, String bookId);
    
    void removeEntry(String userId);
    
    void removeAll(String[] whereArgs);
    
    void removeIds(List<Integer> ids);
    
}
