/*
 * Sends a single bookshelf id to an authenticated endpoint through one shared static instance. The
 * static block creates that instance and its URL once when the class loads; if
 * InvalidStateException is thrown there, it is swallowed and any field not yet assigned stays
 * null.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;

public class BookshelfRequest extends AuthenticatedRequestHandler
{
   private static BookshelfRequest instance;
   private static String url;

   static
   {
      try
      {
         instance = new BookshelfRequest();
         url = buildUrl( StringDecryptor.decrypt( "h-9?)-='`=(}1;:=$0<6=s171k", 103 ) );
      }
      catch( InvalidStateException e )
      {
      }
   };

   public static ResultCode request( String bookshelfId, Context context ) throws DownloadException2
   {
      try
      {
         Map<String, String> queryParams = new HashMap<String, String>();
         // The query holds a single parameter, the bookshelf id; an InvalidStateException while
         // fetching gives null instead of a ResultCode.
         queryParams.put( StringDecryptor.decrypt( "akjmt`lfmEi", 3 ), bookshelfId );

         return instance.prepareAndFetch( url, queryParams, context );
      }
      catch( InvalidStateException e )
      {
         return null;
      }
   }
}
