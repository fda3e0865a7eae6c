package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.StringTable;

/**
 * A store of books (purchased: SqliteBookRepository, rental: BookDatabase, non-DRM: EpubBookDatabase).
 * The stores and their callers name the same operation differently: each line of names below is one
 * operation, every name passing on to the next, so a call under any name reaches the one the store
 * implements. A line starting with a throw is an operation some stores lack.
 */
public interface BookRepository extends DataSource {

    // The unassigned bookshelf, which holds the books that are on no bookshelf.
    Long NO_ID = Long.valueOf(0L);
    /**
     * These names are all the same Long object as NO_ID, value 0. Changing NO_ID changes every one
     * of them, the unassigned bookshelf included.
     */
    Long DEFAULT_CATEGORY_ID = NO_ID;
    Long DEFAULT_STATE = NO_ID;
    Long DEFAULT_TIME = NO_ID;
    Long DEFAULT_VALUE = NO_ID;
    Long PURGE_THRESHOLD = NO_ID;
    Long DEFAULT_BOOKSHELF_ID = NO_ID;
    Long UNASSIGNED_BOOKSHELF_ID = NO_ID;
    /**
     * These are primitive forms of the same 0. Comparing one with a Long id unboxes the id, and a
     * null id then throws NullPointerException.
     */
    long SPECIAL_BOOKSHELF_ID = 0L;
    long NO_TIMESTAMP = 0L;
    // The category of removed books.
    Long REMOVED_CATEGORY_ID = Long.valueOf(-1L);
    /**
     * This is the same Long object as REMOVED_CATEGORY_ID, value -1, so a change to either changes
     * both.
     */
    Long DEFAULT_KEY = REMOVED_CATEGORY_ID;
    // The first bookshelf made at setup, which gets the tutorial books.
    long tutorialBookId = 1L;

    SQLiteDatabase getDatabase();

    void deleteAll();

    /**
     * begin wipes every row through deleteAll, so calling it on a store that holds data leaves the
     * store empty.
     */
    default void begin() { deleteAll(); }

    /**
     * markInProgress writes false and markFinished writes true through the updateFlag line, so a
     * store must implement that line for either to work.
     */
    default void markInProgress(String key) { updateFlag(key, false); }

    default void markFinished(String key) { updateFlag(key, true); }

    /**
     * Each line below is a cycle. A store overrides at least one name of every line it is called
     * through; otherwise the calls go round until StackOverflowError.
     */
    default Cursor queryRowsById(Long id) { return queryById(id); }
    default Cursor queryById(Long id) { return queryCategory(id); }
    default Cursor queryCategory(Long id) { return queryRowsById(id); }

    default Cursor loadRecentRows(Long id) { return queryByBookId(id); }
    default Cursor queryByBookId(Long id) { return queryPositions(id); }
    default Cursor queryPositions(Long id) { return loadRecentRows(id); }

    default Cursor queryAll() { return queryHistory(); }
    default Cursor queryHistory() { return queryAll(); }

    default Cursor queryAll2() { return queryBooks(); }
    default Cursor queryBooks() { return queryAll2(); }

    default BookEntry getBook(String key) { return findBookByKey(key); }
    default BookEntry findBookByKey(String key) { return getBook(key); }

    default BookEntry findRecordByKey(String key) { return findBook(key); }
    default BookEntry findBook(String key) { return find(key); }
    default BookEntry find(String key) { return findEntry(key); }
    default BookEntry findEntry(String key) { return findBookOrNull(key); }
    default BookEntry findBookOrNull(String key) { return findSubscriptionBook(key); }
    /**
     * These casts only check the type. A non-null result that is not also the target type throws
     * ClassCastException, while null passes through.
     */
    default BookEntry findSubscriptionBook(String key) { return (BookEntry) findBookFile(key); }
    default BookFileInfo findBookFile(String key) { return (BookFileInfo) findRecordByKey(key); }

    default BookEntry[] queryBooks(Long id) { return getBooksByIds(id); }
    default BookEntry[] getBooksByIds(Long id) { return getBooksInCategory(id); }
    default BookEntry[] getBooksInCategory(Long id) { return getBooksByBookshelfId(id); }
    default BookEntry[] getBooksByBookshelfId(Long id) { return queryBooks(id); }

    default BookEntry[] getAllBooks() { return getBooks(); }
    default BookEntry[] getBooks() { return loadAllBooks(); }
    default BookEntry[] loadAllBooks() { return getAllBooks(); }

