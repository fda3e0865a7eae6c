/*
 * Fetches a token from the server. fetchToken encrypts a string made from the given timestamp with
 * CipherHelper, using the stored context, and posts it as a single form parameter to a URL from
 * ApiResult.buildUrl. It then returns whatever the token field holds. parseResponseBody fills that
 * field. checkStatus turns any reply other than 200 into HTTP_ERROR before it defers to the
 * superclass.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ResponseException;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTokenRequest extends ApiResult {

    private Context context;
    /**
     * parseResponseBody sets this and fetchToken reads it. It starts as null and keeps its last
     * value between calls.
     */
    private String token;

    public ApiTokenRequest( Context ctx ) {
        context = ctx;
    }

    // Encrypts the data and returns it in encoded text form, or null on failure
    private static String encodeWithContext(String data, Context context) {
        String out = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input encrypts according to
            // the device's default encoding.
            byte[] bytes = CipherHelper.encrypt(data.getBytes(), context);
            out = CipherHelper.encode(bytes);
        }
        catch (Exception e) {
            // Any exception in encryption or encoding ends here, including one from a null data
            // argument, so the caller posts a null value.
            out = null;
        }
        return out;
    }


    @Override
    public int getTimeout() {
        // The request machinery reads this value. HttpRequestExecutor returns 3000 from its own
        // getTimeout and applies it as milliseconds.
        return 2000;
    }

    @Override
    public ResultCode parseResponseBody(JSONObject response, Object... params) throws JSONException, ApiException {
        try {
            // If optString throws ResponseException, token keeps its earlier value and the method
            // returns null instead of a result code.
            token = JsonHelper.optString( StringDecryptor.regionMatches( "mupys", 1593 ), response );
            return ResultCode.SUCCESS;
        }
        catch( ResponseException e ) {
            return null;
        }
    }

    @Override
    public ResultCode checkStatus(HttpResponse response, Object... params) throws ApiException {
        try {
            // Every status other than 200 gives HTTP_ERROR without consulting the superclass,
            // other 2xx codes such as 204 included.
            if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) 
                return ResultCode.HTTP_ERROR;
            return super.checkStatus(response, params );
        }
        catch( ResponseException e ) {
            // A ResponseException from the superclass check is swallowed and comes back as a null
            // result code.
            return null;
        }
    }

    public String fetchToken( long currentTimestamp ) throws ApiException {
String url = ApiResult.buildUrl( StringDecryptor.regionMatches( ",auseiyc$m}~ qa{g{~sy", 3 ) );
        Map<String, String> postParams = new HashMap<String, String>();
// The plaintext is the decoded string followed by the decimal timestamp, so 12345 appends the five
// characters 12345. If encryption fails, xp is null.
String xp = encodeWithContext( StringDecryptor.regionMatches( "pv;", 4 ) + String.valueOf( currentTimestamp ), context );
        postParams.put( SubstringDecryptor.substring(30, "fo" ), xp );
// This runs only when DebugLog.DEBUG is set. The format gets the class name, the timestamp and the
// encoded value.
if( DebugLog.DEBUG ) DebugLog.logDebug( String.format( StringDecryptor.regionMatches( "", 6 ), getClass().getSimpleName(), currentTimestamp, xp ) );

        // token is read after postRequest returns, so it holds what parseResponseBody stored, or
        // an older value if nothing was stored.
        postRequest( url, postParams, context );
        return token;
    }
}
