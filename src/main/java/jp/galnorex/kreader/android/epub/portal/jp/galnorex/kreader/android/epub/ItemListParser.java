/*
 * Fetches a JSON array of book entries from a base URL built from a session id and turns each
 * entry into a BookItem. loadItems creates an empty list and hands it to the shared static
 * instance's fetch call. parse and addItems expect that same list as apiContextParams[0] and
 * append to it, so loadItems returns whatever they added. handleResponse lets only HTTP 200
 * responses through to the inherited handling and turns any other status into an ApiException.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class ItemListParser extends ApiResult {

	/**
	 * Shared object that loadItems fetches through, whichever ItemListParser it is called on.
	 */
	private static ItemListParser instance;

	static {
		try {
			instance = new ItemListParser();
		} catch (PortalException e) {
			// NOP
		}
	}

	/**
	 * Returns the URL unchanged, ignoring the session id and context.
	 */
	@Override
	public String resolve(String url, String sessionId, Context context) {
		return url;
	}

	@Override
	public ResultCode handleResponse(HttpResponse response, Object... apiContextParams) throws ApiException {
		try {
			// Any status other than 200, for example 404, ends in an ApiException that carries
			// that status code.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				return super.handleResponse(response, apiContextParams);
			}
			if (AppLog.DEBUG) {
				AppLog.logError(SubstringDecryptor.substring(68, ""));
			}
			throw new ApiException(StringDecryptor.regionMatches("", 429), response.getStatusLine().getStatusCode());
		} catch (PortalException e) {
			return null;
		}
	}

	@Override
	public ResultCode parse(InputStream stream, Object... apiContextParams)
			throws ApiException {
		// Read outside the try, so failures while reading the stream are not wrapped here. Only a
		// JSONException from building items becomes an ApiException.
		JSONArray bookArray = JsonHelper.readJsonArray(stream);
		try {
			return addItems(bookArray, apiContextParams);
		} catch (JSONException e) {
			if (AppLog.DEBUG) {
				AppLog.logDebug(StringDecryptor.regionMatches("", -29), e);
			}
			throw new ApiException(e);
		}
	}

	public List<BookItem> loadItems(Context context, String sessionId) throws ApiException {
		try {
			List<BookItem> items = new ArrayList<BookItem>();
			String urlStr = UrlBuilder.buildBaseUrl(context, sessionId);
			instance.fetch(urlStr, null, context, items);

			return items;
		} catch (PortalException e) {
			return null;
		}
	}

	/**
	 * apiContextParams[0] must be a List<BookItem>, otherwise the cast fails. A null array leaves
	 * the list unchanged and still returns SUCCESS. Elements are appended in array order, one
	 * BookItem per JSON object.
	 */
	public ResultCode addItems(JSONArray bookArray, Object... apiContextParams)
			throws JSONException, ApiException {
		try {
			@SuppressWarnings("unchecked")
			List<BookItem> items = (List<BookItem>)apiContextParams[0];

			if (bookArray != null) {
				for (int i = 0; i < bookArray.length(); ++i) {
					BookItem item = new BookItem(bookArray.getJSONObject(i));
					items.add(item);
				}
			}
			return ApiResult.ResultCode.SUCCESS;
		} catch (PortalException e) {
			return null;
		}
	}
}
