/*
 * Returns a server-provided time by calling fetch on a ServerTimeClient subclass instance and then
 * reading the cachedTime field shared with that class. Each call records its start in the shared
 * lastRequestMillis before fetching from requestUrl. A fetch that does not return SUCCESS is
 * logged and thrown as DownloadException2.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.Time;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

public class TimeCache extends ServerTimeClient {

    /**
     * The single instance built in the static block; every fetch goes through it.
     */
    private static TimeCache instance2;

    public static Time getCurrentTime(Context context) throws DownloadException2 {
        long currentTime = System.currentTimeMillis();
        // A stored request time later than now, as after the device clock moves backwards, is
        // cleared to 0.
        if (ServerTimeClient.lastRequestMillis > currentTime) {
            ServerTimeClient.lastRequestMillis = 0L;
        }
        if (ServerTimeClient.lastRequestMillis > currentTime + 60000L) {
            return ServerTimeClient.cachedTime;
        }
        // Recorded before the fetch, so it is updated even when the fetch fails.
        ServerTimeClient.lastRequestMillis = currentTime;
        if (instance2.fetch(ServerTimeClient.requestUrl, null, context) != jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode.SUCCESS) {
            if (DebugLog.DEBUG) {
                DebugLog.logError(StringDecryptor.regionMatches("bdokmm*\u007fc-|jqu2pagdrvm:oup{", 4));
            }
            throw new DownloadException2(SubstringDecryptor.substring(4, "bdokmm*\u007fc-|jqu2pagdrvm:oup{"));
        }
        return ServerTimeClient.cachedTime;
    }

    static {
        try {
            instance2 = new TimeCache();
        } catch (StartupException e) {
        }
    }

}
