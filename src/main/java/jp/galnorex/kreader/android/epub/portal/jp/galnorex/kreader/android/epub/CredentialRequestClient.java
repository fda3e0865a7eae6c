package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

  /**
   * Sends a login and password to the sign in service.
   */
  public class CredentialRequestClient extends AuthenticatedRequestHandler {
    /**
     * Singleton instance.
     */
    private static CredentialRequestClient instance;
    
    /**
     * Full path to service url.
     */
    private static String endpointUrl;

    static {
      try {
        instance = new CredentialRequestClient();
        endpointUrl = ApiResult.buildUrl(StringDecryptor.regionMatches("", -68));
      } catch (ServiceUnavailableException ex) {
      }
    }
  
    
    public static ResultCode submitCredentials(String login, String password, Context context) 
        throws DownloadException2 {
      try {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SubstringDecryptor.substring(665, ""), login);
        params.put(StringDecryptor.regionMatches("", 1325), password);
        return instance.send(endpointUrl, params, context);
      } catch (ServiceUnavailableException ex) {
        return null;
      }
    }
  }
