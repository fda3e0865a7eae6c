package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.stubs.StoreServer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request rules the server jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    // started before any request class loads: some keep the address they build at load
    private StoreServer server;

    @Before
    public void startServer() {
        server = StoreServer.start();
    }

    private static HttpResponse answer(int status, String json) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        if (json != null) {
            response.setEntity(new StringEntity(json, "UTF-8"));
        }
        return response;
    }

    private static String outcome(ApiResult request, int status) throws Exception {
        try {
            return String.valueOf(request.handleResponse(answer(status, null)));
        } catch (ApiException e) {
            return "ApiException" + e.getMessage();
        }
    }

    // Every address starts with the one server setting; a full URL is kept; GET parameters are appended.
    @Test
    public void addressesStartWithTheServerSetting() throws Exception {
        String server = this.server.url();
        ApiResult request = new VersionCheckRequest(ctx);
        assertEquals(server + "/epubapi/my/bookshelfset/list", ApiResult.buildUrl("/epubapi/my/bookshelfset/list"));
        assertEquals(server + "/a?x=1&k=v+w", request.createGet("/a?x=1", Collections.singletonMap("k", "v w"), ctx).getURI().toString());
        assertEquals("http://example.com/b?k=v", request.createGet("http://example.com/b", Collections.singletonMap("k", "v"), ctx).getURI().toString());
        HttpPost post = request.createPost("/c", Collections.singletonMap("k", "v w"), ctx);
        assertEquals(server + "/c", post.getURI().toString());
        assertEquals("k=v+w", EntityUtils.toString(post.getEntity()));
        assertEquals(server + "/p", UrlBuilder.getPortalPathUrl("/p", ctx));
        assertEquals(server + "/mypage/subscription", UrlBuilder.getMypageUrl(ctx));
    }

    // The status codes each handleResponse/checkStatus maps.
    @Test
    public void statusCodesMapToResultCodes() throws Exception {
        Map<String, String> got = new LinkedHashMap<String, String>();
        got.put("session 400", outcome(new SessionRequest(ctx), 400));
        got.put("session 404", outcome(new SessionRequest(ctx), 404));
        got.put("session 500", outcome(new SessionRequest(ctx), 500));
        got.put("token 404", outcome(new TokenRequest(), 404));
        got.put("token 500", outcome(new TokenRequest(), 500));
        got.put("device 500", outcome(new DeviceTokenRequest(ctx), 500));
        got.put("apitoken 500", String.valueOf(new ApiTokenRequest(ctx).checkStatus(answer(500, null))));
        got.put("list 404", outcome(new EpubListRequest(ctx, null), 404));
        got.put("list 500", outcome(new EpubListRequest(ctx, null), 500));
        got.put("commit 409", outcome(new SyncDateRequest(null, null, null, null, ctx), 409));
        got.put("commit 500", outcome(new SyncDateRequest(null, null, null, null, ctx), 500));
        got.put("batch 200", outcome(new BookshelfBatchRequest(ctx, null), 200));
        got.put("batch 400", outcome(new BookshelfBatchRequest(ctx, null), 400));
        got.put("batch 500", outcome(new BookshelfBatchRequest(ctx, null), 500));
        got.put("post 401", outcome(new PostRequest(), 401));
        got.put("post 403", outcome(new PostRequest(), 403));
        got.put("post 409", outcome(new PostRequest(), 409));
        got.put("post 500", outcome(new PostRequest(), 500));
        got.put("version 200", outcome(new VersionCheckRequest(ctx), 200));
        got.put("version 400", outcome(new VersionCheckRequest(ctx), 400));
        got.put("version 500", outcome(new VersionCheckRequest(ctx), 500));
        got.put("snapshot 200", outcome(new XmlSnapshotRequest(ctx, null, null), 200));
        got.put("snapshot 500", outcome(new XmlSnapshotRequest(ctx, null, null), 500));
        got.put("progress 500", outcome(new ProgressRequest(ctx), 500));
        got.put("count 500", outcome(new CountRequest(), 500));
        got.put("items 500", outcome(new ItemListParser(), 500));
        got.put("api 404", outcome(new ApiRequest(ctx, null, ""), 404));
        got.put("fetcher 404", outcome(new ItemFetcher(ctx, null, ""), 404));
        got.put("sync 500", outcome(new SyncRequest(ctx, null, null), 500));
        got.put("cache 500", outcome(new ResponseHandler(ctx, "", null), 500));
        got.put("commands 404", String.valueOf(new SyncRequest2(ctx, null, Collections.singletonList("c")).checkStatus(answer(404, null))));
        got.put("commands 409", String.valueOf(new SyncRequest2(ctx, null, Collections.singletonList("c")).checkStatus(answer(409, null))));
        assertEquals("{session 400=UNAVAILABLE, session 404=INVALID_RESPONSE, session 500=ApiException FAILURE,"
                + " token 404=NOT_FOUND, token 500=FAILURE, device 500=FAILURE, apitoken 500=HTTP_ERROR,"
                + " list 404=NOT_FOUND, list 500=UNKNOWN_STATUS, commit 409=ApiExceptionbookshelfSet deleted CONFLICT,"
                + " commit 500=ApiExceptionbookshelfSet deleted FAILURE, batch 200=SUCCESS, batch 400=RETRY,"
                + " batch 500=SERVER_ERROR, post 401=UNAUTHORIZED, post 403=FORBIDDEN, post 409=CONFLICT,"
                + " post 500=HTTP_ERROR, version 200=SUCCESS, version 400=BAD_REQUEST, version 500=FAILURE,"
                + " snapshot 200=SUCCESS, snapshot 500=HTTP_ERROR, progress 500=FAILURE, count 500=ApiException 500,"
                + " items 500=ApiException 500, api 404=NOT_FOUND, fetcher 404=STATE_ERROR, sync 500=SERVER_ERROR,"
                + " cache 500=ERROR, commands 404=DONE, commands 409=CONFLICT}", got.toString());
    }

    // Without a session: the session check fails, the token endpoint refuses to renew, the app's token
    // is not there; the store answers and each request maps it.
    @Test
    public void signedOutRequestsAreRefused() throws Exception {
        assertEquals(ResultCode.FAILURE, new SessionRequest(ctx).checkSession());
        assertEquals(ResultCode.UNAUTHORIZED, AccessTokenRequest.fetchWithCredentials(ctx, Collections.<String, String>emptyMap()));
        assertEquals(ResultCode.NOT_FOUND, new TokenRequest().fetch(ctx));
        assertEquals(java.util.Arrays.asList("GET /epubapi/auth/session/", "POST /epubapi/auth/token",
                "GET /epubapi/app/token?os=" + android.os.Build.VERSION.RELEASE), server.requests());
    }

    // A 200 JSON answer is read as utf-8 by JsonHelper.
    @Test
    public void jsonAnswersAreRead() throws Exception {
        assertEquals(ResultCode.FAILURE, new SessionRequest(ctx).handleResponse(answer(200, "{\"a\":1}")));
        assertEquals(0, JsonHelper.readJsonArray(new ByteArrayInputStream("[]".getBytes("UTF-8"))).length());
        assertEquals(ResultCode.SUCCESS, new EpubListRequest(ctx, null).parseResponse(new ByteArrayInputStream("[]".getBytes("UTF-8"))));
    }

    // Parsers whose JSON keys are plain code.
    @Test
    public void parsesAnswersWithPlainKeys() throws Exception {
        assertEquals(ResultCode.SUCCESS, new DeviceTokenRequest(ctx).parseJson(new JSONObject("{\"acode\":\"42\"}")));
        assertEquals(42, AppPreferences.getDeviceToken(ctx));
        try {
            new DeviceTokenRequest(ctx).parseJson(new JSONObject("{}"));
            fail();
        } catch (ApiException e) {
            assertEquals("storeMessageCount get miss", e.getMessage());
        }
        assertEquals(ResultCode.SUCCESS, new SyncDateRequest(null, null, null, null, ctx).parseJson(new JSONObject("{\"setUpdateTime\":\"2024-01-02 03:04:05\"}")));
    }
}
