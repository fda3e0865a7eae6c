package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;

/**
 * The DataStore in SQLite: per book (name = book id) its Highlight entries (markings) and one row
 * of values (a string value and the reading progress).
 */
public class SqliteDataStore implements DataStore {

    private static final String ENTRIES = "data_entries";
    private static final String VALUES = "data_values";
    private static final String[] COLUMNS = { "uuid", "color_index", "text", "color_code", "ranges", "note", "ratio", "timestamp" };

    private final SQLiteDatabase db;

    /**
     * The tables are created on first use and skipped later. data_entries has no key, so the same
     * uuid can be stored twice for a book.
     */
    public SqliteDataStore(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ENTRIES + " (book TEXT, uuid TEXT, color_index INTEGER, text TEXT,"
                + " color_code TEXT, ranges TEXT, note TEXT, ratio REAL, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + VALUES + " (book TEXT PRIMARY KEY, value TEXT, progress REAL)");
    }

    private List<Highlight> query(String where, String... args) {
        List<Highlight> list = new ArrayList<Highlight>();
        // Ordered by rowid, which is insertion order, so getEntry returns the earliest appended
        // entry.
        Cursor c = db.query(ENTRIES, COLUMNS, where, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                list.add(new Highlight(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.isNull(6) ? 0 : c.getDouble(6), c.getLong(7)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private boolean exists(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db, table, where, args) > 0;
    }

    // Sets columns of the book's values row, adding the row if missing.
    private void setColumn(String name, ContentValues values) {
        // Update first. Only when no row matched is "book" added to values and a new row inserted,
        // so values is changed for the caller.
        if (db.update(VALUES, values, "book = ?", new String[] { name }) == 0) {
            values.put("book", name);
            db.insert(VALUES, null, values);
        }
    }

    public void appendEntries(String name, List<Highlight> entries) {
        for (Highlight h : entries) {
            ContentValues v = new ContentValues();
            v.put("book", name);
            // Unsaved highlights get a fresh random uuid. The new id goes only into the row; the
            // Highlight object keeps its old one.
            v.put("uuid", h.isUnsaved() ? UUID.randomUUID().toString() : h.getUuid());
            v.put("color_index", h.getColorIndex());
            v.put("text", h.getText());
            v.put("color_code", h.getColorCode());
            v.put("ranges", h.getRanges());
            v.put("note", h.getNote());
            v.put("ratio", h.getRatio());
            // toDate() must not return null.
            v.put("timestamp", h.toDate().getTime());
            db.insert(ENTRIES, null, v);
        }
    }

    public void clearEntry(String name) {
        db.delete(ENTRIES, "book = ?", new String[] { name });
    }

    public int countEntries(String name) {
        return (int) DatabaseUtils.queryNumEntries(db, ENTRIES, "book = ?", new String[] { name });
    }

    public boolean deleteItem(String name) {
        return db.delete(VALUES, "book = ?", new String[] { name }) > 0;
    }

    public void deleteAll(String[] names) {
        deleteKeys(Arrays.asList(names));
    }

    public void deleteKeys(List<String> names) {
        for (String name : names) {
            // Each book is removed in its own statements, with no shared transaction.
            removeEntry(name);
        }
    }

    // The book's first entry.
    public Highlight getEntry(String name) {
        List<Highlight> list = listEntries(name);
        return list.isEmpty() ? null : list.get(0);
    }

    public String getValue(String name) {
        Cursor c = db.query(VALUES, new String[] { "value" }, "book = ?", new String[] { name }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean hasEntry(String name, String contentId) {
        return exists(ENTRIES, "book = ? AND uuid = ?", name, contentId);
    }

    public boolean isPresent(String name) {
        // A book counts as present if either table holds a row for it.
        return exists(VALUES, "book = ?", name) || exists(ENTRIES, "book = ?", name);
    }

    public List<Highlight> findEntries(String name) {
        return listEntries(name);
    }

    // The book's entries whose text holds the condition.
    public List<Highlight> findEntriesBy(String name, String condition) {
        // % and _ in condition also act as wildcards, and SQLite LIKE ignores ASCII case.
        return query("book = ? AND text LIKE ?", name, "%" + condition + "%");
    }

    public List<Highlight> listEntries(String name) {
        return query("book = ?", name);
    }

    public boolean matchesEntry(String name, String contentId) {
        return hasEntry(name, contentId);
    }

    public void putValue(String name, String value) {
        ContentValues v = new ContentValues();
        v.put("value", value);
        setColumn(name, v);
    }

    // Drops all the book's data.
    public void removeEntry(String name) {
        clearEntry(name);
        deleteItem(name);
    }

    public void replaceEntries(String name, List<Highlight> entries) {
        // Clearing and appending commit together, so an exception leaves the old entries in place.
        db.beginTransaction();
        try {
            clearEntry(name);
            appendEntries(name, entries);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setProgress(String name, double progress) {
        ContentValues v = new ContentValues();
        v.put("progress", progress);
        setColumn(name, v);
    }

    // Registers each book (a values row) that has none yet.
    public void saveEntries(BookEntry[] bookEntry) {
        for (BookEntry book : bookEntry) {
            ContentValues v = new ContentValues();
            v.put("book", book.getId());
            // CONFLICT_IGNORE on the book key leaves an existing row's value and progress
            // untouched.
            db.insertWithOnConflict(VALUES, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    // Sets the time of the book's entry with the given uuid.
    public boolean updateDate(String name, String date, Date date2) {
        ContentValues v = new ContentValues();
        // date2 must not be null. The date argument is the entry's uuid.
        v.put("timestamp", date2.getTime());
        return db.update(ENTRIES, v, "book = ? AND uuid = ?", new String[] { name, date }) > 0;
    }

    // Sets the range of the book's entry with the given uuid to [startIndex, endIndex].
    public boolean updateRange(String name, String range, int startIndex, int endIndex) {
        ContentValues v = new ContentValues();
        // updateRange(name, id, 3, 10) stores "[3,10]".
        v.put("ranges", "[" + startIndex + "," + endIndex + "]");
        return db.update(ENTRIES, v, "book = ? AND uuid = ?", new String[] { name, range }) > 0;
    }
}
