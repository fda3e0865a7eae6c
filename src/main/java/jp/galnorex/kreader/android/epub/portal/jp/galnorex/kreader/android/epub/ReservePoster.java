/*
 * Sends queued Record entries one at a time as form-encoded POST requests to a URL built from the
 * server URL and a string resource. sendAll takes records from the front of the shared items list
 * and turns each into a body: toMap, then toPairs, then encodeParams, then post writes it. A
 * record whose post does not succeed is put back at the end of the list and sending stops. The
 * caller's list is therefore changed in place and ends up holding whatever is still unsent, while
 * current keeps the last record taken.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordTable.Record;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.NetworkUtils;
import jp.cdjapan.ebook.android.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReservePoster {
	private String baseUrl;
	private Context context;
	/**
	 * The caller's list object itself; sendAll removes records from it and adds them back.
	 */
	private List<Record> items;
	/**
	 * Last record removed by sendAll; null until the first one is taken.
	 */
	private Record current;
	private Map<String, String> params;

	public ReservePoster(List<Record> items, Context context) {
		super();
		this.context = context;
		this.items = items;
		this.current = null;
		Resources res = context.getResources();
		this.baseUrl = ApiResult.getServerUrl() + res.getString(R.string.RESERVE_INFRA_URL_BASE);
		this.params = null;
	}

	public List<Record> getItems() {
		return items;
	}

	/**
	 * True only for a non-null list with at least one element; sendAll loops while this holds.
	 */
	private final boolean hasItems(List<Record> items) {
		try {
			return items != null && items.size() > 0;
		} catch (ListUnavailableException e) {
			return false;
		}
	}

	/**
	 * Joins the pairs as URL-encoded name=value entries separated by &. For example, pairs a=1 and
	 * b=2 give a=1&b=2, and an empty list gives an empty string.
	 */
	private final String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
		try {
			final StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (final NameValuePair pair : params) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), StringDecryptor.regionMatches("%%4~l", 112)));
				sb.append("=");
				sb.append(URLEncoder.encode(pair.getValue(), StringDecryptor.regionMatches("wwb(>", 2)));
			}
			return sb.toString();
		} catch (ListUnavailableException e) {
			return null;
		}
	}

	/**
	 * Throws NoNetworkException before opening any connection when there is no network. Returns
	 * FAILURE on any non-200 status or IOException, and SUCCESS only on 200.
	 */
	private final ApiResult.ResultCode post(String url, Map<String, String> params, Context context) throws ApiException {
		if (!NetworkUtils.isNetworkConnected(context)) {
			throw new NoNetworkException(SubstringDecryptor.substring(-6, ""));
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(StringDecryptor.regionMatches("UIT\\", 5));

			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Connecting and reading each time out after 5 seconds (5 * 1000 ms).
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);

			final OutputStream outStream = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
			        new OutputStreamWriter(outStream, SubstringDecryptor.substring(-5, ".(;sg")));
			// The body must be fully written and the stream closed before getResponseCode. Reading
			// the response sends the request, and no output can be written after that.
			writer.write(encodeParams(toPairs(params)));
			writer.flush();
			writer.close();

			outStream.close();
			if (AppLog.DEBUG) {
				AppLog.logInfo(StringDecryptor.regionMatches("", 1083) + conn.getRequestMethod()
						+ StringDecryptor.regionMatches("", 4) + conn.getURL());
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (AppLog.DEBUG) {
					AppLog.logVerbose(StringDecryptor.regionMatches("", 4));
				}
				return ApiResult.ResultCode.FAILURE;
			}
			if (AppLog.DEBUG) {
				AppLog.logVerbose(SubstringDecryptor.substring(177, ""));
			}
		} catch (IOException e) {
			return ApiResult.ResultCode.FAILURE;
		} finally {
			// Runs on every path, including the early FAILURE returns, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ApiResult.ResultCode.SUCCESS;
	}

	/**
	 * Builds one pair per key, in the map's iteration order, which becomes the order of fields in
	 * the body.
	 */
	public List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (final String key : params.keySet()) {
			if (AppLog.DEBUG) {
				AppLog.logVerbose(StringDecryptor.regionMatches("", 19) + key +
						SubstringDecryptor.substring(-88, "") + params.get(key) + "");
			}
			pairs.add(new BasicNameValuePair(key, params.get(key)));
		}
		return pairs;
	}

	/**
	 * Starts at SUCCESS, so an empty or null list returns SUCCESS without sending anything. If
	 * records A, B, C are queued and B fails, the list ends as C, B and the method returns
	 * FAILURE. On an exception the current record is also appended before the exception is
	 * rethrown.
	 */
	public ApiResult.ResultCode sendAll() throws ApiException {
		ApiResult.ResultCode result = ApiResult.ResultCode.SUCCESS;
		try {
			while (hasItems(items)) {
				current = items.remove(0);
				params = current.toMap();
				result = post(baseUrl, params, context);
				if (result != ApiResult.ResultCode.SUCCESS) {
					items.add(current);
					break;
				}
			}
		} catch (Exception e) {
			items.add(current);
			throw e;
		}
		return result;
	}

	public Record getCurrent() {
		return current;
	}
}
