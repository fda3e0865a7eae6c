/*
 * Sends a JSON array of shelf entries to one API path in a single doRequest call, with a 10-second
 * timeout. On a 200 reply, the base handler passes the JSON to parseJson, which stores the set ID,
 * transaction ID and set name in public fields that callers read after sendEntries returns.
 * handleResponse maps other statuses itself: 400 becomes RETRY and anything else becomes
 * SERVER_ERROR.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * エントリー情報をAPIへ送信するリクエストクラス。 送信結果をResultCodeにして返す
 */
public class BookshelfBatchRequest extends BaseRequest {

	/** リクエストに含むエントリー情報 **/
	private final JSONArray payload;
	/** コンテキスト **/
	private final Context context;
	/** 送信で開かれた本棚セットのトランザクション（セットID、トランザクションID、セット名） **/
	public String setId, tranId, setName;

	/**
	 * コンストラクタ
	 * 
	 * @param entries
	 *            リクエスト内部に含むエントリー情報
	 * @param context
	 *            コンテキスト
	 */
	public BookshelfBatchRequest(final Context context, final JSONArray entries) {
		payload = entries;
		this.context = context;
	}

	/**
	 * APIリクエストを実行する処理
	 * 
	 * @throws ApiException
	 *             例外
	 */
	public ApiResult.ResultCode sendEntries() throws ApiException {
		// String.format is called with no arguments, so any '%' conversion in the resolved URL
		// would throw instead of being filled in.
		String url = String.format(ApiResult.resolve(SubstringDecryptor.decode(-64, "o$26&$6.g$3d.\"!$#97?2&3#w-(:2.?<4(--k'# !'")));
		Map<String, String> params = new HashMap<String, String>();
		params.put(SubstringDecryptor.decode(44, "jb|bqe"), SubstringDecryptor.decode(-77, "ygzx"));
		// The whole entry array is serialised into one string parameter rather than one parameter
		// per entry.
		params.put(StringDecryptor.decrypt("fjqtnmz", 3), payload.toString());
		if (AppLog.DEBUG) {
			AppLog.logInfo(StringDecryptor.decrypt("", 5) + url + " " + payload.toString());
		}
		return doRequest(url, params, context);
	}

	@Override
	public int getTimeoutMs() {
		// 10000 ms, that is 10 seconds.
		return 10000;
	}

	@Override
	public ApiResult.ResultCode parseJson(JSONObject json, Object... args) throws JSONException {
		// getString throws JSONException if a key is missing, so a reply lacking the second key
		// leaves setId set and the other two fields unchanged.
		setId = json.getString(SubstringDecryptor.decode(3, "paqOc"));
		tranId = json.getString(StringDecryptor.decrypt("qtff@n", 5));
		setName = json.getString(SubstringDecryptor.decode(6, "ub|Gkfi"));
		return ApiResult.ResultCode.SUCCESS;
	}

	@Override
	public ApiResult.ResultCode handleResponse(HttpResponse response, Object... ctx) throws ApiException {
		// Every path inside returns or breaks, so the loop body runs once. For example, status 400
		// gives RETRY and status 500 gives SERVER_ERROR.
		while (true) {

			try {
				int statusCode = response.getStatusLine().getStatusCode();
				while (statusCode != HttpStatus.SC_OK) {
					if (statusCode == HttpStatus.SC_BAD_REQUEST) {
						return ApiResult.ResultCode.RETRY;
					}
					return ApiResult.ResultCode.SERVER_ERROR;
				}
				return super.handleResponse(response, ctx);
			} catch (ConflictException e) {
				break;
			}

		}

		// Reached only after a ConflictException, so callers of handleResponse must accept null.
		return null;
	}

}
