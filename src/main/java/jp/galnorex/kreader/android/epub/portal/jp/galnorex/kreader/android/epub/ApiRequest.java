/*
 * Requests a book list from a portal endpoint and saves it to the repository. The URL is a base
 * URL shared by all instances plus the path given to the constructor. execute sends it through the
 * parent handler. handleResponse turns a 404 into NOT_FOUND and passes every other status to the
 * parent. processJson wraps the received object in fixed text, parses book entries from it, may
 * stop with RESTRICTED, and otherwise syncs the entries into the store.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ValueChecks;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends AuthenticatedRequestHandler {

	private final Context context;

	private final BookRepository store;

	private String url = "";

	/**
	 * Set once, when the class loads, and shared by every instance. A PortalUrlFailure while
	 * building it is ignored.
	 */
	private static String baseUrl;

	static {
		try {

			String authUrl = SubstringDecryptor.substring(413, "2{ouccsm*k~'kedg\"");
			baseUrl = ApiResult.buildUrl(authUrl);

		} catch (PortalUrlFailure e) {
			// NOP
		}
	}

	public ApiRequest(Context context, BookRepository store, String url) {
		super();

		if (AppLog.DEBUG) {
			AppLog.logInfo(StringDecryptor.regionMatches("", 1035));
		}

		this.context = context;
		this.store = store;

		this.url = baseUrl + url;

	}

	@Override
	public ResultCode processJson(JSONObject json,
			Object... optionalParameter)
	  throws ApiException
	{

		// An empty object counts as success and nothing is parsed or stored.
		if (json.length() == 0) {
			return ResultCode.SUCCESS;
		}

		JSONObject bookInfo = null;

		try {

			// If the wrapped text fails to parse, the trace is printed and bookInfo stays null
			// when it reaches parseList.
			bookInfo = new JSONObject(SubstringDecryptor.substring(66, "9a&*),;kp\u0010") + json.toString()
					+ SubstringDecryptor.substring(-17, "\u0012-"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<BookEntry2> books = BookEntry2.parseList(bookInfo);

		for (BookEntry2 book : books) {

			// The restriction preference is read again for each book. The first book whose detail
			// code passes isAllowedCode returns RESTRICTED at once, so no book in the list gets
			// synced.
			if (AppPreferences.isRestrictionEnabled(context)) {

				boolean isFullTerm = ValueChecks.isAllowedCode(book.getDetail()
						.getCode());

				if (isFullTerm) {
					return ResultCode.RESTRICTED;
				}
			}

		}

		if (AppLog.DEBUG) {
			AppLog.logInfo(StringDecryptor.regionMatches("", 819));
		}

		// The store must be an EpubDatabase2 here, because the cast fails for any other
		// BookRepository.
		if (books != null) {

			if (AppLog.DEBUG) {
				AppLog.logInfo(SubstringDecryptor.substring(-47, ""));
			}

			((EpubDatabase2) store).syncBooks(books, false);
		}

		return ResultCode.SUCCESS;
	}

	public ResultCode execute()
			throws ApiException {
		try {

			// The context is passed twice, in two separate argument positions. A PortalUrlFailure
			// returns null instead of a ResultCode, so callers must handle null.
			return super.request(url, null, context, store,
					context);

		} catch (PortalUrlFailure e) {
			return null;
		}
	}

	@Override
	public ResultCode handleResponse(HttpResponse response,
			Object... optionalParameter)
	  throws ApiException
	{
		try {

			int responseCode = response.getStatusLine().getStatusCode();

			// A 404 is answered here, before the parent's handling runs.
			if (404 == responseCode) {
				return ResultCode.NOT_FOUND;
			}

			return super.handleResponse(response, optionalParameter);

		} catch (PortalUrlFailure e) {
			return null;
		}
	}
}
