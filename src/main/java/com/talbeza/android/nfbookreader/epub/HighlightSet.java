package com.talbeza.android.nfbookreader.epub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The highlights of the book, as the scripts of the content take them: JSON objects with an "id".
 */
public final class HighlightSet {
    private final Map<String, JSONObject> mHighlights = new LinkedHashMap<String, JSONObject>();

    public HighlightSet() {
    }

    /** @param data a JSON array of highlight objects */
    public HighlightSet(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject highlight = array.getJSONObject(i);
            // Keyed by id: a repeated id replaces the earlier object but keeps its position.
            // Objects lacking an id all share one key, so only the last stays.
            mHighlights.put(highlight.optString("id"), highlight);
        }
    }

    public void remove(String id) {
        mHighlights.remove(id);
    }

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (JSONObject highlight : mHighlights.values()) {
            array.put(highlight);
        }
        return array;
    }
}
