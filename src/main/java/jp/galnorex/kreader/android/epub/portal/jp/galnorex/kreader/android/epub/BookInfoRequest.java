/*
 * Fetches one book's details from the server and returns them as a ParseResult. fetchBookInfo puts
 * the book ID into a one-entry parameter map and runs the shared instance against the endpoint,
 * which the static block resolves once. applyJson takes the ParseResult as its first extra
 * argument, copies the code and message onto it when parse(json) is not SUCCESS, and always wraps
 * the whole reply as a single-book list. A JSONException is rethrown as an ApiException.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoRequest extends ApiResult {
	private static String endpoint;
	private static BookInfoRequest instance;

	static {
		try {
			instance = new BookInfoRequest();
			// Both fields are set once at class load. If TimeoutFailure is thrown here, it is
			// swallowed and any field not yet assigned stays null.
			endpoint = ApiResult.resolve(SubstringDecryptor.decode(525, "\"k\u007fessc}:txwr5\u007fyi\u007fvl"));
		} catch (TimeoutFailure e) {
		}
	}

	/**
	 * @param context
	 *            コンテキスト
	 * @param bookId
	 *            書籍ID
	 */
	public static ParseResult fetchBookInfo(Context context, String bookId) throws ApiException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put(SubstringDecryptor.decode(141, "oa`{Xv"), bookId);
			ParseResult apiResult = new ParseResult();
			instance.execute(endpoint, params, context, apiResult);
			return apiResult;
		} catch (TimeoutFailure e) {
			// Callers get null on TimeoutFailure, so they must check for null as well as catch
			// ApiException.
			return null;
		}
	}

	@Override
	public ApiResult.ResultCode applyJson(JSONObject json, Object... args) throws JSONException, ApiException {
		ParseResult apiResult = (ParseResult) args[0];
		try {
			ApiResult.ResultCode result = parse(json);
			// The break makes this loop run at most once, so it acts as an if. The error code and
			// message are recorded, but the book list below is still built and SUCCESS is still
			// returned.
			while (result != ApiResult.ResultCode.SUCCESS) {
				apiResult.setCode(json.getString(StringDecryptor.decrypt("%#9-/(", 86)));
				apiResult.setMessage(json.getString(StringDecryptor.decrypt("/&76' -", -30)));
				break;
			}
			java.util.List<BookEntry2> ary = new ArrayList<BookEntry2>();

			BookEntry2 rejectHost = new BookEntry2();
			// BookInfo is built from the top-level reply object, not from a nested field.
			BookInfo info = new BookInfo(json);

			rejectHost.setInfo(info);
			ary.add(rejectHost);

			apiResult.setBooks(ary);

		} catch (JSONException e) {
			if (AppLog.DEBUG)
				AppLog.logWarning(StringDecryptor.decrypt("", 169), e);
			// The original JSONException stays attached as the cause.
			throw new ApiException(StringDecryptor.decrypt("", 1887), e);
		}
		return ApiResult.ResultCode.SUCCESS;
	}
}
