package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

  /**
   * Requests a list of book entries and fills a {@link ParseResult}
   * with the response.
   */
  public class SummaryRequestClient extends ApiResult {
    /**
     * Singleton instance.
     */
    private static SummaryRequestClient instance;
    
    /**
     * Full path to service url.
     */
    private static String endpointUrl;
  
    static {
      try {
        instance = new SummaryRequestClient();
        endpointUrl = ApiResult.buildUrl(SubstringDecryptor.substring(1749, "z3'-;;+5r<0/*1l70+*);3"));
      } catch (AuthFailureException afe) {
      }
    }
  
    /**
     * Requests the book entries and returns the filled result.
     *
     * @param context - application context providing http services
     * 
     * @throws DownloadException2 if service interaction fails
     * @return result filled from the response
     */
    public static ParseResult fetchSummary(Context context, String providerId, int offset, int limit, int kind) 
        throws DownloadException2 {
      try {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(StringDecryptor.regionMatches("98$:$**\"\u00186", 1225), providerId);
        params.put(StringDecryptor.regionMatches("qy&2'7", 62), String.valueOf(offset));
        params.put(SubstringDecryptor.substring(49, "}{~}a"), String.valueOf(limit));
        params.put(StringDecryptor.regionMatches("olhc", 4), String.valueOf(kind));
        final ParseResult result = new ParseResult();
        instance.fetch(endpointUrl, params, context, result);
        return result;
      } catch (AuthFailureException afe) {
        return null;
      }
    }
    
    public static void parsePayload(ParseResult result, JSONObject jobject) throws DownloadException2 {
      try {
        if (ResultCode.SUCCESS == readResultCode(jobject)) {
          result.setTotalCount(jobject.optInt(StringDecryptor.regionMatches("6,0$*\u0004'<$?", 66)));
          result.setOffset(jobject.optInt(SubstringDecryptor.substring(217, "6<=/8*")));
          result.setLimit(jobject.optInt(SubstringDecryptor.substring(819, "\u007f}x\u007fc")));
          JSONArray resectionsJson = jobject.getJSONArray(StringDecryptor.regionMatches("s}|\u007ff", 49));
          final List<BookEntry2> recentSections = new ArrayList<BookEntry2>();
          for (int index = 0; index < resectionsJson.length(); ++index) {
            final BookInfo section = new BookInfo(resectionsJson.getJSONObject(index));
            final BookEntry2 scroll = new BookEntry2();
            scroll.setBookInfo(section);
            recentSections.add(scroll);
          }
          result.setItems(recentSections);
        } else {
          result.setErrorCode(jobject.getString(SubstringDecryptor.substring(-76, "qgdxjZu\u007fy")));
          result.setErrorMessage(jobject.getString(SubstringDecryptor.substring(1767, "\":;%9\u0001(=<167")));
        }
      } catch (JSONException je) {
        if (AppLog.DEBUG) {
          AppLog.logDebug(StringDecryptor.regionMatches("", 2475), je);
        }
        throw new DownloadException2(SubstringDecryptor.substring(111, ""), je);
      }
    }

    /**
     * Break response out to fields in the same response object (e.g., parseResult)
     */
    @Override
    public ResultCode parseResponse(JSONObject jobject, Object... responseDomain) throws JSONException, DownloadException2 {
      try {
        parsePayload((ParseResult) responseDomain[0], jobject);
        return ResultCode.SUCCESS;
      } catch (AuthFailureException e) {
        return null;
      }
    }
  }
