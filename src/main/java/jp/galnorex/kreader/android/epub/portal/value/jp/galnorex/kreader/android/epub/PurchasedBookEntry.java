package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

/**
 * A book the user bought, as the purchase list of the store gives it.
 */
public class PurchasedBookEntry extends BookEntry2 {

    private static final long serialVersionUID = 1L;

    public PurchasedBookEntry(BookInfo info) {
        // Date and label stay null until they are set on the entry.
        super(info);
    }
}
