/*
 * Builds a query-string fragment in the background from the device token and the server time.
 * runInBackground first reads the token, requesting one if none is stored. It then fetches the
 * server time, encrypts the token with that time, URL-encodes the output and adds a prefix. Any
 * DownloadException2 along the way makes the result null. onPreExecute calls the listener's
 * onStart, and onPostExecute passes the string to onResult and then calls onFinish. The context
 * and listener are set once in the constructor and used by both the background step and the
 * callbacks.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.Time;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

/**
 * Gets the server time and builds an encrypted, URL-encoded
 * query-string fragment from it and the device token. The result is
 * null if the fragment could not be built.
 */
public class ServerTimeTask extends AsyncTaskWrapper {
  /**
   * Application context.
   */
  private Context context;

  /** 
   * Listener informed when the task starts, delivers its result and
   * finishes.
   */
  private ResultListener listener;
  
  /**
   * Receives the progress and result of a ServerTimeTask.
   */
  public interface ResultListener {
    /**
     * Called from onPreExecute, after the superclass step.
     */
    public void onStart();
    /**
     * Receives null when any step of the background work failed.
     */
    public void onResult(String result);
    /**
     * Called immediately after onResult returns.
     */
    public void onFinish();
  }
  
  /**
   * Create this task to get query string component
   */
  public ServerTimeTask(Context context, ResultListener listener) {
    // The context is used on the background thread for the token and server-time lookups.
    this.context = context;
    this.listener = listener;
  }
  
  /**
   * May return null: getServerTime returns null when the fetch does not succeed, and an
   * AuthFailure also yields null. The value goes on to encodeSignature as is.
   */
  private final Time fetchTime() throws DownloadException2 {
    try {
      return ServerTimeClient.getServerTime(context);
    } catch (AuthFailure e) {
      return null;
    }
  }
  
  /**
   * Each cryptographic or I/O failure is rethrown as DownloadException2, which runInBackground
   * turns into a null result. The encrypted text is URL-encoded so it can sit inside a query
   * string.
   */
  private final String encodeSignature(String timestamp, Time time) throws DownloadException2 {
    try {
      String signature = CipherHelper.encrypt(timestamp, time);
      String encoded = URLEncoder.encode(signature, SubstringDecryptor.substring(98, "77\"h~"));
      return encoded;
    } catch (InvalidKeyException e) {
      throw new DownloadException2(e);
    } catch (NoSuchPaddingException e) {
      throw new DownloadException2(e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new DownloadException2(e);
    } catch (IllegalBlockSizeException e) {
      throw new DownloadException2(e);
    } catch (BadPaddingException e) {
      throw new DownloadException2(e);
    } catch (IOException e) {
      throw new DownloadException2(e);
    }
  }
  
  /**
   * Each branch compares two constant strings. The first branch that matches prepends its prefix
   * to the encoded text, and null is returned if neither matches.
   */
  private final String buildRequestUrl(String encoded) throws DownloadException2 {
    if (SubstringDecryptor.substring(297, "{ogil}j").equals(StringDecryptor.regionMatches("k\u007fwy|mz", 153))) {
      return new StringBuilder().append(SubstringDecryptor.substring(5, "#uno4")).append(encoded).toString();
    }
    if (SubstringDecryptor.substring(6, "bbj|m").equals(SubstringDecryptor.substring(40, "zlfnm~k"))) {
      return new StringBuilder().append(StringDecryptor.regionMatches("5g|q*", 2867)).append(encoded).toString();
    }
    return null;
  }

  /**
   * Returns the stored device token, requesting one first if none is
   * stored yet.
   */
  private final String readDeviceToken() throws DownloadException2 {
    try {
      int deviceToken = AppPreferences.getDeviceToken(context);

      // A stored value of -1 means no token exists yet. The token is requested, and then the
      // stored value is read again.
      if (-1 == deviceToken) {
        ApiResult.ResultCode code = ApiResult.ResultCode.SUCCESS;
        ApiResult.ResultCode result = new DeviceTokenRequest(context).execute();
        // Any code other than SUCCESS aborts through DownloadException2, so the task result
        // becomes null.
        if (code != result) {
          throw new DownloadException2();
        }

        deviceToken = AppPreferences.getDeviceToken(context);
      }

      // The token is returned as a decimal string, so 42 becomes "42".
      return String.valueOf(deviceToken);
    } catch (AuthFailure error) {
      return null;
    }
  }

  @Override
  public Object doInBackground(Object[] params) {
    try {
      // An AuthFailure raised by the background step becomes a null result.
      return runInBackground((Void[]) params);
    } catch (AuthFailure f) {
      return null;
    }
  }
  
  /**
   * The order is fixed because the token and the time are both inputs to the encryption. The first
   * DownloadException2 stops the chain and returns null. The arguments are not read.
   */
  public String runInBackground(Void... ignored) {
    try {
      String token = readDeviceToken();
      Time now = fetchTime();
      String encoded = encodeSignature(token, now);
      String fragment = buildRequestUrl(encoded);
      return fragment;
    } catch (DownloadException2 e) {
      return null;
    }
  }

  /**
   * The superclass step runs first, then onResult, then onFinish. An AuthFailure from any of them
   * skips the rest without notice.
   */
  public void deliverResult(String result) {
    try {
      super.onPostExecute(result);
      listener.onResult(result);
      listener.onFinish();
    } catch (AuthFailure f) {
    }
  }

  @Override
  public void onPostExecute(Object result) {
    try {
      // The result comes from runInBackground, so it is a String or null.
      deliverResult((String) result);
    } catch (AuthFailure f) {
    }
  }

  @Override
  public void onPreExecute() {
    try {
      // The superclass step runs before the listener is told the task has started.
      super.onPreExecute();
      listener.onStart();
    } catch (AuthFailure f) {
    }
  }
}
