package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the store API requests: builds the URLs, sends GET/POST through
 * {@link HttpRequestExecutor} and hands the response to the subclass hooks.
 */
public abstract class ApiResult {

    /**
     * A server answer's "result" string is matched to these names exactly, through RESULT_MAP.
     */
    public enum ResultCode {
        SUCCESS, OK, DONE, FAILURE, ERROR, UNAUTHORIZED, FORBIDDEN, NOT_FOUND, CONFLICT, BAD_REQUEST,
        HTTP_ERROR, SERVER_ERROR, CLIENT_ERROR, INTERNAL_ERROR, PARSE_ERROR, TIMEOUT, TOKEN_ERROR,
        AUTH_ERROR, SESSION_EXPIRED, REJECTED, RESTRICTED, INVALIDATED, INVALID_RESPONSE,
        UNKNOWN_STATUS, UNAVAILABLE, STATE_ERROR, RETRY, EMPTY, LIMIT_EXCEEDED,
        PURCHASE_BLOCKED, PURCHASE_REJECTED, OUT_OF_STOCK, CART_ERROR, PRODUCT_NOT_FOUND, FREE_PERIOD_ENDED,
        DOWNLOAD_ERROR, NOT_ALLOWED, DOWNLOADED, BLOCKED, BLOCKED_OTHER, ERROR_MESSAGE
    }

    /** System property holding the store server's address (scheme, host, port), e.g. for a local stand-in. */
    public static final String SERVER_PROPERTY = "kreader.server";

    /** Result codes of the server's JSON answers, by name. */
    public static final Map<String, ResultCode> RESULT_MAP = new HashMap<String, ResultCode>();

    static {
        // The map is keyed by the constant's name, so a server code must match it case for case.
        for (ResultCode code : ResultCode.values()) {
            RESULT_MAP.put(code.name(), code);
        }
    }

    /** The one setting for the store's address; every API and store URL starts with it. */
    public static String getServerUrl() {
        // When the property is unset, built URLs are bare paths such as "/epubapi/auth/token".
        return System.getProperty(SERVER_PROPERTY, "");
    }

    public static String buildUrl(String path) {
        return getServerUrl() + path;
    }

    /**
     * This and every static name down to decode return buildUrl(path) unchanged.
     */
    public static String buildPath(String path) {
        return buildUrl(path);
    }

    public static String resolve(String path) {
        return buildUrl(path);
    }

    public static String resolveUrl(String path) {
        return buildUrl(path);
    }

    public static String getApiUrl(String path) {
        return buildUrl(path);
    }

    public static String buildPrefix(String path) {
        return buildUrl(path);
    }

    public static String buildApiUrl(String path) {
        return buildUrl(path);
    }

    public static String template(String path) {
        return buildUrl(path);
    }

    public static String getPath(String path) {
        return buildUrl(path);
    }

    public static String decode(String path) {
        return buildUrl(path);
    }

    /** Reads the result code of a JSON answer; a code the map lacks is an invalid response. */
    public static ResultCode readResultCode(JSONObject json) {
        // A missing "result" or an unknown name both give INVALID_RESPONSE.
        ResultCode code = RESULT_MAP.get(json.optString("result"));
        return code != null ? code : ResultCode.INVALID_RESPONSE;
    }

    public ResultCode parse(JSONObject json) {
        return readResultCode(json);
    }

    // ---- settings

    public int getTimeout() {
        // Each setting falls back to the next, so all four are 30000 unless overridden. Overriding
        // getMaxRetries alone also changes the timeout.
        return getPriority();
    }

    public int getPriority() {
        return getCacheDuration();
    }

    public int getCacheDuration() {
        return getMaxRetries();
    }

    public int getMaxRetries() {
        // Every setting in the chain ends here. Transport reads it as the timeout through
        // getTimeout.
        return 30000;
    }

    // ---- sending

