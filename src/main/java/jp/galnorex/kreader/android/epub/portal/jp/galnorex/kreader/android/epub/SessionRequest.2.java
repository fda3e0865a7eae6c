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

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.apache.http.HttpResponse;

/**
 * Sends a request carrying the encrypted device id and the user token.
 */
public class SessionRequest extends ApiResult {
    
    public SessionRequest(Context context) {
        this.context = context;
    }
    
    private Context context;

    /**
     * Prepare the url query/encode...etc
     * 
     * @return the result of the request
     * @throws DownloadException2
     */
    public ResultCode sendRequest() throws DownloadException2 {
        String url = UrlBuilder.getDeviceRegistUrlPlain(context);
        int deviceId = AppPreferences.getDeviceRegistId(context);
        
        if (deviceId < 0) {
            return ResultCode.FAILURE;
        }
        String enc = "";
        try {
            enc = URLEncoder.encode(CipherHelper.encrypt(String.valueOf(deviceId)),SubstringDecryptor.decode(63, ""));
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
        
        if (StringUtils.isEmpty(enc)) {
            return ResultCode.FAILURE;
        }
        
        url += SubstringDecryptor.decode(-121, "") + enc + SubstringDecryptor.decode(108, "") + AuthSession.getUserToken(context);

        return request(url, null, context);
    }

    @Override
    public int getPriority() {
        return 5000;
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args) throws DownloadException2 {
        try {
            switch (response.getStatusLine().getStatusCode()) {
                case 200: // Success
                    return ResultCode.SUCCESS;
                case 400:
                    return ResultCode.UNAVAILABLE;
                case 404:
                    return ResultCode.INVALID_RESPONSE;
                case 500: // Internal Server Error
                    return ResultCode.FAILURE;
                default:
                    return ResultCode.FAILURE;
            }
        } catch (StorageException se) {
        }
        return null;
    }
}
