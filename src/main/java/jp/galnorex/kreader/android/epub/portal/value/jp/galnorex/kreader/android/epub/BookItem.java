package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookshelf item of the store's delivery list: what to do with it (action) and the
 * values to store for it, all as the store sends them (text).
 */
public class BookItem {

    private String uuid;
    private String kind;
    private String version;
    private String location;
    private String order;
    private String page;
    private String label;
    private String extra;
    private String flag;
    private String numberText;
    private String detailA;
    private String detailB;
    private String action;

    /** The items of a delivery answer. */
    public static List<BookItem> fromJson(JSONObject json) throws JSONException {
        // key names were lost with the decrypted strings
        JSONArray array = json.getJSONArray("");
        List<BookItem> items = new ArrayList<BookItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            BookItem item = new BookItem();
            item.uuid = o.optString("");
            item.kind = o.optString("");
            item.version = o.optString("");
            item.location = o.optString("");
            item.order = o.optString("");
            item.page = o.optString("");
            item.label = o.optString("");
            item.extra = o.optString("");
            item.flag = o.optString("");
            item.numberText = o.optString("");
            item.detailA = o.optString("");
            item.detailB = o.optString("");
            item.action = o.optString("");
            items.add(item);
        }
        return items;
    }

    public String getUuid() {
        return uuid;
    }

    public String getKind() {
        return kind;
    }

    public String getVersion() {
        return version;
    }

    public String getLocation() {
        return location;
    }

    public String getOrder() {
        return order;
    }

    public String getPage() {
        return page;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    public String getFlag() {
        return flag;
    }

    public String getNumberText() {
        return numberText;
    }

    public String getDetailA() {
        return detailA;
    }

    public String getDetailB() {
        return detailB;
    }

    public String getAction() {
        return action;
    }
}