    default BookEntry[] getAllBooks2() { return getOwnedBooks(); }
    /**
     * getAllBooks2 and getOwnedBooks are one line, so getAllBooks2 also throws
     * UnsupportedOperationException unless the store overrides one of them.
     */
    default BookEntry[] getOwnedBooks() { throw new UnsupportedOperationException(); }

    /**
     * The casts let the line switch between BookFileInfo and BookEntry. A book that is only one of
     * the two throws ClassCastException at the first cast it reaches.
     */
    default HashMap<String, File> getFilePaths(BookFileInfo book, Context context) { return getBookFiles((BookEntry) book, context); }
    default HashMap<String, File> getBookFiles(BookEntry book, Context context) { return getFilePaths((BookFileInfo) book, context); }

    default HashMap<String, String> getBookValues(BookFileInfo book, Context context) { return getBookMetadata((BookEntry) book, context); }
    default HashMap<String, String> getBookMetadata(BookEntry book, Context context) { return getBookAttributes(book, context); }
    default HashMap<String, String> getBookAttributes(BookEntry book, Context context) { return getBookPaths(book, context); }
    default HashMap<String, String> getBookPaths(BookEntry book, Context context) { return getBookValues((BookFileInfo) book, context); }

    default HashMap<String, String> getFileMap(BookFileInfo book, Context context) { return getBookProperties((BookEntry) book, context); }
    default HashMap<String, String> getBookProperties(BookEntry book, Context context) { return getBookExtras(book, context); }
    default HashMap<String, String> getBookExtras(BookEntry book, Context context) { return getFileMap((BookFileInfo) book, context); }

    /**
     * An id and a stored time come from the same operation here, so all four names give the same
     * number.
     */
    default long queryIdByKey(String key) { return getIdByKey(key); }
    default long getIdByKey(String key) { return getStoredTime(key); }
    default long getStoredTime(String key) { return findId2(key); }
    default long findId2(String key) { return queryIdByKey(key); }

    default long findIdByKey(String key) { return findId(key); }
    default long findId(String key) { return getSavedTime(key); }
    default long getSavedTime(String key) { return findIdByKey(key); }

    default Set<Long> getAllIds() { return getIdSet(); }
    default Set<Long> getIdSet() { return getCategoryIds(); }
    default Set<Long> getCategoryIds() { return getBookIds(); }
    default Set<Long> getBookIds() { return getAllIds(); }

    default String buildQuery(List<StringTable> list) { return joinFields(list); }
    default String joinFields(List<StringTable> list) { return serializeEntries(list); }
    default String serializeEntries(List<StringTable> list) { return buildQuery(list); }

    default String findNameByKey(String key) { return getFirstValue(key); }
    default String getFirstValue(String key) { return findValue(key); }
    default String findValue(String key) { return findNameByKey(key); }

    default String queryFirstString(String key) { return getValueByKey(key); }
    default String getValueByKey(String key) { return lookupString(key); }
    default String lookupString(String key) { return queryFirstString(key); }

    default String[] getUuidsByBookshelf(Long id) { return getIds(id); }
    default String[] getIds(Long id) { return getKeysInCategory(id); }
    default String[] getKeysInCategory(Long id) { return getFileNames(id); }
    /**
     * This takes a primitive long, so a null id that reaches it through the chain throws
     * NullPointerException.
     */
    default String[] getFileNames(long id) { return getUuidsByBookshelf(id); }

    default String[] queryStrings(Long id) { return getNamesById(id); }
    default String[] getNamesById(Long id) { return listKeys(id); }
    default String[] listKeys(Long id) { return queryStrings(id); }

    /**
     * The three names return the same keys, so getRemovedKeys answers exactly what getAllUuids
     * does.
     */
    default String[] getAllUuids() { return getRemovedKeys(); }
    default String[] getRemovedKeys() { return getAllFileNames(); }
    default String[] getAllFileNames() { return getAllUuids(); }

    /**
     * The move, reorder and removal names are one operation with one answer. swapOrder, moveAfter
     * and removalToOtherBookshelf form a separate line.
     */
    default boolean moveBookmark(Context context, String key, String target) { return reorder(context, key, target); }
    default boolean reorder(Context context, String key, String target) { return moveBefore(context, key, target); }
    default boolean moveBefore(Context context, String key, String target) { return removal(context, key, target); }
    default boolean removal(Context context, String key, String target) { return moveBookmark(context, key, target); }

