package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A link of a store book to one of its chapters or volumes: its kind and number.
 */
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The link of a book that has none. */
    public static class EmptyLink extends BaseRequest {
        private static final long serialVersionUID = 1L;

        public EmptyLink() {
            // The empty link has no kind and number zero.
            super(null, 0);
        }
    }

    private final String kind;
    private final int number;

    /**
     * Private, so the only ways to build one are this class's JSON constructor and EmptyLink.
     */
    private BaseRequest(String kind, int number) {
        this.kind = kind;
        this.number = number;
    }

    public BaseRequest(JSONObject json) {
        // key names were lost with the decrypted strings
        this(json.optString(""), json.optInt(""));
    }

    public String getKind() {
        return kind;
    }

    public int getNumber() {
        return number;
    }
}
