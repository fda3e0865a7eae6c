/*
 * Fetches a book list for a cache key and fills a result map with it. load stores the key and
 * repository in fields, then starts the request. handleResponse lets only status 200 or 404
 * through and adds the status to the arguments. parseBody then sends a 200 body to parseArray and
 * a 404 body to loadCachedItems. Both write into the caller's map, so the fields must be set
 * before the request runs.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ResponseException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListLoader extends ApiResult2
{
    private BookRepository database;
    private String cacheKey;

    /**
     * Turns each element of the array into a BookItem, keeping order: a three-element array gives
     * three items. A null array still stores an empty list, so the key is present after every
     * successful 200 parse.
     */
    public ResultCode parseArray(final JSONArray array, final Object... obj) throws JSONException, DownloadException2 {
        // obj[0] is the caller's argument array; its first element is the result map
        final Object[] array2 = (Object[])obj[0];
        final List<BookItem> list = new ArrayList<BookItem>();
        final HashMap<String, Object> map = (HashMap<String, Object>)array2[0];
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new BookItem(array.getJSONObject(i)));
            }
        }
        map.put(StringDecryptor.regionMatches("osmdy", 6), list);
        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode parseBody(final InputStream inputStream, final Object... array) throws DownloadException2 {
        // The status that handleResponse appended after the caller's arguments; unboxing it throws
        // if it is null.
        final Integer obj = (Integer)array[1];
        try {
            final int status = obj;
            if (status == 200) {
                this.parseArray(JsonHelper.readJsonArray(inputStream), array);
            }
            else if (status == 404) {
                this.loadCachedItems(JsonHelper.readJsonObject(inputStream), array);
            }
            else {
                // Any status other than 200 or 404 fails here, so the map is left unfilled.
                throw new DownloadException2();
            }
        }
        catch (JSONException ex) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(99, ""), ex);
            }
            // Malformed JSON is rethrown as the download exception, so callers handle a single
            // exception type.
            throw new DownloadException2(ex);
        }
        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode loadCachedItems(final JSONObject object, final Object... array) throws JSONException, DownloadException2 {
        final HashMap<String, Object> map = (HashMap<String, Object>)((Object[])array[0])[0];
        // With no body, or with a repository that is not the EpubDatabase2 type, the map is left
        // unchanged and SUCCESS is still returned.
        if (object == null || !(this.database instanceof EpubDatabase2)) {
            return ResultCode.SUCCESS;
        }
        final List<BookItem> list = ((EpubDatabase2)this.database).getCachedBookItems(this.cacheKey);
        // Cached items go under the same key that parseArray uses. When there are none, one string
        // field from the 404 body is stored under a different key instead.
        if (list != null && !list.isEmpty()) {
            map.put(StringDecryptor.regionMatches("osmdy", 6), list);
        }
        else {
            map.put(SubstringDecryptor.substring(465, "<7 '412"), object.getString(StringDecryptor.regionMatches("gn\u007f~ohu", 138)));
        }
        return ResultCode.SUCCESS;
    }

    public HashMap<String, Object> load(final Context obj, final String cacheKey, final BookRepository database) throws DownloadException2 {
        try {
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Must be set before execute, because loadCachedItems reads both fields while parsing
            // the response.
            this.cacheKey = cacheKey;
            this.database = database;
            this.execute(UrlBuilder.buildGalnorexUrl(obj, cacheKey), null, obj, hashMap);
            return hashMap;
        }
        catch (ResponseException ex) {
            // A null return, not an empty map, means the request failed.
            return null;
        }
    }

    @Override
    public String resolveUrl(final String s, final String s2, final Context context) {
        // Returns the given URL unchanged, so the URL built in load is requested as is.
        return s;
    }

    @Override
    public ResultCode handleResponse(final HttpResponse httpResponse, final Object... obj) throws DownloadException2 {
        try {
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 and 404 reach the body parsers; every other status throws with its code.
            if (statusCode != 200 && httpResponse.getStatusLine().getStatusCode() != 404) {
                throw new DownloadException2(SubstringDecryptor.substring(5, ""), httpResponse.getStatusLine().getStatusCode());
            }
            return super.handleResponse(httpResponse, obj, Integer.valueOf(httpResponse.getStatusLine().getStatusCode()));
        }
        catch (ResponseException ex) {
            return null;
        }
    }
}