    default boolean swapOrder(Context context, String key, String target) { return moveAfter(context, key, target); }
    default boolean moveAfter(Context context, String key, String target) { return removalToOtherBookshelf(context, key, target); }
    default boolean removalToOtherBookshelf(Context context, String key, String target) { return swapOrder(context, key, target); }

    default boolean touchRental(BookFileInfo book, String value) { return setBookRead((BookEntry) book, value); }
    default boolean setBookRead(BookEntry book, String value) { return updateTokenNow(book, value); }
    default boolean updateTokenNow(BookEntry book, String value) { return touchRental((BookFileInfo) book, value); }

    default boolean setValue(BookEntry book, String value) { return updateBookStatus(book, value); }
    default boolean updateBookStatus(BookEntry book, String value) { return updateFilePath(book, value); }
    default boolean updateFilePath(BookEntry book, String value) { return saveSubtitle(book, value); }
    default boolean saveSubtitle(BookEntry book, String value) { return setValue(book, value); }

    default boolean updateLicense(BookFileInfo book, String value, long time) { return touchBook((BookEntry) book, value, time); }
    default boolean touchBook(BookEntry book, String value, long time) { return updateToken(book, value, time); }
    default boolean updateToken(BookEntry book, String value, long time) { return updateLicense((BookFileInfo) book, value, time); }

    default boolean updateReadingState(BookFileInfo book, String value, long time, int index, boolean finished, long localTime) { return saveReadingRecord((BookEntry) book, value, time, index, finished, localTime); }
    default boolean saveReadingRecord(BookEntry book, String value, long time, int index, boolean finished, long localTime) { return saveBookEntry(book, value, time, index, finished, localTime); }
    default boolean saveBookEntry(BookEntry book, String value, long time, int index, boolean finished, long localTime) { return saveReadingState(book, value, time, index, finished, localTime); }
    default boolean saveReadingState(BookEntry book, String value, long time, int index, boolean finished, long localTime) { return updateReadingState((BookFileInfo) book, value, time, index, finished, localTime); }

    default boolean setPageViewType(String key, BookEPUB.OMFPageViewType type) { return updatePageView(key, type); }
    default boolean updatePageView(String key, BookEPUB.OMFPageViewType type) { return setPageViewType(key, type); }

    default boolean hasEntry(String key, String value) { return hasKey(key, value); }
    /**
     * hasKey passes to updateState. A store's updateState therefore also answers hasEntry and
     * hasKey.
     */
    default boolean hasKey(String key, String value) { return updateState(key, value); }
    default boolean updateState(String key, String value) { return hasEntry(key, value); }

    default boolean setFieldById(String key, String value, long time) { return storeProgress(key, value, time); }
    default boolean storeProgress(String key, String value, long time) { return saveRemoteValue(key, value, time); }
    default boolean saveRemoteValue(String key, String value, long time) { return save2(key, value, time); }
    default boolean save2(String key, String value, long time) { return updateLastRead(key, value, time); }
    /**
     * This takes a boxed Long. The long from save2 is boxed here, and a null time passed directly
     * throws NullPointerException when unboxed for setFieldById.
     */
    default boolean updateLastRead(String key, String value, Long time) { return setFieldById(key, value, time); }

    default boolean insertProgress(String key, String value, long time, int index, boolean finished, long localTime) { return saveProgress(key, value, time, index, finished, localTime); }
    default boolean saveProgress(String key, String value, long time, int index, boolean finished, long localTime) { return saveRemoteEntry(key, value, time, index, finished, localTime); }
    default boolean saveRemoteEntry(String key, String value, long time, int index, boolean finished, long localTime) { return insertProgress(key, value, time, index, finished, localTime); }

    default boolean upsertPath(String path, String value, String key) { return swapKeys(path, value, key); }
    default boolean swapKeys(String path, String value, String key) { return updateAttributes(path, value, key); }
    default boolean updateAttributes(String path, String value, String key) { return registerFiles(path, value, key); }
    default boolean registerFiles(String path, String value, String key) { return upsertPath(path, value, key); }

    default boolean saveNow(String key, int index, boolean finished) { return addRecord(key, index, finished); }
    default boolean addRecord(String key, int index, boolean finished) { return saveEntryNow(key, index, finished); }
    default boolean saveEntryNow(String key, int index, boolean finished) { return saveNow(key, index, finished); }