    public ResultCode request(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        // GET sends the parameters in the query string.
        return execute(createGet(url, params, context), context, args);
    }

    /**
     * This and the other Map-taking names down to prepareAndFetch all go to request, so they all
     * send GET.
     */
    public ResultCode fetch(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode execute(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode executeRequest(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode executeGet(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode getRequest(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode requestWith(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode requestApi(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    public ResultCode prepareAndFetch(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return request(url, params, context, args);
    }

    /**
     * POST sends the parameters as a UTF-8 form body, not in the URL.
     */
    public ResultCode post(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return execute(createPost(url, params, context), context, args);
    }

    public ResultCode send(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return post(url, params, context, args);
    }

    public ResultCode postRequest(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return post(url, params, context, args);
    }

    public ResultCode executePost(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        return post(url, params, context, args);
    }

    public HttpUriRequest createGet(String url, Map<String, String> params, Context context) {
        // The default resolve ignores the session id. An override may put it in the address.
        String target = resolve(url, AuthSession.getSessionId(context), context);
        if (params != null && !params.isEmpty()) {
            // Appends with "&" when the URL already has a query. For example, "/a?x=1" with {y:
            // "2"} gives "/a?x=1&y=2". Null or empty params add nothing.
            target += (target.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(toPairs(params), "UTF-8");
        }
        return new HttpGet(target);
    }

    public HttpPost createPost(String url, Map<String, String> params, Context context) throws ApiException {
        // Null params post an empty form.
        return createPost(url, params == null ? new ArrayList<NameValuePair>() : toPairs(params), context);
    }

    public HttpPost createPost(String url, List<NameValuePair> params, Context context) throws ApiException {
        HttpPost post = new HttpPost(resolve(url, AuthSession.getSessionId(context), context));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e.getMessage(), e);
        }
        return post;
    }

    private static List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Pair order follows the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    /** Hook: the address actually requested; a path without scheme goes to the store server. */
    public String resolve(String url, String sessionId, Context context) {
        // A URL containing "://" is used as given. Anything else, such as "/x", gets the server
        // prefix, so an absolute URL is never prefixed twice.
        return url.contains("://") ? url : getServerUrl() + url;
    }

    public static void setHeader(HttpUriRequest request, String name, String value) {
        request.setHeader(name, value);
    }

    public static void addHeader(HttpUriRequest request, String name, String value) {
        request.addHeader(name, value);
    }

    // ---- executing

    public ResultCode execute(HttpUriRequest request, Context context, Object... args) throws ApiException {
        // A request goes through execute, beforeRequest, prepareRequest, then executeRequest. An
        // override that does not call on stops the rest.
        return beforeRequest(request, context, args);
    }

    public ResultCode beforeRequest(HttpUriRequest request, Context context, Object... args) throws ApiException {
        return prepareRequest(request, context, args);
    }

    /** Hook for headers; sends the request. */
    public ResultCode prepareRequest(HttpUriRequest request, Context context, Object... args) throws ApiException {
        return executeRequest(request, context, args);
    }

    public ResultCode executeRequest(HttpUriRequest request, Context context, Object... args) throws ApiException {
        try {
            // A new Transport per request carries this request's overrides into the executor.
            return new Transport(this).executeRequest(request, context, args);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // no usable server address
            throw new ApiException(e.getMessage(), e);
        }
    }

    /** Hook: sees the raw response before its status is checked. */
    public void handleResponse(DefaultHttpClient client, HttpResponse response) {
    }

    public ResultCode handleUnauthorized(HttpUriRequest request, HttpResponse response, Context context, Object... args) throws ApiException {
        // A 401 goes through processResponse, checkStatus and interpretResponse before reaching
        // handleResponse.
        return processResponse(request, response, context, args);
    }

    /** Hook for a 401 answer (a token refresh); by default the status goes to {@link #checkStatus}. */
    public ResultCode processResponse(HttpUriRequest request, HttpResponse response, Context context, Object... args) throws ApiException {
        return checkStatus(response, args);
    }

    public ResultCode checkStatus(HttpResponse response, Object... args) throws ApiException {
        return interpretResponse(response, args);
    }

    public ResultCode interpretResponse(HttpResponse response, Object... args) throws ApiException {
        return handleResponse(response, args);
    }

    /** Hands the body to the stream hooks; subclasses check the status first. */
    public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            // A response without a body counts as success, and no result code is read.
            return ResultCode.SUCCESS;
        }
        InputStream in = null;
        try {
            in = entity.getContent();
            return parseStream(in, args);
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        } finally {
            // The stream is closed whatever parseStream returns or throws.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- parsing: each hook defaults to the next one

    public ResultCode parseStream(InputStream in, Object... args) throws ApiException {
        // The stream passes through parse, parseResponse, parseRecords and processStream before
        // reaching storeStream.
        return parse(in, args);
    }

    public ResultCode parse(InputStream in, Object... args) throws ApiException {
        return parseResponse(in, args);
    }

    public ResultCode parseResponse(InputStream in, Object... args) throws ApiException {
        return parseRecords(in, args);
    }

    public ResultCode parseRecords(InputStream in, Object... args) throws ApiException {
        return processStream(in, args);
    }

    public ResultCode processStream(InputStream in, Object... args) throws ApiException {
        return storeStream(in, args);
    }

    public ResultCode storeStream(InputStream in, Object... args) throws ApiException {
        // The whole body is read as one JSON object.
        JSONObject json = JsonHelper.readJsonObject(in);
        try {
            return parseJson(json, args);
        } catch (JSONException e) {
            // A JSONException from the hooks is rethrown as DownloadException2 with the same
            // message.
            throw new DownloadException2(e.getMessage(), e);
        }
    }

    public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
        // The JSON passes through parseResult and the names after it in order, ending at
        // execute(JSONObject).
        return parseResult(json, args);
    }

    public ResultCode parseResult(JSONObject json, Object... args) throws JSONException, ApiException {
        return storeResult(json, args);
    }

    public ResultCode storeResult(JSONObject json, Object... args) throws JSONException, ApiException {
        return applyJson(json, args);
    }

    public ResultCode applyJson(JSONObject json, Object... args) throws JSONException, ApiException {
        return processJson(json, args);
    }

    public ResultCode processJson(JSONObject json, Object... args) throws JSONException, ApiException {
        return parseResponse(json, args);
    }

    public ResultCode parseResponse(JSONObject json, Object... args) throws JSONException, ApiException {
        return parseResponseBody(json, args);
    }

    public ResultCode parseResponseBody(JSONObject json, Object... args) throws JSONException, ApiException {
        return parseBody(json, args);
    }

    public ResultCode parseBody(JSONObject json, Object... args) throws JSONException, ApiException {
        return execute(json, args);
    }

    /** Last hook: the result code the server put in its answer. */
    public ResultCode execute(JSONObject json, Object... args) throws JSONException, ApiException {
        return readResultCode(json);
    }

    /** Runs the request through {@link HttpRequestExecutor} with the hooks of the request that owns it. */
    private static final class Transport extends HttpRequestExecutor {
        private final ApiResult owner;

        Transport(ApiResult owner) {
            this.owner = owner;
        }

        @Override
        public int getTimeout() {
            // Read at call time, so a subclass override of getTimeout applies.
            return owner.getTimeout();
        }

        @Override
        public void handleResponse(DefaultHttpClient client, HttpResponse response) {
            owner.handleResponse(client, response);
        }

        @Override
        public ResultCode handleUnauthorized(HttpUriRequest request, HttpResponse response, Context context, Object... args) throws ApiException {
            return owner.handleUnauthorized(request, response, context, args);
        }

        @Override
        public ResultCode checkStatus(HttpResponse response, Object... args) throws ApiException {
            return owner.checkStatus(response, args);
        }
    }
}
