/*
 * Requests a category's book list from a remote API and turns the JSON reply into book entries.
 * fetchBooks builds a one-entry parameter map and hands it, with a fresh ParseResult, to the
 * inherited request method on one shared instance. parseStream expects that same ParseResult as
 * its first extra argument. It fills the result with either error details or parsed entries, and
 * returns the result code read from the reply.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListParser extends ApiResult {

    private static BookListParser instance;
    private static String endpoint;

     static {
        // Runs once at class load; fetchBooks uses both the shared instance and the endpoint built
        // here.
        try {
            instance = new BookListParser();
            endpoint = ApiResult.buildUrl(StringDecryptor.regionMatches("", 6));
        }
        catch (ConfigurationException e) {
        }
    }

    /**
     * Returns the ParseResult filled during the request, or null if a ConfigurationException
     * occurs; DownloadException2 passes through to the caller.
     */
    public static ParseResult fetchBooks(Context context, String category) throws DownloadException2 {
        try {
            ParseResult result = new ParseResult();
            final Map<String, String> params = new HashMap<String, String>();
            params.put(StringDecryptor.regionMatches("gdrbofxr", 4),category);
            instance.request(endpoint, params, context, result);
            return result;
        } catch (final ConfigurationException e) {
            return null;
        }
    }
    
    @Override
    public ResultCode parseStream(InputStream stream, Object... params) throws DownloadException2 {
        // Fails with a ClassCastException unless the first extra argument is a ParseResult.
        ParseResult result = (ParseResult) params[0];
        JSONObject json = JsonHelper.readJsonObject(stream);
        ResultCode code = readResultCode(json);
        if(code != ResultCode.SUCCESS) {
            // A failed response carries error fields instead of the book list
            try {
                // If the code field is missing, getString throws before the message is read, so
                // neither field is set.
                result.setErrorCode(json.getString(SubstringDecryptor.substring(39, "t|h~~\u007f")));
                result.setErrorMessage(json.getString(StringDecryptor.regionMatches("7>/.?8%", 218)));
            }
            catch (JSONException e) {
                if(AppLog.DEBUG) AppLog.logDebug(StringDecryptor.regionMatches("", 63), e);
            }
            return code;
        }
        try {
            JSONArray bookArray = json.getJSONArray(StringDecryptor.regionMatches("q{z}d", 51));
            final List<BookEntry2> items = new ArrayList<BookEntry2>();
            for (int i = 0, len = bookArray.length(); i < len; i++) {
                BookInfo info = new BookInfo(bookArray.getJSONObject(i));
                BookEntry2 item = new BookEntry2();
                item.setInfo(info);
                items.add(item);
            }
            // Reached only when every element parsed; a JSONException midway leaves the result
            // without entries, yet the code is still returned.
            result.setEntries(items);
        } catch (JSONException e) {
            if(AppLog.DEBUG) AppLog.logDebug(StringDecryptor.regionMatches("", -97), e);
        }
        return code;
    }

}