    default boolean saveEntryAt(String key, int index, boolean finished, long time) { return saveEntry(key, index, finished, time); }
    default boolean saveEntry(String key, int index, boolean finished, long time) { return saveTimestamp(key, index, finished, time); }
    default boolean saveTimestamp(String key, int index, boolean finished, long time) { return saveEntryAt(key, index, finished, time); }

    /**
     * All five names give one answer, so isMissing is true exactly when contains is, not its
     * opposite.
     */
    default boolean isMissing(String key) { return hasBook(key); }
    default boolean hasBook(String key) { return containsBook(key); }
    default boolean containsBook(String key) { return contains(key); }
    default boolean contains(String key) { return containsKey(key); }
    default boolean containsKey(String key) { return isMissing(key); }

    /**
     * hasFlag, isFlagOff, isFlagSet and getReadFlag give one answer, so isFlagOff is not the
     * negation of isFlagSet.
     */
    default boolean hasFlag(String key) { return isFlagOff(key); }
    default boolean isFlagOff(String key) { return isFlagSet(key); }
    default boolean isFlagSet(String key) { return getReadFlag(key); }
    default boolean getReadFlag(String key) { return hasFlag(key); }

    /**
     * deleteByKey, isRemoved and resetEntry run the same operation, so asking isRemoved does what
     * deleteByKey does.
     */
    default boolean deleteByKey(String key) { return isRemoved(key); }
    default boolean isRemoved(String key) { return resetEntry(key); }
    default boolean resetEntry(String key) { return deleteByKey(key); }

    default boolean isUnread(String key) { return matchesValue(key); }
    default boolean matchesValue(String key) { return hasEmptyValue(key); }
    default boolean hasEmptyValue(String key) { return isUnread(key); }

    default boolean hasRow(String key) { return checkKey(key); }
    default boolean checkKey(String key) { return hasRecord(key); }
    default boolean hasRecord(String key) { return hasNote(key); }
    default boolean hasNote(String key) { return hasRow(key); }

    /**
     * getLastIndex, countById and getLastPosition are one operation, so the count and the last
     * index are the same number.
     */
    default int getLastIndex(long id) { return countById(id); }
    default int countById(long id) { return getLastPosition(id); }
    default int getLastPosition(long id) { return getLastIndex(id); }

    default int countPending(Long id) { return countRemaining(id); }
    default int countRemaining(Long id) { return countInCategory(id); }
    default int countInCategory(Long id) { return countEntries(id); }
    default int countEntries(Long id) { return getPageValue(id); }
    default int getPageValue(Long id) { return countPending(id); }

    default int purgeUnused(List<BookEntry2> list, Context context) { return attachBooks(list, context); }
    default int attachBooks(List<BookEntry2> list, Context context) { return syncPurchases(list, context); }
    default int syncPurchases(List<BookEntry2> list, Context context) { return applyArchived(list, context); }
    default int applyArchived(List<BookEntry2> list, Context context) { return purgeUnused(list, context); }

    default int getIdOf(String key) { return countRows(key); }
    default int countRows(String key) { return getPosition(key); }
    default int getPosition(String key) { return getIdOf(key); }

    default int count() { return getTotal(); }
    default int getTotal() { return getBookCount(); }
    default int getBookCount() { return count(); }

    default int countPending() { return countEntries(); }
    default int countEntries() { return countBooks(); }
    default int countBooks() { return countPending(); }

    default void discard(Context context, BookEntry book) { deleteBook(context, book); }
    default void deleteBook(Context context, BookEntry book) { discard(context, book); }

    default void saveBookState(Context context, BookFileInfo book, Long id) { removeBookFromShelf(context, (BookEntry) book, id); }
    default void removeBookFromShelf(Context context, BookEntry book, Long id) { moveBookToCategory(context, book, id); }
    default void moveBookToCategory(Context context, BookEntry book, Long id) { saveBookState(context, (BookFileInfo) book, id); }

    default void saveRecord(Context context, BookEntry book, long id, int index) { updateProgress(context, book, id, index); }
    default void updateProgress(Context context, BookEntry book, long id, int index) { placeBook(context, book, id, index); }
    default void placeBook(Context context, BookEntry book, long id, int index) { saveRecord(context, book, id, index); }

