package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of the user's store library: its store details ({@link BookInfo}) with the
 * date and label it was listed under.
 */
public class BookEntry2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The key an entry is stored under. */
    public static class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String value;

        public Key(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private BookInfo info;
    private String date;
    private String label;

    /**
     * info, date and label stay null until the setters fill them.
     */
    public BookEntry2() {
    }

    public BookEntry2(BookInfo info) {
        this.info = info;
    }

    /** The entries of an array of store book objects ({@link BookInfo#BookInfo(JSONObject)}). */
    public static List<BookEntry2> fromJsonArray(JSONArray array) {
        List<BookEntry2> entries = new ArrayList<BookEntry2>();
        // A null array gives an empty list instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object is passed to BookInfo as null.
            entries.add(new BookEntry2(new BookInfo(array.optJSONObject(i))));
        }
        return entries;
    }

    public static List<BookEntry2> parseList(JSONArray array) {
        return fromJsonArray(array);
    }

    /** The entries of the book array an answer object holds; an empty list when it has none. */
    public static List<BookEntry2> parseList(JSONObject json) {
        // A null answer, or a books value that is missing or not an array, gives an empty list.
        return fromJsonArray(json == null ? null : json.optJSONArray("books"));
    }

    /**
     * getInfo, getBookInfo, getBook and getDetail read the same field, and both setters write it.
     */
    public BookInfo getInfo() {
        return info;
    }

    public void setInfo(BookInfo info) {
        this.info = info;
    }

    public BookInfo getBookInfo() {
        return info;
    }

    public void setBookInfo(BookInfo info) {
        this.info = info;
    }

    public BookInfo getBook() {
        return info;
    }

    public BookInfo getDetail() {
        return info;
    }

    public Key getKey() {
        // A new Key on each call; info must be set, or this throws NullPointerException.
        return new Key(info.getBookId());
    }

    public String getDateString() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** When the book was bought: the date it was listed with. */
    public String getPurchasedAt() {
        // Same field as getDateString, so setDate sets the purchase date too.
        return date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
