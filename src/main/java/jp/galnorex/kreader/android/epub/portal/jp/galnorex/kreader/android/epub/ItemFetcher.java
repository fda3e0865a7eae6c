/*
 * Fetches a single item from the portal and records it in the book database. execute sends an
 * authenticated request to the URL built once in the constructor. The overridden handleResponse
 * maps status 404 to STATE_ERROR. On 200 it reads the body as a JSON array, wraps the first object
 * in an ItemResult and syncs it into the store. Other statuses go to the base handler, and a
 * PortalAccessException on either path yields a null result code instead of an exception.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ItemResult;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs requests to get a single item
 */
public class ItemFetcher extends AuthenticatedRequestHandler {

    // URL is updated in Constructor
    private String url = "";

    private final Context context;
    private final BookDatabase store;

    public ItemFetcher(Context context, BookDatabase db, String appendPath) {
        this.context = context;
        this.store = db;
        // The URL is a portal prefix, a fixed path segment and the caller's appendPath, joined as
        // given; this line adds no separator before appendPath.
        this.url = ApiResult.buildPrefix(StringDecryptor.decode("", 17)) + SubstringDecryptor.decode(1197, "") + appendPath;
    }

    private static JSONArray readJsonArray(HttpResponse response) throws DownloadException2 {
        JSONArray result = null;
        InputStream aStream = null;
        
        // The stream is closed in finally even when parsing throws. A failure while closing is
        // ignored, so only read errors surface, wrapped in DownloadException2.
        try {
            aStream = response.getEntity().getContent();
            result = JsonHelper.readJsonArray(aStream);
        } catch (IOException ioe) {
            throw new DownloadException2(SubstringDecryptor.decode(583, ""), ioe);
        } finally {
            if (aStream != null) {
                try {
                    aStream.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
        return result;
    }

    private static JSONObject readFirstObject(HttpResponse response) throws DownloadException2 {
        JSONArray jsonArray = readJsonArray(response);
        JSONObject result = null;
        try {
            // An empty array yields null, and handleResponse still wraps that null in an
            // ItemResult and passes it to syncRecord.
            if (jsonArray.length() > 0) {
                result = jsonArray.getJSONObject(0);
            }
        } catch (JSONException je) {
            throw new DownloadException2(StringDecryptor.decode("", 4), je);
        }
        return result;
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args)
            throws DownloadException2 {
        try {
            if (404 == response.getStatusLine().getStatusCode()) {
                return ResultCode.STATE_ERROR;
            } else if (200 == response.getStatusLine().getStatusCode()) {
                // Update portal state in DB
                store.syncRecord(new ItemResult(readFirstObject(response)));
                return ResultCode.SUCCESS;
            }
            return super.handleResponse(response, args);
        } catch (PortalAccessException ae) {
            return null;
        }
    }

    public ResultCode execute() throws DownloadException2 {
        try {
            return super.send(url, null, context, store, context);
        } catch (PortalAccessException ae) {
            return null;
        }
    }
}