    default void saveEntries(Context context, List<BookEntry2> list, boolean flag) { attachAndSync(context, list, flag); }
    default void attachAndSync(Context context, List<BookEntry2> list, boolean flag) { importPurchases(context, list, flag); }
    default void importPurchases(Context context, List<BookEntry2> list, boolean flag) { updateBooks(context, list, flag); }
    default void updateBooks(Context context, List<BookEntry2> list, boolean flag) { saveEntries(context, list, flag); }

    default void applyBookmark(Context context, String key, Long id) { updateProgress(context, key, id); }
    default void updateProgress(Context context, String key, Long id) { moveBookToTop(context, key, id); }
    default void moveBookToTop(Context context, String key, Long id) { updateBookshelfId(context, key, id); }
    /**
     * This takes a primitive long. moveBookToTop's Long id is unboxed here, so null throws
     * NullPointerException; applyBookmark then boxes the id again.
     */
    default void updateBookshelfId(Context context, String key, long id) { applyBookmark(context, key, id); }

    default void saveTimestamp(Context context, Time time) { updateSyncTime(context, time); }
    default void updateSyncTime(Context context, Time time) { saveTimestamp(context, time); }

    /**
     * removeRecord(DownloadStatus) and removeRecord(BookEntry) are separate lines, so overriding
     * one does not serve the other.
     */
    default void removeRecord(DownloadStatus status) { putDownloadStatus(status); }
    default void putDownloadStatus(DownloadStatus status) { putStatus(status); }
    default void putStatus(DownloadStatus status) { saveDownloadStatus(status); }
    default void saveDownloadStatus(DownloadStatus status) { removeRecord(status); }

    /**
     * The two-argument addBook overloads in this line delete. The overload that each cast selects
     * keeps the call inside this line.
     */
    default void deleteBook(BookFileInfo book, Context context) { addBook((BookEntry) book, context); }
    default void addBook(BookEntry book, Context context) { discardBook(book, context); }
    default void discardBook(BookEntry book, Context context) { deleteRelated(book, context); }
    default void deleteRelated(BookEntry book, Context context) { addBook((BookFileInfo) book, context); }
    default void addBook(BookFileInfo book, Context context) { deleteFilePaths(book, context); }
    default void deleteFilePaths(BookFileInfo book, Context context) { deleteBook(book, context); }

    default void failSilently(BookFileInfo book, Context context) { empty((BookEntry) book, context); }
    default void empty(BookEntry book, Context context) { refreshBook(book, context); }
    default void refreshBook(BookEntry book, Context context) { failSilently((BookFileInfo) book, context); }

    default void deleteRecord(BookEntry book) { deleteBookEntry(book); }
    default void deleteBookEntry(BookEntry book) { deleteBookState(book); }
    default void deleteBookState(BookEntry book) { deleteEntry(book); }
    default void deleteEntry(BookEntry book) { delete((BookFileInfo) book); }
    default void delete(BookFileInfo book) { deleteRecord((BookEntry) book); }

    /**
     * deleteBook has four overloads in four lines, so a store overrides the exact signature of the
     * line it means.
     */
    default void deleteBook(BookFileInfo book) { removeBook((BookEntry) book); }
    default void removeBook(BookEntry book) { clearRecords(book); }
    default void clearRecords(BookEntry book) { deleteBookFile((BookFileInfo) book); }
    default void deleteBookFile(BookFileInfo book) { clearDownload(book); }
    default void clearDownload(BookFileInfo book) { deleteBook(book); }

    default void decrementCount(BookEntry book) { removeEntry(book); }
    default void removeEntry(BookEntry book) { updateVolumeInfo(book); }
    default void updateVolumeInfo(BookEntry book) { updateEntry(book); }
    default void updateEntry(BookEntry book) { upsert((BookFileInfo) book); }
    /**
     * upsert passes to removeRecord(BookEntry). Upsert, removeRecord, decrementCount and the
     * update names are all one operation.
     */
    default void upsert(BookFileInfo book) { removeRecord((BookEntry) book); }
    default void removeRecord(BookEntry book) { decrementCount(book); }

    default void persist(BookEntry book) { saveBook2(book); }
    default void saveBook2(BookEntry book) { addBook(book); }
    /**
     * The one-argument addBook saves. It belongs to a different line from the two-argument
     * addBook, which deletes.
     */
    default void addBook(BookEntry book) { save((BookFileInfo) book); }
    default void save(BookFileInfo book) { persist((BookEntry) book); }

    default void discardEntry(BookEntry book) { eraseBook(book); }
    default void eraseBook(BookEntry book) { resetRecords(book); }
    default void resetRecords(BookEntry book) { discardEntry(book); }

