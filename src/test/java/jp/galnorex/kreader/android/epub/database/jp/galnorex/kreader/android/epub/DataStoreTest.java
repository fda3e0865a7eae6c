package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;

/** SqliteDataStore, the DataStore the syncers (RecordSyncer, BookSyncHandler) drop a book's data from. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    // Entries and values are kept per book; removeEntry drops one book's whole data, the others stay.
    @Test
    public void removeEntryDropsOneBooksData() {
        // An in-memory database, so every run starts with no entries and no values.
        DataStore store = new SqliteDataStore(SQLiteDatabase.create(null));
        // Two entries for "a" and one for "b", so removing "a" can be seen not to touch "b".
        store.appendEntries("a", Arrays.asList(new Highlight("u1", 2, "first", null, "[1,5]", "note", 12.5, 1000L),
                new Highlight("second")));
        store.appendEntries("b", Arrays.asList(new Highlight("u3", 0, "other", null, null, null, 0, 0L)));
        store.putValue("a", "v");
        assertEquals(2, store.countEntries("a"));
        // getEntry gives the first entry appended for the book.
        Highlight first = store.getEntry("a");
        assertEquals("u1", first.getUuid());
        assertEquals("[1,5]", first.getRanges());
        assertEquals(12.5, first.getRatio(), 0);
        // An entry built only from its text reads back as saved once it has been stored.
        assertFalse(store.listEntries("a").get(1).isUnsaved());
        assertEquals("v", store.getValue("a"));
        // Both the entries and the value of "a" go in this one call.
        store.removeEntry("a");
        assertFalse(store.isPresent("a"));
        assertNull(store.getValue("a"));
        assertTrue(store.hasEntry("b", "u3"));
    }
}
