/*
 * Sends post information for one item, identified by its key and ContentKind, to a portal URL and
 * turns the HTTP status into a ResultCode. fetch builds the URL with UrlBuilder and takes the
 * query parameters from AppPreferences. It then optionally logs each parameter and calls
 * prepareAndFetch. The response is judged only by its status code, and getTimeout raises the
 * timeout to 10000.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord.ContentKind;

import org.apache.http.HttpResponse;

/**
 * 投稿情報の送信APIに接続します。
 *
 */
public class PostInfoRequest extends AuthenticatedRequestHandler
{
   private Context context;
   private ContentKind contentKind;
   private String key;

   public PostInfoRequest( Context context, String key, ContentKind contentKind )
   {
      this.context = context;
      this.key = key;
      this.contentKind = contentKind;

   }

   public ResultCode fetch() throws DownloadException2
   {
      try
      {
         String url = UrlBuilder.getPortalPathUrl( SubstringDecryptor.decrypt( 39, "(my\u007fim}g }h=c{fb8qw|t" ), context );
         Map<String, String> queryParams = AppPreferences.getPostParams( context, this.key, contentKind );

         // Each parameter is logged as one line of key, separator and value, and only when
         // AppLog.enabled is true.
         if( AppLog.enabled == true )
         {
            for( Map.Entry<String, String> param : queryParams.entrySet() )
            {
               AppLog.debug( param.getKey() + SubstringDecryptor.decrypt( 77, "" ) + param.getValue() );
            }
         }
         return prepareAndFetch( url, queryParams, context );
      }
      catch( PortalNetworkException2 e )
      {
         // A PortalNetworkException2 gives null instead of a ResultCode.
         return null;
      }
   }

   @Override
   public ResultCode handleResponse( HttpResponse response, Object... args ) throws DownloadException2
   {
      try
      {
         int statusCode = response.getStatusLine().getStatusCode();

         // 200 is SUCCESS, 400 is BAD_REQUEST and 401 is UNAUTHORIZED; any other status, such as
         // 404 or 500, is HTTP_ERROR. The response body is never read.
         switch( statusCode )
         {
            case 200:
               return ResultCode.SUCCESS;
            case 400:
               return ResultCode.BAD_REQUEST;
            case 401:
               return ResultCode.UNAUTHORIZED;
            default:
               return ResultCode.HTTP_ERROR;
         }
      }
      catch( PortalNetworkException2 e )
      {
         return null;
      }
   }

   @Override
   public int getTimeout()
   {
      // This override replaces the handler's default timeout with 10000 for this request only.
      return 10000;
   }

}
