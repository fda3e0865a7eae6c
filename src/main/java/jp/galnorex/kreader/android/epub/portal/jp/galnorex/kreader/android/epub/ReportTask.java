/*
 * Sends a report in the background by joining the given strings as encoded path segments onto a
 * fixed endpoint. The reply and any ApiException are ignored.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

import org.apache.http.HttpResponse;

public class ReportTask extends AsyncTaskWrapper {
    private final Context context;

    public ReportTask(Context context) {
        this.context = context;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // The cast needs a String array; a plain Object array throws ClassCastException.
            return report((String[]) params);
        } catch (ReportAbortException e) {
            return null;
        }
    }

    public Void report(String... urls) {
        if (urls.length > 0) {
            StringBuilder builder = new StringBuilder(ApiResult.resolveUrl(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, ",auseiyc$i\u007f|`b>`vdzdc7")));
            for (String url : urls) {
                // A slash is added only when the text does not already end with one. For example,
                // base ".../x" with "a b" and "c" gives ".../x/a%20b/c".
                if (!builder.toString().endsWith("/")) {
                    builder.append("/");
                }
                builder.append(android.net.Uri.encode(url));
            }
            try {
                new NoopRequest().post(builder.toString(), null, context);
            } catch (ApiException e) {
                // The outcome of the report is ignored.
            }
        }
        return null;
    }

    private static class NoopRequest extends ApiResult {
        @Override
        public int getTimeout() {
            return 2000;
        }

        @Override
        public ResultCode handleResponse(HttpResponse res, Object... args) throws ApiException {
            return ResultCode.SUCCESS;
        }
    }
}
