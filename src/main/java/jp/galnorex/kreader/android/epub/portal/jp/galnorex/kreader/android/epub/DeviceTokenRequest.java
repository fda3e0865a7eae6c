/*
 * Fetches a token for the current user and stores it in app preferences. buildRequest reads the
 * saved user id, encrypts it with CipherHelper, URL-encodes it and appends it to the id URL before
 * calling executeRequest. handleResponse passes only HTTP 200 on to the parent's handling, and
 * parseJson reads one string field from a response object and saves it with
 * AppPreferences.saveToken. execute just delegates to buildRequest.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenRequest extends ApiResult {
    /**
     * Needed both to read the user id when building the URL and to save the token after parsing.
     */
    private Context context;

    public DeviceTokenRequest(Context context) {
        this.context = context;
    }

    @Override
    public int getPriority() {
        return 1000;
    }

	@Override
	public ResultCode parseJson(JSONObject objects, Object... args) throws JSONException, ApiException {
		try {
			// org.json getString throws when the key is absent, so a response without the field
			// never overwrites the stored token.
			String optString = objects.getString(StringDecryptor.regionMatches(",- 44", 1645));
			AppPreferences.saveToken(context, optString);
		} catch (JSONException e) {
			// The JSONException is kept as the cause of the ApiException that callers see.
			throw new ApiException(SubstringDecryptor.substring(152, "kmuiyP{ls`efGjsi|)mnx-cfcb"), e);
		}

		return ResultCode.SUCCESS;
	}

	@Override
	public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
		try {
			// The status code is also passed to the parent as an extra argument; any other status
			// returns FAILURE without reading the body.
			if (response.getStatusLine().getStatusCode() == 200) {
				return super.handleResponse(response, args, response.getStatusLine().getStatusCode());
			}

			return ResultCode.FAILURE;
		} catch (GenericApiException e) {
			return null;
		}
	}

	public ResultCode execute() throws ApiException {
		return buildRequest();
	}

	public ResultCode buildRequest() throws ApiException {
		String idUrl = UrlBuilder.getIdUrl(context);
		// Starting from an empty string means every caught exception below leaves it empty.
		String encodedValue = "";
        try {
            encodedValue = URLEncoder.encode(CipherHelper.encrypt(String.valueOf(AppPreferences.getUserId(context))), StringDecryptor.regionMatches("pra%1", 5));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty value, from a failed encryption or encoding step, ends the call with EMPTY
        // before any network request is made.
        if (StringUtils.isEmpty(encodedValue)) {
            return ResultCode.EMPTY;
        }
        // The encrypted id is appended directly after the fixed suffix, so it must already be
        // URL-encoded.
        return executeRequest(idUrl + StringDecryptor.regionMatches("}rie?", 158) + encodedValue, null, context);
    }
}
