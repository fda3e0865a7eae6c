/*
 * Holds shared string constants used as keys for Intent extras and Bundle entries. Sender and
 * receiver read the same names, so changing a value breaks any value already stored under the old
 * key.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 *
 * Intent 設定・取得時 key for Bundle.
 *
 */
public class IntentKeys {

    public static final String startupKey ="startup";

    public static final String primaryStoreKey = "galnorex3";

    public static final String partnerStoreKey = "cdjapp3";

    public static final String rentalKey = "rental";

    public static final String subscribeKey = "subscribe";

    public static final String viewerKey = "viewer";

    public static final String viewerSampleKey = "viewer_sample";

    /**
     * The two intent_key_ variants reuse the store key text with a prefix, so both forms can sit
     * in one Bundle without clashing.
     */
    public static final String primaryStoreIntentKey = "intent_key_galnorex3";

    public static final String partnerStoreIntentKey = "intent_key_cdjapp3";


    public static final String uuidKey = "uuid";

    public static final String uriKey = "uri";

    public static final String bookshelfListKey = "bookshelf_list";

    public static final String bookListKey = "book_list";

    public static final String extraKey = "";

    public static final String paramKey = "";

    public static final String optionKey = "";

    public static final String modeKey = "";

}
