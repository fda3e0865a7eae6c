package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book of a store book-list answer ({@link BookInfo}) with the numeric id of the list it belongs to.
 */
public class BookEntry {

    private final BookInfo entry;
    private final int id;

    public BookEntry(JSONObject json) {
        // The same object is read both as the book and for the list id.
        entry = new BookInfo(json);
        // the key was lost with the decrypted strings
        id = json.optInt("");
    }

    /**
     * The array's order is kept, and an empty array gives an empty list.
     */
    public static List<BookEntry> parseList(JSONArray array) {
        List<BookEntry> entries = new ArrayList<BookEntry>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object is passed on as null.
            entries.add(new BookEntry(array.optJSONObject(i)));
        }
        return entries;
    }

    public int getId() {
        return id;
    }

    public BookInfo getEntry() {
        return entry;
    }
}
