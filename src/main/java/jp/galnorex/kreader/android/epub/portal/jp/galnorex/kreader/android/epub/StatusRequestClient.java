/*
 * Requests the resource at the base URL followed directly by a login id, sending one fixed
 * parameter. The static initializer builds the singleton and the base URL. fetchStatus returns the
 * inherited send's result code, or null when AuthException is thrown.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

  /**
   * Sends a request for the resource whose path is appended to the
   * base URL.
   */
  public class StatusRequestClient extends AuthenticatedRequestHandler {
    /** Singleton instance. */
    private static StatusRequestClient instance;
    
    /** Prefix of the request URL. */
    private static String baseUrl;
  
    static {
      try {
        instance = new StatusRequestClient();
        baseUrl = ApiResult.buildUrl(SubstringDecryptor.substring(95, "p%17!%5/h%0e88,::#~"));
      } catch (AuthException ae) {
      }
    }
  
    public static ResultCode fetchStatus(String loginId, Context context) throws DownloadException2 {
      try {
        Map<String, String> params = new HashMap<String, String>();
        // Both the key and the value are constants, so every call sends the same parameter map.
        params.put(SubstringDecryptor.substring(-46, "4<&87#"), SubstringDecryptor.substring(1539, "iwjh"));
        // The appended empty string adds nothing. The login id follows the base URL directly and
        // is not encoded.
        String location = new StringBuilder()
            .append(baseUrl)
            .append("")
            .append(loginId).toString();
        return instance.send(location, params, context);
      } catch (AuthException ex) {
        return null;
      }
    }
  }
