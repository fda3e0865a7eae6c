/*
 * Requests a resource whose URL is the base URL, then a caller-given type segment, then a fixed
 * suffix. The index is sent as the only parameter. The static initializer builds the singleton and
 * the base URL. fetchByIndex returns the inherited send's result code, or null when ApiFailure is
 * thrown.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

  /**
   * Sends a request for a resource addressed by a type path segment
   * and an index parameter.
   */
  public class IndexedRequestClient extends AuthenticatedRequestHandler {
    /** Singleton instance. */
    private static IndexedRequestClient instance;

    /** Prefix of the request URL. */
    private static String baseUrl;

    static {
      try {
        instance = new IndexedRequestClient();
        baseUrl = ApiResult.buildUrl(SubstringDecryptor.substring(-52, "c(>:20\":{8/x<6-502?;o"));
      } catch (ApiFailure ex) {
      }
    }

    public static ResultCode fetchByIndex(String linkType, int index, Context context) throws DownloadException2 {
      try {
        StringBuilder buf = new StringBuilder();
        buf.append(baseUrl);
        // linkType is appended exactly as given, with no encoding and no separator added.
        buf.append(linkType);
        buf.append(StringDecryptor.regionMatches("*oillr", 5));
        final String location = buf.toString();
        Map<String, String> params = new HashMap<String, String>();
        // The index is sent as a decimal string, so 7 becomes "7".
        params.put(SubstringDecryptor.substring(-40, "17>>$"), Integer.toString(index));
        return instance.send(location, params, context);
      } catch (ApiFailure f) {
        return null;
      }
    }
  }
