/*
 * Loads named key/value maps from the server. loadMap fetches from urlPrefix plus the map name
 * through the shared static instance and passes in a new HashMap. parse fills that map from a JSON
 * array of objects, taking two string fields from each object as key and value. lookup returns one
 * key's value, or an empty string when loading throws ApiException.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMapLoader extends ApiResult {

	/**
	 * Shared object that all the static loading calls fetch through.
	 */
	private static SettingsMapLoader instance;
	/**
	 * Computed once in the static initializer; loadMap appends the map name to it as is.
	 */
	private static String urlPrefix;

	static {
		try {
			instance = new SettingsMapLoader();
			urlPrefix = ApiResult.buildUrl(StringDecryptor.regionMatches(")bx|hj|d!|uefzzre8", 6));
		} catch (PlayerException e) {
			// NOP
		}
	}

	/**
	 * Returns null when the map loads but has no such key, because HashMap.get does so.
	 */
	public static String lookup(String mapName, String key, Context context) {
		try {
			Map<String, String> map = loadMap(context, mapName);
			return map.get(key);
		} catch (ApiException e) {
			return "";
		}
	}

	public static Map<String, String> loadMap(Context context, String name) throws ApiException {
		try {
			Map<String, String> map = new HashMap<String, String>();
			instance.fetch(
					urlPrefix + name,
					null,
					context,
					map);
			return map;
		} catch (PlayerException e) {
			return null;
		}
	}

	@Override
	public ResultCode parse(InputStream stream, Object... apiContextParams)
			throws ApiException {
		try {
			JSONArray arr = JsonHelper.readJsonArray(stream);
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>)apiContextParams[0];

			// For duplicate keys, later elements overwrite earlier ones. A missing field throws
			// JSONException, which is rethrown as ApiException.
			for (int i = 0; i < arr.length(); ++i) {
				JSONObject item = arr.getJSONObject(i);
				map.put(item.getString(SubstringDecryptor.substring(2655, "4%8")), item.getString(StringDecryptor.regionMatches("*<2*e", 124)));
			}
			return ApiResult.ResultCode.SUCCESS;
		} catch (JSONException e) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(SubstringDecryptor.substring(6, ""), e);
			}
			throw new ApiException(e);
		}
	}
}
