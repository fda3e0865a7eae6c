package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

import org.apache.http.NameValuePair;

/**
 * A request that posts its parameters as a form.
 */
public abstract class BaseRequest extends ApiResult {

    @Override
    public int getTimeout() {
        // Goes through getTimeoutMs, so overriding that sets the transport's timeout. By default
        // it still follows ApiResult's chain to 30000.
        return getTimeoutMs();
    }

    public int getTimeoutMs() {
        return super.getTimeout();
    }

    public ResultCode send(String url, List<NameValuePair> params, Context context, Object... args) throws ApiException {
        // Posts the prepared pairs as given, so a name may repeat, which a Map cannot hold.
        return execute(createPost(url, params, context), context, args);
    }

    public ResultCode sendList(String url, List<NameValuePair> params, Context context, Object... args) throws ApiException {
        return send(url, params, context, args);
    }

    public ResultCode doRequest(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return post(url, params, context, args);
    }

    public ResultCode executeFormRequest(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return post(url, params, context, args);
    }
}
