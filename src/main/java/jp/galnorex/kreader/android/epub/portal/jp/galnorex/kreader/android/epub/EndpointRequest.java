/*
 * Looks up data for one book id through a fixed endpoint, using one instance shared by all calls.
 * The endpoint is built once, when the class loads. fetchValue sends the book id under a single
 * parameter key and passes a new ParseResult as the optional parameter. processJson fills that
 * ParseResult through SummaryRequestClient.parsePayload, and fetchValue returns it. A
 * PortalRuntimeFault makes either method return null.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class EndpointRequest extends ApiResult {

	private static String endpoint;

	/**
	 * Created when the class loads and reused by every fetchValue call.
	 */
	private static EndpointRequest instance;

	static {

		try {

			instance = new EndpointRequest();

			endpoint = ApiResult.buildUrl(SubstringDecryptor.substring(3, ",auseiyc$nbadc>vv`t\u007f{"));

		} catch (PortalRuntimeFault e) {
			// NOP
		}

	}

	public static ParseResult fetchValue(Context context,
			String bookId)
	  throws ApiException
	{

		try {

			HashMap<String, String> params = new HashMap<String, String>();

			String key = StringDecryptor.regionMatches("dhgbCo", 6);
			params.put(key, bookId);

			ParseResult result = new ParseResult();

			// The result object goes in as the optional parameter that processJson reads back.
			instance.request(endpoint, params, context, result);

			return result;

		} catch (PortalRuntimeFault e) {
			return null;
		}
	}

	@Override
	public ResultCode processJson(JSONObject json,
			Object... optionalParameter)
	  throws JSONException, ApiException
	{

		try {

			// optionalParameter[0] must be the ParseResult given by fetchValue, or the cast fails.
			SummaryRequestClient
					.parsePayload(
							(ParseResult) optionalParameter[0],
							json);

			return ResultCode.SUCCESS;

		} catch (PortalRuntimeFault e) {
			return null;
		}
	}

}
