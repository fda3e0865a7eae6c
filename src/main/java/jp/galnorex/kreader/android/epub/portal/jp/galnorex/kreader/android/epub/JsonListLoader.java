/*
 * Downloads JSON objects for a list of ids in batches of at most 20 and collects them into one
 * list. fetch splits the payload into entries held in remainingChars. Each buildUrl call consumes
 * up to 20 of those entries into a query URL. The inner ResponseParser requests that URL and
 * appends every object from the returned JSON array to the shared results list. The first batch
 * must return SUCCESS before further batches are requested, and the loop then runs until
 * remainingChars is empty.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.PortalConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retrieves a list of JSONObjects for a list of ids, requested in batches.
 */
public class JsonListLoader {

    private final Context context;
    private final BookRepository store;
    private PortalConfig params;
    /**
     * Never cleared, so a second fetch on the same instance appends to the objects from the first.
     */
    private List<JSONObject> results = new ArrayList<JSONObject>();
    /**
     * Filled by fetch and drained by buildUrl, so it must be set before buildUrl runs.
     */
    private List<String> remainingChars;

    /**
     * @param context - App context
     * @param params  - Query parameters
     */
    public JsonListLoader(Context context, BookRepository store, PortalConfig params) {
        this.context = context;
        this.params = params;
        this.store = store;
    }

    private final String buildUrl() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(SubstringDecryptor.decode(23, "") + params.getBasePath());
            sb.append(StringDecryptor.decode("", 5) + params.getQueryPath());

            // at most 20 ids per request
            int count = 20;
            Iterator<String> charIter = remainingChars.iterator();

            // Each appended entry is removed through the iterator, so repeated calls page through
            // the list: 45 entries give batches of 20, 20 and 5.
            while (charIter.hasNext() && count != 0) {
                sb.append(StringDecryptor.decode("", -50) + charIter.next());
                count--;
                charIter.remove();
            }
            return sb.toString();
        } catch (PortalAuthException3 e) {
            return null;
        }
    }

    /**
     * Retrieves data via the API & parses the JSON
     *
     * @return a list of {@link JSONObject}s
     * @throws DownloadException2
     */
    public List<JSONObject> fetch() throws DownloadException2 {
        if (!(store instanceof EpubDatabase2)) {
            throw new DownloadException2(StringDecryptor.decode("", 4));
        }

        ResponseParser respParser = new ResponseParser();
        // Splitting on the empty string makes each character of the payload its own entry.
        String[] itemIds = params.getPayload().split("");
        remainingChars = new ArrayList<String>(Arrays.asList(itemIds));

        // This first call already consumes the first batch. If it returns anything but SUCCESS,
        // including null, no further batches are requested and results is returned as it stands.
        if (ResultCode.SUCCESS.equals(respParser.requestPage(buildUrl()))) {
            // We were 200 now lets check the parts
            while (remainingChars.size() > 0) {
                try {
                    // The returned code is ignored here, so a failure ends the loop only by
                    // throwing. The entries for each batch are removed while its URL is built.
                    respParser.requestPage(buildUrl());
                } catch (DownloadException2 wre) {
                    // The rethrown exception keeps the original result code, such as NOT_FOUND or
                    // PARSE_ERROR, and adds the wrapped exception's text to the message.
                    throw new DownloadException2(StringDecryptor.decode("", 3) + wre, wre.getResultCode());
                }
            }
        }
        return results;
    }

    private class ResponseParser extends AuthenticatedRequestHandler {

        @Override
        public ResultCode parseStream(InputStream aStream, Object... args) throws DownloadException2 {

            ResultCode parseResult = ResultCode.SUCCESS;

            JSONArray jsonArray = JsonHelper.readJsonArray(aStream);
            try {
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    results.add(obj);
                }
            } catch (Exception e) {
                if (AppLog.DEBUG) {
                    AppLog.logInfo(StringDecryptor.decode("", 79) + e.getMessage());
                }
                throw new DownloadException2("", ResultCode.PARSE_ERROR);
            }
            return parseResult;
        }

        public final ResultCode requestPage(String url) throws DownloadException2 {
            ResultCode getResult = null;
            try {
                getResult = super.request(ApiResult.buildPrefix(SubstringDecryptor.decode(-33, "")) + url, null,
                        JsonListLoader.this.context);
            } catch (PortalAuthException3 we) {
            }
            return getResult;
        }

        @Override
        public ResultCode handleResponse(HttpResponse response, Object... args)
                throws DownloadException2 {
            try {
                // Only status 200 is handed to the base handler. A 404 and every other status
                // throw, which ends fetch with an exception.
                switch (response.getStatusLine().getStatusCode()) {
                    case 200: // SUCCESS
                        return super.handleResponse(response, args);
                    case 404:
                        throw new DownloadException2("", ResultCode.NOT_FOUND);
                    default:
                        throw new DownloadException2("", ResultCode.HTTP_ERROR);
                }
            } catch (PortalAuthException3 ase) {
            }
            return null;
        }
    }
}
