package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that reads its whole body itself and may answer from cached items
 * when the server has none.
 */
public abstract class ApiResult2 extends ApiResult {

    @Override
    public String resolve(String url, String sessionId, Context context) {
        // Goes through resolveUrl, so a subclass can change the address by overriding either name.
        return resolveUrl(url, sessionId, context);
    }

    public String resolveUrl(String url, String sessionId, Context context) {
        return super.resolve(url, sessionId, context);
    }

    @Override
    public ResultCode parseStream(InputStream in, Object... args) throws DownloadException2 {
        // The body goes straight to parseBody, which skips storeStream and the whole JSON hook
        // chain.
        return parseBody(in, args);
    }

    public abstract ResultCode parseBody(InputStream in, Object... args) throws DownloadException2;

    public abstract ResultCode loadCachedItems(JSONObject json, Object... args) throws JSONException, DownloadException2;
}
