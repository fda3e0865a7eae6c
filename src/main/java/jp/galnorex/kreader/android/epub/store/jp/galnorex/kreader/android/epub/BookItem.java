package jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.text.NumberFormat;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;

import org.json.JSONObject;

/**
 * An item of the store (a related book, the next volume) as the store lists it; its
 * details are read as a store book ({@link BookInfo}).
 */
public class BookItem {

    private final BookInfo info;

    /**
     * Every value is read from BookInfo, and nothing else is kept.
     */
    public BookItem(JSONObject json) {
        info = new BookInfo(json);
    }

    public String getBookId() {
        return info.getBookId();
    }

    public String getTitle() {
        return info.getTitle();
    }

    public String getAuthors() {
        return info.getAuthor();
    }

    public String getImageUrl() {
        return info.getCoverUrl();
    }

    /** The price in the user's number format; null for a free item. */
    public String getPriceText(Context context) {
        // Formatted with the default locale's grouping; for example, 1200 gives "1,200" in English
        // locales.
        return info.isFree() ? null : NumberFormat.getInstance().format(info.getPrice());
    }
}
