package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SessionRequest extends BaseRequest {
    private Context context;

    public SessionRequest(Context context) {
        this.context = context;
    }

    public ApiResult.ResultCode checkSession() throws ApiException {
        try {
            String template = UrlBuilder.getPortalPathUrl(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 5), context);
            String url = String.format(template, AuthSession.getAuthToken(context));

            return request(url, null, context);
        } catch (SessionAbortException e) {
            return null;
        }
    }

    @Override
    public ApiResult.ResultCode parseStream(InputStream is, Object... args) throws ApiException {
        ResultCode result = ResultCode.SUCCESS;
        JSONObject obj = JsonHelper.readJsonObject(is);
        try {
            boolean succeeded = JsonHelper.optBoolean(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(13, ""), false, obj);
            if (!succeeded) {
                return ResultCode.FAILURE;
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logInfo(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 54) + e.getMessage());
            }
            return ResultCode.PARSE_ERROR;
        }
        return result;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
        try {
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new ApiException("", ResultCode.FAILURE);
            }
            return super.handleResponse(response, args);
        } catch (SessionAbortException e) {
            return null;
        }
    }
}
