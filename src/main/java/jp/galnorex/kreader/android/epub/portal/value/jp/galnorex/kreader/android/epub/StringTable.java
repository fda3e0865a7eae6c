package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A named value of a store book (a page range, a creator, an attribute): its id, key,
 * name, label, role and value.
 */
public class StringTable implements Serializable {

    /**
     * Keep this id while the six fields stay as they are, so that serialized tables still read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String key;
    private final String name;
    private final String label;
    private final String role;
    private final String value;

    /**
     * Every field is final and is set only here.
     */
    public StringTable(JSONObject json) {
        // key names were lost with the decrypted strings
        id = json.optString("");
        key = json.optString("");
        name = json.optString("");
        label = json.optString("");
        role = json.optString("");
        value = json.optString("");
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getRole() {
        return role;
    }

    public String getValue() {
        return value;
    }
}
