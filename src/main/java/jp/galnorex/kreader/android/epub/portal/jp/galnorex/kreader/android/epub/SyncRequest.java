/*
 * Checks the pending book ids against a list the server returns and removes from BookDatabase
 * those it no longer reports. fetch() resolves the endpoint and calls the inherited request() with
 * no parameters. handleResponse() reads the status code: a 200 body yields the id array, and each
 * pending id missing from it is deleted. A 503 whose body carries one specific error code deletes
 * all pending ids. Every other non-200 status returns SERVER_ERROR.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest extends BaseRequest {
	private Context context;
	private BookDatabase database;
	/**
	 * Kept by reference as given, so later changes by the caller are visible to handleResponse.
	 */
	private List<String> pendingIds;
	
	public SyncRequest(Context c, List<String> pending, BookDatabase db) {
		// Debug-only log that also reports whether construction runs on the main thread.
		if(AppLog.DEBUG) {
			AppLog.logInfo(StringDecryptor.regionMatches("", 95) + getClass().getSimpleName() + StringDecryptor.regionMatches("", 163)
					+ Thread.currentThread().equals(c.getMainLooper().getThread()));
		}

		context = c;
		database = db;
		pendingIds = pending;
	}
	
	private final void deleteItems (List<String> ids) {
		try {
			// An empty list becomes an empty array, and StorageException is swallowed, so a failed
			// delete goes unnoticed.
			database.removeBooks(ids.toArray(new String[ids.size()]), context);
		} catch(StorageException e) {;}
	}
	
	@Override
	public int getTimeout() {
		// Half the 10000 that ContentRequest uses.
		return 5000;
	}
	
	private static boolean hasErrorCode (String code, JSONObject obj) throws ApiException {
		try {
			// optString falls back to null when the key is absent, and equals(null) is false, so a
			// missing key means no match.
			return code.equals(obj.optString(StringDecryptor.regionMatches("usi}\u007fx", 6), null));
		} catch (StorageException e) {
			return false;
		}
	}
	
	private static JSONObject parseResponse (HttpResponse response) throws ApiException {
		InputStream stream = null;
		
		JSONObject object;
		try {
			stream = response.getEntity().getContent();
			object = JsonHelper.readJsonObject(stream);
		} catch (IOException e) {
			throw new ApiException(StringDecryptor.regionMatches("", 40), e);
		} finally {
			// Closed in finally on every path; a failure while closing is ignored so it cannot
			// hide the result.
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
					;
				}
			}
		}
		
		return object;
	}
	
	@Override
	public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
		int status = response.getStatusLine().getStatusCode();
		
		if(status != HttpStatus.SC_OK) {
			if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				return ResultCode.SERVER_ERROR;
			}

			if(status == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				// Only on 503 is the error body parsed; on a matching code, every pending id is
				// deleted and the call still reports SUCCESS.
				if(hasErrorCode(SubstringDecryptor.substring(-44, "=; 640>:(8:"), parseResponse(response))) {
					deleteItems(pendingIds);
					return ResultCode.SUCCESS;
				}
				
				return ResultCode.SERVER_ERROR;
			}
			
			return ResultCode.SERVER_ERROR;
		} else {
			try {
				List<String> failedIds = new ArrayList<String>();
				List<String> openedIds = new ArrayList<String>();
				JSONObject obj = parseResponse(response);
				
				// A missing key throws JSONException, which is rethrown below as ApiException.
				JSONArray array = obj.getJSONArray(SubstringDecryptor.substring(7, "egfaBh~"));
				int i = 0;
				
				while (i < array.length()) {
					// toString turns numeric ids into strings, such as 12 into "12", so they
					// compare with the pending strings.
					openedIds.add(array.get(i).toString());
					i++;
				}
				
				// For example, pending [a,b,c] and returned [a,c] give failedIds [b].
				for(String id: pendingIds) {
					if(!openedIds.contains(id)) {
						failedIds.add(id);
					}
				}
				
				deleteItems(failedIds);

			} catch (JSONException e) {
				throw new ApiException(SubstringDecryptor.substring(190, ""), e);
			}
		}
		
		return ResultCode.SUCCESS;
	}

	public ResultCode fetch() throws ApiException {
		try {
			// Null parameters are sent, and a StorageException yields null rather than a
			// ResultCode, so callers must handle null.
			String path = ApiResult.resolve(StringDecryptor.regionMatches("", 6));
			return request(path, null, context);
		} catch (StorageException e) {
			return null;
		}
	}
}