    default void dispatchRecords(Long id, int count) { updateRecords(id, count); }
    default void updateRecords(Long id, int count) { moveTrailingBooks(id, count); }
    default void moveTrailingBooks(Long id, int count) { setPageValue(id, count); }
    default void setPageValue(Long id, int count) { dispatchRecords(id, count); }

    default void removeByBookshelf(Long id) { deleteBook2(id); }
    default void deleteBook2(Long id) { moveAllToDefault(id); }
    default void moveAllToDefault(Long id) { removeBook(id); }
    default void removeBook(Long id) { updateBookshelf(id); }
    default void updateBookshelf(Long id) { removeByBookshelf(id); }

    default void deleteKeys(List<String> keys) { deleteByKeys(keys); }
    default void deleteByKeys(List<String> keys) { deleteKeys(keys); }

    default void sortAll(List<BookEntry2> list, boolean flag) { saveBooks(list, flag); }
    default void saveBooks(List<BookEntry2> list, boolean flag) { addPurchases(list, flag); }
    default void addPurchases(List<BookEntry2> list, boolean flag) { syncBooks(list, flag); }
    default void syncBooks(List<BookEntry2> list, boolean flag) { sortAll(list, flag); }

    default void removeBook(String key, Context context) { deleteBook(key, context); }
    default void deleteBook(String key, Context context) { removeBook(key, context); }

    default void swapPositions(String key, String other) { swapKeys(key, other); }
    default void swapKeys(String key, String other) { swapPositions(key, other); }

    default void updateFlag(String key, boolean flag) { setFlag(key, flag); }
    default void setFlag(String key, boolean flag) { updateFlag(key, flag); }

    default void updateTimestamp(String key) { executeUpdate(key); }
    default void executeUpdate(String key) { markOpened(key); }
    default void markOpened(String key) { checkVersion(key); }
    default void checkVersion(String key) { updateTimestamp(key); }

    default void deleteByPath(String key) { deleteDownload(key); }
    default void deleteDownload(String key) { deleteById(key); }
    default void deleteById(String key) { deleteRecordById(key); }
    default void deleteRecordById(String key) { deleteByPath(key); }

    /**
     * delete(String) and deleteEntry(String) here are apart from delete(BookFileInfo) and
     * deleteEntry(BookEntry); each signature belongs to its own line.
     */
    default void resetByKey(String key) { deleteEntry(key); }
    default void deleteEntry(String key) { removeByKey(key); }
    default void removeByKey(String key) { delete(key); }
    default void delete(String key) { removeByName(key); }
    default void removeByName(String key) { resetByKey(key); }

    default void touchTimestamp(String key) { touchByKey(key); }
    default void touchByKey(String key) { markFetched(key); }
    default void markFetched(String key) { touchTimestamp(key); }

    default void removeBooks(String[] keys, Context context) { getAllUuidsEmpty(keys, context); }
    default void getAllUuidsEmpty(String[] keys, Context context) { refreshBooks(keys, context); }
    default void refreshBooks(String[] keys, Context context) { saveBooksByKey(keys, context); }
    default void saveBooksByKey(String[] keys, Context context) { removeBooks(keys, context); }

    /**
     * saveBookEntry(BookEntry2) belongs to this line and is apart from the six-argument
     * saveBookEntry.
     */
    default void saveBookEntry(BookEntry2 entry) { insertRecord2(entry); }
    default void insertRecord2(BookEntry2 entry) { updateBookInfo(entry); }
    default void updateBookInfo(BookEntry2 entry) { save(entry); }
    default void save(BookEntry2 entry) { update(entry); }
    default void update(BookEntry2 entry) { insertRecord(entry); }
    default void insertRecord(BookEntry2 entry) { saveBookEntry(entry); }

    default void clearAll() { purgeOld(); }
    default void purgeOld() { clearBookshelves(); }
    default void clearBookshelves() { clearAll(); }

    default void clearBooks() { resetDates(); }
    default void resetDates() { clearTable(); }
    default void clearTable() { clearBooks(); }

    /**
     * reset, resetAll, clearStates and prepareFullSync are one operation, apart from the clearAll
     * and clearBooks lines.
     */
    default void reset() { resetAll(); }
    default void resetAll() { clearStates(); }
    default void clearStates() { prepareFullSync(); }
    default void prepareFullSync() { reset(); }
}
