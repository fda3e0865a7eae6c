/*
 * Sends a device registration request and maps the HTTP status to a ResultCode. execute builds the
 * URL from several parts in order: the registration base URL, a fixed marker, the encrypted and
 * URL-encoded device id, a second marker, and the session id. It fails early, sending nothing, if
 * the device id is negative or its encoding comes out empty. handleResponse then judges the reply
 * by its status code alone.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;

import org.apache.http.HttpResponse;

public class VersionCheckRequest extends ApiResult {

	private Context context;

	public VersionCheckRequest(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the parent's timeout with 5000. The unit is set by how the parent uses this value.
	 */
	@Override
	public int getTimeout() {
		return 5000;
	}

	public ResultCode execute()
			throws ApiException {

		String baseUrl = UrlBuilder
				.getDeviceRegistUrl(this.context);

		int id = AppPreferences.getDeviceId(context);

		// Any negative stored id, for example -1, returns FAILURE before anything is encrypted or
		// sent.
		if (id < 0) {
			return ResultCode.FAILURE;
		}

		String encryptedId;

		try {

			String plainText = String.valueOf(id);
			// The id is encrypted first and then URL-encoded with a named charset. Any crypto or
			// IO error prints the trace and leaves the value empty, which the check below turns
			// into FAILURE.
			plainText = CipherHelper
					.encrypt(plainText);
			String charset = StringDecryptor.regionMatches("99(bh", -20);

			encryptedId = URLEncoder.encode(plainText, charset);

		} catch (InvalidKeyException
				| NoSuchPaddingException
				| InvalidAlgorithmParameterException
				| IllegalBlockSizeException
				| BadPaddingException
				| IOException e) {
			e.printStackTrace();

			encryptedId = "";
		}

		if (StrUtil
				.isEmpty(encryptedId)) {
			return ResultCode.FAILURE;
		}

		String authIdStr = StringDecryptor.regionMatches("c9;)ibgJ`8", -4);
		String idStr = StringDecryptor.regionMatches("%w`utafdBh0", 3);
		String userId = AuthSession.getSessionId(this.context);

		// The markers sit between the values. For id 42, the encrypted and encoded form of "42"
		// follows the first marker, and the session id follows the second.
		String url = baseUrl
				+ authIdStr + encryptedId + idStr + userId;

		return request(url, null,
				this.context);
	}

	@Override
	public ResultCode handleResponse(HttpResponse response,
			Object... optionalParameter)
	  throws ApiException
	{
		try {

			int responseCode = response.getStatusLine().getStatusCode();

			// Only 200 counts as success and only 400 maps to BAD_REQUEST. A 500 and every other
			// code give FAILURE.
			if (responseCode == 200) {
				return ResultCode.SUCCESS;
			} else if (responseCode == 400) {
				return ResultCode.BAD_REQUEST;
			} else if (responseCode == 500) {
				return ResultCode.FAILURE;
			} else {
				return ResultCode.FAILURE;
			}

		} catch (PortalTokenFailure e) {
			return null;
		}
	}

}
