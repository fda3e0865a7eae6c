/*
 * Checks an authenticated server response about one book URL and turns it into a result code.
 * fetchResult builds the request URL around the stored book URL and runs it through the inherited
 * execute. handleResponse reads the status code. On 200 it parses the JSON body and decrypts its
 * hex signature with a key built from the content and a stored key number. When the signature does
 * not match, or a 503 body carries a matching field, the URL's books are removed from the database
 * and INVALIDATED is returned.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends AuthenticatedRequestHandler {
	private String url;
	private Context context;
	private BookDatabase database;
	/**
	 * The decrypted signature text must equal this constant for verifyResponseBody to report
	 * success.
	 */
	private static final String expectedPlain = "";

	public ResponseHandler(Context context, String url, BookDatabase database) {
		// Debug-only log of the class name and whether the constructor runs on the context's main
		// looper thread.
		if (AppLog.DEBUG) {
			AppLog.logInfo(SubstringDecryptor.substring(3, "")
					+ getClass().getSimpleName()
					+ StringDecryptor.regionMatches("", 783)
					+ Thread.currentThread().equals(
					context.getMainLooper().getThread()));
		}
		this.context = context;
		this.url = url;
		this.database = database;
	}

	/**
	 * optString returns null for a missing field, so equals gives false. A SilentException also
	 * yields false.
	 */
	private static boolean fieldEquals(String value, JSONObject result) throws DownloadException2 {
		try {
			return value.equals(result.optString(StringDecryptor.regionMatches(">:.$$!", 109), null));
		} catch (SilentException e) {
			return false;
		}
	}

	/**
	 * False only means decryption worked but the text differed. Any caught checked exception,
	 * including a missing JSON field, ends in DownloadException2 instead. Content shorter than six
	 * characters makes substring throw, and that exception is not caught here.
	 */
	private final boolean verifyResponseBody(JSONObject result) throws DownloadException2 {
		try {
			String content = result.getString(SubstringDecryptor.substring(67, " ++2\"&="));
			String sign = result.getString(StringDecryptor.regionMatches("(5:0", -37));
			String preKey = content.substring(0, 3);
			String postKey = content.substring(3, 6);
			int swNo = AppPreferences.getKeyNumber(this.context);
			String key = String.format(SubstringDecryptor.substring(5, " 64l"), swNo);

			// The key is the first three characters of the content, the formatted number and the next three characters.
			StringBuilder builder = new StringBuilder();

			builder.append(preKey);
			builder.append(key);
			builder.append(postKey);

			// The signature is hex encoded.
			byte[] encrypted = new byte[sign.length() / 2];
			for (int i = 0, el = encrypted.length; i < el; ++i) {
				encrypted[i] = (byte) Integer.parseInt(sign.substring(i << 1, (i + 1) << 1), 16);
			}

			byte[] decrypted = CipherHelper.decrypt(encrypted, builder.toString());
			String decryptedString = new String(
					decrypted, SubstringDecryptor.substring(6, "ssn$2"));

			return decryptedString.equals(expectedPlain);
		} catch (UnsupportedEncodingException e) {
		} catch (InvalidKeyException e) {
		} catch (NoSuchPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (JSONException e) {
		}
		// Reached only after one of the exceptions above was swallowed.
		throw new DownloadException2();
	}

	/**
	 * The stream is closed in finally even when parsing fails. A failure on close is ignored so it
	 * cannot replace the real result or error.
	 */
	private static JSONObject parseResponseJson(HttpResponse response) throws DownloadException2 {
		InputStream input = null;
		try {
			input = response.getEntity().getContent();
			return JsonHelper.readJsonObject(input);
		} catch (IOException io) {
			throw new DownloadException2(StringDecryptor.regionMatches("", 26), io);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException closeException) {
					; // ignore
				}
			}
		}
	}

	/**
	 * A SilentException is swallowed so that handleResponse still returns INVALIDATED.
	 */
	private final void clearCache(String url) {
		try {
			database.removeBooks(new String[]{url}, context);
		} catch (SilentException e) {
		}
	}

	@Override
	public int getTimeout() {
		return 5000;
	}

	@Override
	public ApiResult.ResultCode handleResponse(HttpResponse response,
											   Object... params) throws DownloadException2 {
		ApiResult.ResultCode result;

		// Any status other than 200 or 503, for example 404, gives ERROR without reading the body.
		int statusCode = response.getStatusLine().getStatusCode();

		switch (statusCode) {
			case 200:
				if (verifyResponseBody(parseResponseJson(response))) {
					result = ApiResult.ResultCode.SUCCESS;
				} else {
					clearCache(url);
					result = ApiResult.ResultCode.INVALIDATED;
				}
				break;
			case 503:
				if (fieldEquals(SubstringDecryptor.substring(63, "v.7#/-!'3--"), parseResponseJson(response))) {
					clearCache(url);
					result = ApiResult.ResultCode.INVALIDATED;
				} else {
					result = ApiResult.ResultCode.ERROR;
				}
				break;
			default:
				result = ApiResult.ResultCode.ERROR;
				break;
		}

		return result;
	}

	/**
	 * A SilentException yields null, so callers must handle null as well as the result codes.
	 */
	public ApiResult.ResultCode fetchResult() throws DownloadException2 {
		try {
			return execute(String.format(ApiResult.buildUrl(StringDecryptor.regionMatches("*cw}kk{e\"cv?s}|\u007f:`rjp|b#hls}d1", 37)), url), null, context);
		} catch (SilentException e) {
			return null;
		}
	}

}
