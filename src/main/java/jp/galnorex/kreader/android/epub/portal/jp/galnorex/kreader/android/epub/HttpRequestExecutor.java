package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestExecutor extends ApiResult {

    @Override
    public int getTimeout() {
        return 3000;
    }

    @Override
    public final ResultCode executeRequest(HttpUriRequest request, Context c, Object... params) throws ApiException {
if( DebugLog.DEBUG ) DebugLog.logInfo( StringDecryptor.regionMatches( "", -1 ) + request.getMethod() + SubstringDecryptor.substring(67, "" ) + request.getURI() );
        ResultCode resultCode;
        DefaultHttpClient client = null;
        try {
            setHeader( request, StringDecryptor.regionMatches( "\u0002--* %3!&$", 1377 ), SubstringDecryptor.substring(48, "s}}`q" ) );
            client = new DefaultHttpClient();

            // タイムアウト設定
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, getTimeout());
            HttpConnectionParams.setSoTimeout(httpParams, getTimeout());

if( EpubApplication.useProxy ) {
    HttpParams params2 = client.getParams(); 
    String PROXY_HOST = SubstringDecryptor.substring(2337, "" );
    int PROXY_PORT = 8080;
    HttpHost proxy = new HttpHost( PROXY_HOST, PROXY_PORT ); 
    params2.setParameter( SubstringDecryptor.substring(817, "yfgd;dxmm\u007f5xxx~5-6n47)?1" ), proxy );
}
            
            

            // リクエスト実行
            HttpResponse response = client.execute(request);
            handleResponse( client, response );
if( DebugLog.DEBUG ) DebugLog.logDebug( SubstringDecryptor.substring(-20, "" ) + response.getStatusLine() );

            // 認証エラーの場合
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                return handleUnauthorized( request, response, c, params );
            }

            resultCode = checkStatus(response, params);
if( DebugLog.DEBUG ) DebugLog.logDebug( StringDecryptor.regionMatches( "", 145 ) );
            return resultCode;

        } catch (IOException e) {
            if( DebugLog.DEBUG ) DebugLog.logInfo( SubstringDecryptor.substring(3, "" ), e );
            throw new ApiException( StringDecryptor.regionMatches( "", 455 ), e );
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }
    }

}
