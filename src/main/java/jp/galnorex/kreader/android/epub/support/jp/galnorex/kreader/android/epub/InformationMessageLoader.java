package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalException;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.Version;
import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationMessageLoader
{
    public static List<String> ALLOWED_KEYS = null;

    static {
        try {
            ALLOWED_KEYS = Arrays.asList(
                SubstringDecryptor.substring(-5, "69.->gd"),
                StringDecryptor.regionMatches("pljqHfjo", 3),
                StringDecryptor.regionMatches("dvff\u007fxv", 146),
                SubstringDecryptor.substring(45, "yo}wtfEqge~wwi"),
                StringDecryptor.regionMatches("g{g`vs^lxxeb`|", 34)
         );
        } catch (DownloadException2 e) {}
    }

    public static String fetchInformationMessage(Context context) {
        HttpURLConnection conn = null;
        try {
            String url2 = ApiResult.getServerUrl() + context.getString(R.string.INFORMATION_MESSAGE_URL_BASE);
            String init2 = context.getString(R.string.INFORMATION_MESSAGE_FILE_NAME);
            conn = (HttpURLConnection) new URL(url2 + "/" + init2 + "?" + System.currentTimeMillis())
                    .openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            return parseMessage(context, conn.getInputStream());
        }
        catch (IOException e) {
            return null;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String parseMessage(Context context, InputStream in) {
        try {
            JSONObject json1 = JsonHelper.readJsonObject(in);
            if (json1 == null) {
                return null;
            }

            json1 = json1.getJSONObject(StringDecryptor.regionMatches("*) $?)#/!34", 71));
            if (!isValidPayload(json1)) {
                return null;
            }

            String intU = String.valueOf(Build.VERSION.SDK_INT);
            JSONObject json3 = json1.isNull(intU)
                    ? null : json1.getJSONObject(intU);
            JSONObject json2 = json1.isNull(StringDecryptor.regionMatches("jjvpg\u007f`", 14))
                    ? null : json1.getJSONObject(SubstringDecryptor.substring(26,"~~z|kst"));
            if (json3 == null) {
                intU = StringDecryptor.regionMatches("7137\"4-", 115);
            } else {
                json2 = json3;
            }

            if (json2 == null) {
                return null;
            }

            String message = JsonHelper.optString(SubstringDecryptor.substring(72, "%,98-*+"), json2);
            String shownCheck = JsonHelper.optString(StringDecryptor.regionMatches("htriP.\"'", 2107), json2);
            String version = JsonHelper.optString(StringDecryptor.regionMatches("hzrrklj", 158), json2);
            JSONArray targetVersions = JsonHelper.optJsonArray(StringDecryptor.regionMatches("#9+=>(\u000b;-3(--7", 87), json2);
            JSONArray exceptVersions = JsonHelper.optJsonArray(SubstringDecryptor.substring(-112, "uiqvda@rjjstrn"), json2);

            Version currentVersion = new Version(AppVersion.getVersionName(context));
            if (exceptVersions != null && exceptVersions.length() > 0) {
                for (int i1 = 0; i1 < exceptVersions.length(); ++i1) {
                    Version exceptVersion = new Version(exceptVersions.getString(i1));
                    if (exceptVersion.compareVersions(currentVersion) == 0) {
                        return null;
                    }
                }
            }

            if (targetVersions != null && targetVersions.length() > 0) {
                boolean flag = false;
                for (int i2 = 0; i2 < targetVersions.length(); ++i2) {
                    Version targetVersion = new Version(targetVersions.getString(i2));
                    if (targetVersion.compareVersions(currentVersion) == 0) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    return null;
                }
            }

            HashMap<String, String> map = AppPreferences.getShownMessageVersions(context);
            if (!"".equals(shownCheck) && map != null) {
                for (String savedVersionKey : map.keySet()) {
                    String savedVersionValue = map.get(savedVersionKey);
                    if (savedVersionKey.equals(intU) && savedVersionValue.equals(version)) {
                        return null;
                    }
                }
            }

            boolean flag = false;
            HashMap map2 = new HashMap();
            if (map != null) {
                for (String savedVersionKey : map.keySet()) {
                    if (savedVersionKey.equals(intU)) {
                        flag = true;
                        map2.put(intU, version);
                        break;
                    }
                    map2.put(savedVersionKey, version);
                }

                if (!flag) {
                    map2.put(intU, version);
                }
                map = map2;
            }
            else {
                map = new HashMap<String, String>();
                map.put(intU, version);
            }

            AppPreferences.setShownMessageVersions(context, map);
            return message;
        }
        catch (PortalException e) {
            return null;
        }
        catch (JSONException e) {
            return null;
        }
    }

    private static boolean isNullOrBlank(String s) {
        boolean result = false;
        if ((s == null) || (SubstringDecryptor.substring(32, "ntno").equals(s))) {
            result = true;
        }
        return result;
    }

    private static boolean isValidPayload(JSONObject payload) {
        try {
            if (payload == null) {
                return false;
            }

            Iterator<String> keys = payload.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject maintenance = payload.getJSONObject(key);
                if (isEmptyKey(key)) {
                    return false;
                }

                if (!key.equals(SubstringDecryptor.substring(2013, "9;9!4.7")) && !StringUtils.isNumeric(key)) {
                    return false;
                }

                Iterator<String> keys2 = maintenance.keys();
                while (keys2.hasNext()) {
                    String key2 = keys2.next();
                    if (!ALLOWED_KEYS.contains(key2)) {
                        return false;
                    }
                }

                if (isNullOrBlank(JsonHelper.optString(StringDecryptor.regionMatches(") 54)./", 100), maintenance))){
                    return false;
                }

                switch (JsonHelper.optInt(StringDecryptor.regionMatches("e\u007fwnUu\u007fx", 22), -1, maintenance)) {
                    case 1:
                        if (JsonHelper.optInt(StringDecryptor.regionMatches("myomv//", 59), -1, maintenance) <= 0) {
                            return false;
                        }
                        break;

                    case 0:
                        if (!isNullOrBlank(JsonHelper.optString(SubstringDecryptor.substring(4, "r`ttafd"), maintenance))) {
                            if (JsonHelper.optInt(SubstringDecryptor.substring(155, "myomvoo"), -1, maintenance) <= 0) {
                                return false;
                            }
                        }
                        break;
                    default:
                        return false;
                }

                JSONArray targetVersions = JsonHelper.optJsonArray(SubstringDecryptor.substring(78,":.\"67'\u00020$$164("), maintenance);
                if (targetVersions != null && targetVersions.length() > 0) {
                    for (int i = 0; i < targetVersions.length(); ++i) {
                        if (!Version.isValidVersion(targetVersions.getString(i))) {
                            return false;
                        }
                    }
                }

                JSONArray exceptVersions = JsonHelper.optJsonArray(StringDecryptor.regionMatches(".4.+?$\u00077!'<99+", 2891),maintenance);
                if (exceptVersions != null && exceptVersions.length() > 0) {
                    // both lists together are not allowed
                    if (targetVersions != null) {
                        return false;
                    }

                    for (int j = 0; j < exceptVersions.length(); ++j) {
                        if (!Version.isValidVersion(exceptVersions.getString(j))) {
                            return false;
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            return false;
        }

        return true;
    }

    private static boolean isEmptyKey(String key) {
        boolean empty = false;
        if (StringUtils.isEmpty(key) || StringDecryptor.regionMatches("mqij", 3).equals(key)) {
            empty = true;
        }
        return empty;
    }
}
