package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import org.json.JSONObject;

/**
 * Where to fetch a batch of items from: the base and query paths and the ids to ask for.
 */
public class PortalConfig {

    private final String basePath;
    private final String queryPath;
    private final String payload;

    /**
     * Private: fromJson is the only way to build one, and the three values cannot change
     * afterwards.
     */
    private PortalConfig(String basePath, String queryPath, String payload) {
        this.basePath = basePath;
        this.queryPath = queryPath;
        this.payload = payload;
    }

    public static PortalConfig fromJson(JSONObject json) {
        // key names were lost with the decrypted strings
        return new PortalConfig(json.optString(""), json.optString(""), json.optString(""));
    }

    public String getBasePath() {
        return basePath;
    }

    public String getQueryPath() {
        return queryPath;
    }

    public String getPayload() {
        return payload;
    }
}
