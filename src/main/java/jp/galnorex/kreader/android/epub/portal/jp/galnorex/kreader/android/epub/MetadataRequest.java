/*
 * Fetches portal configuration over HTTP and parses it into a PortalConfig. fetchConfig builds the
 * request URL from the API base plus this handler's base URL and runs it through executeRequest.
 * checkStatus lets only HTTP 200 reach the parent status check. parseResponse turns the JSON body
 * into a PortalConfig and keeps it in a field, which fetchConfig hands back when the request
 * reports SUCCESS.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.PortalConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class MetadataRequest extends AuthenticatedRequestHandler {

	/**
	 * Written only by parseResponse. It stays null until a parse succeeds, and a failed parse
	 * leaves the earlier value in place.
	 */
	private PortalConfig config = null;

	/**
	 * コンテキストを注入する
	 */
	private final Context context;

	private final String baseUrl;

	public MetadataRequest(final Context context, final String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
	}

	@Override
	public ResultCode parseResponse(final InputStream responseStream, final Object... context) throws DownloadException2 {
		ResultCode result = ResultCode.SUCCESS;
		final JSONObject object = JsonHelper.readJsonObject(responseStream);
		try {
			// Any exception from fromJson, including a malformed body, is logged in debug builds
			// and mapped to PARSE_ERROR instead of propagating.
			config = PortalConfig.fromJson(object);
		} catch (final Exception e) {
			if (AppLog.DEBUG) {
				AppLog.logInfo(StringDecryptor.decrypt("", 105) + e.getMessage());
			}
			return ResultCode.PARSE_ERROR;
		}
		return result;
	}

	@Override
	public ResultCode checkStatus(final HttpResponse response, final Object... context) throws DownloadException2 {
		try {
			final int status = response.getStatusLine().getStatusCode();
			// Only 200 goes on to the inherited check. A 404 is thrown as NOT_FOUND, and every
			// other status, even another 2xx, is thrown as UNAUTHORIZED.
			switch (status) {
			case 200:
				break;
			case 404:
				throw new DownloadException2("", ResultCode.NOT_FOUND);
			default:
				throw new DownloadException2("", ResultCode.UNAUTHORIZED);
			}
			return super.checkStatus(response, context);
		} catch (final HttpException e) {
			// An HttpException here yields null instead of a result code.
			return null;
		}
	}

	/**
	 * コンフィグ情報を取得する.
	 *
	 * @return PortalConfig コンフィグ情報
	 */
	public PortalConfig fetchConfig() throws DownloadException2 {
		try {
			// The path is a decrypted prefix followed by baseUrl, and it is appended to the built
			// API URL.
			final String path = StringDecryptor.decrypt("", 126) + baseUrl;
			// ベース取得
			final String url = ApiResult.buildUrl(SubstringDecryptor.decrypt(427, ""));
			final ResultCode status = executeRequest(url + path, null, context);
			if (ResultCode.SUCCESS.equals(status)) {
				// Returns the field that parseResponse filled, which may be null if no parse has
				// succeeded.
				return config;
			}
			// A non-success code is surfaced as a DownloadException2 carrying that code.
			throw new DownloadException2(StringDecryptor.decrypt("", 3), status);
		} catch (final HttpException e) {
			return null;
		}
	}

}
