/*
 * Signs a member in by sending login, password and the device's public key, then stores the
 * returned tokens and member details on success. The static initializer builds the singleton and
 * the endpoint URL. submitCredentials fills a parameter map and passes it to the inherited send.
 * parseJson reads the answer and expects a Context as its first extra argument, which
 * submitCredentials passes as the last argument to send. A device key pair is generated the first
 * time no private key is stored.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import org.json.JSONException;
import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.KeyStorage;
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
        endpointUrl = ApiResult.buildUrl(StringDecryptor.regionMatches("3xnj\" 2*k$33 f&$+$ ", -68));
      } catch (ServiceUnavailableException ex) {
      }
    }
  
    
    /**
     * Returns the code produced by send. Returns null when the service is unavailable or when key
     * generation, storage or encoding fails.
     */
    public static ResultCode submitCredentials(String login, String password, Context context) 
        throws DownloadException2 {
      try {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SubstringDecryptor.substring(665, "uu|usW{"), login);
        params.put(StringDecryptor.regionMatches("}o|cf}ap", 1325), password);
        // the device's key pair, made once: the store wraps each book's content key with its public key
        if (KeyStorage.loadPrivateKey(context) == null) {
          // The pair is created under the password held in AuthSession.SECRET and only when no
          // private key is found, so later sign-ins reuse the same key.
          KeyStorage.saveKeyPair(AuthSession.SECRET.toCharArray(), context);
        }
        // The saved key bytes are sent as a US-ASCII string. An encoding failure is an IOException
        // and ends in a null result below.
        params.put("publicKey", new String(KeyStorage.readSavedKeyData(context), "US-ASCII"));
        return instance.send(endpointUrl, params, context, context);
      } catch (ServiceUnavailableException | GeneralSecurityException | IOException ex) {
        return null;
      }
    }

    /** A signed-in answer carries the session, its tokens and the member's id and status: they are stored. */
    @Override
    public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
      // Any code other than SUCCESS is returned with nothing stored. Tokens are stored before the
      // user fields, so a missing userId or userStatus throws JSONException after the tokens are
      // already saved.
      ResultCode result = readResultCode(json);
      if (result == ResultCode.SUCCESS) {
        AccessTokenRequest.store((Context) args[0], json);
        AppPreferences.setUser((Context) args[0], json.getInt("userId"), json.getInt("userStatus"));
      }
      return result;
    }
  }
