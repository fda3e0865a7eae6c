package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import org.json.JSONObject;

/**
 * The one book of a store item answer.
 */
public class ItemResult extends BookEntry2 {

    private static final long serialVersionUID = 1L;

    public ItemResult(JSONObject json) {
        // The whole answer object is read as the one book.
        super(new BookInfo(json));
    }

    /**
     * The same book as getInfo.
     */
    public BookInfo getEntry() {
        return getInfo();
    }
}
