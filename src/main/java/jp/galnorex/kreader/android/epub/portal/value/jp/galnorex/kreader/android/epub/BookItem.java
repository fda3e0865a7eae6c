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
        // skins must be an array and each element an object, or the whole list fails with a
        // JSONException.
        JSONArray array = json.getJSONArray("skins");
        List<BookItem> items = new ArrayList<BookItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            BookItem item = new BookItem();
            // Field names differ from the keys: uuid holds skinId, kind name, location
            // downloadUrl, page viewType, label thumbnailUrl, extra description, flag maxBooks,
            // numberText seriesId, detailA releaseDate, detailB tag. A missing key gives empty
            // text, never null.
            item.uuid = o.optString("skinId");
            item.kind = o.optString("name");
            item.version = o.optString("version");
            item.location = o.optString("downloadUrl");
            item.order = o.optString("displayOrder");
            item.page = o.optString("viewType");
            item.label = o.optString("thumbnailUrl");
            item.extra = o.optString("description");
            // Values that are numbers, such as maxBooks and displayOrder, are kept as text and not
            // parsed here.
            item.flag = o.optString("maxBooks");
            item.numberText = o.optString("seriesId");
            item.detailA = o.optString("releaseDate");
            item.detailB = o.optString("tag");
            item.action = o.optString("action");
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
