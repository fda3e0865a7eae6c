package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringCipher;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringCodec;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;

/**
 * エントリー情報をAPIへ送信するリクエストクラス。 送信結果をResultCodeにして返す
 */
public class BookshelfBatchRequest extends BaseRequest {

	/** リクエストに含むエントリー情報 **/
	private final JSONArray payload;
	/** コンテキスト **/
	private final Context context;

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
		String url = String.format(ApiResult.resolve(StringCodec.decode(-64, "")));
		Map<String, String> params = new HashMap<String, String>();
		params.put(StringCodec.decode(44, ""), StringCodec.decode(-77, ""));
		params.put(StringCipher.decrypt("", 3), payload.toString());
		if (AppLog.DEBUG) {
			AppLog.logInfo(StringCipher.decrypt("", 5) + url + " " + payload.toString());
		}
		return doRequest(url, params, context);
	}

	@Override
	public int getTimeoutMs() {
		return 10000;
	}

	@Override
	public ApiResult.ResultCode handleResponse(HttpResponse response, Object... ctx) throws ApiException {
		while (true) {

			try {
				int statusCode = response.getStatusLine().getStatusCode();
				while (statusCode != HttpStatus.SC_OK) {
					if (statusCode == HttpStatus.SC_BAD_REQUEST) {
						return ApiResult.ResultCode.RETRY;
					}
					return ApiResult.ResultCode.SERVER_ERROR;
				}
				return ApiResult.ResultCode.SUCCESS;
			} catch (ConflictException e) {
				break;
			}

		}

		return null;
	}

}
