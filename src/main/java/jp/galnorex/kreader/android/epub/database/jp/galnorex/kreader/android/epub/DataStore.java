/*
 * Declares a storage contract with no state or code of its own. Most of its methods take a string
 * name and read, count, replace or remove Highlight lists or single string values under it, while
 * saveEntries takes a BookEntry array. Implementing classes decide what happens on unknown names
 * or repeated calls.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import java.util.Date;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;

public interface DataStore {
    void appendEntries(String name, List<Highlight> entries);
    void clearEntry(String name);
    int countEntries(String name);
    boolean deleteItem(String name);
    void deleteAll(String[] names);
    void deleteKeys(List<String> names);
    Highlight getEntry(String name);
    String getValue(String name);
    boolean hasEntry(String name, String contentId);
    boolean isPresent(String name);
    List<Highlight> findEntries(String name);
    List<Highlight> findEntriesBy(String name, String condition);
    List<Highlight> listEntries(String name);
    boolean matchesEntry(String name, String contentId);
    void putValue(String name, String value);
    void removeEntry(String name);
    void replaceEntries(String name, List<Highlight> entries);
    void setProgress(String name, double progress);
    void saveEntries(BookEntry[] bookEntry);
    boolean updateDate(String name, String date, Date date2);
    /**
     * startIndex and endIndex are plain ints, and the interface sets no order or range between
     * them.
     */
    boolean updateRange(String name, String range, int startIndex, int endIndex);

    /**
     * A shared constant of 50 that nothing declared here enforces.
     */
    public static final int MAX_ITEMS = 50;
}
