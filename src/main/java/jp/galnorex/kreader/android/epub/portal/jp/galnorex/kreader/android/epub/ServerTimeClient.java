package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.Time;
import android.util.TimeFormatException;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the server time. A new request is issued only when the last
 * one does not lie more than a minute ahead of the device clock.
 */
public class ServerTimeClient extends ApiResult {
  /**
   * Singleton instance of this client.
   */
  private static ServerTimeClient instance;

  /**
   * Time parsed from the last successful server response.
   */
  public static Time cachedTime;

  /**
   * System time when last request was issued.
   */
  public static long lastRequestMillis;

  /**
   * Full path to service url.
   */
  public static String requestUrl;
  
  static {
    try {
      instance = new ServerTimeClient();
      requestUrl = ApiResult.buildUrl(StringDecryptor.regionMatches("n'31''7!f>\"!(", 1377));
    } catch (PortalParseException pfe) {
    }
  }
  
  /**
   * Get current server time. May return null value if server time
   * couldn't be determined.
   *
   * @param context application context providing http services
   * 
   * @throws DownloadException2 if service interaction fails
   * @return server time
   */
  public static Time getServerTime(Context context) throws DownloadException2 {
    try {
      long now = System.currentTimeMillis();
      if (lastRequestMillis > now) {
        lastRequestMillis = 0;
      }
      if (lastRequestMillis <= (now + 60000L)) {
        lastRequestMillis = now;
        if (instance.fetch(requestUrl, null, context) != ResultCode.SUCCESS) {
          return null;
        }
      }

      return cachedTime;
    } catch (PortalParseException pfe) {
      return null;
    }
  }

  /**
   * Get current time. Falls back to the device clock when the server
   * request fails.
   *
   * @param context application context providing http services
   * 
   * @throws DownloadException2 if service interaction fails
   * @return server time, or device time if the request failed
   */
  public static Time getCurrentTime(Context context) throws DownloadException2 {
    try {
      long now = System.currentTimeMillis();
      if (lastRequestMillis > now) {
        lastRequestMillis = 0;
      }
      if (lastRequestMillis > (now + 60000L)) {
        return cachedTime;
      }
      lastRequestMillis = now;
      if (instance.fetch(requestUrl, null, context) != ResultCode.SUCCESS) {
        if (AppLog.DEBUG) {
          AppLog.logInfo(StringDecryptor.regionMatches("", 5));
        }
        Time time = new Time(StringDecryptor.regionMatches("QQE", 4));
        time.setToNow();
        return time;
      }

      return cachedTime;
    } catch (PortalParseException pfe) {
      return null;
    }
  }

  @Override
  public int getCacheDuration() {
    return 2000;
  }

  @Override
  public ResultCode parseResponse(JSONObject jobject, Object... domain) throws JSONException, DownloadException2 {
    try {
      String timeStr = jobject.getString(StringDecryptor.regionMatches("msvy", 185));
      cachedTime = new Time();
      cachedTime.parse3339(timeStr);
    } catch (TimeFormatException e) {
      throw new DownloadException2(StringDecryptor.regionMatches("", 14), e);
    } catch (JSONException e) {
      throw new DownloadException2(SubstringDecryptor.substring(109, ""), e);
    }

    return ResultCode.SUCCESS;
  }
}
