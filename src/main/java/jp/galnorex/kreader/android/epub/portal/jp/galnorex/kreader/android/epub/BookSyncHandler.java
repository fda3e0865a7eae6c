/*
 * Synchronizes the local bookshelf with the portal through one shared instance. configure stores
 * the caller's context, stores and maps on that instance, then starts requestSync, which sends the
 * last sync time or follows a continuation URL. interpretResponse parses a 200 reply as JSON for
 * handleJsonResponse. That method saves each returned book via updateBooks and, when the reply
 * carries a further URL, recurses into requestSync for the next page. Only the last page records
 * sync time and token in preferences and clears the continuation field, so these fields are state
 * shared across one sync run.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.PortalStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ポータルとの同期を制御する。
 *
 */
public class BookSyncHandler extends AuthenticatedRequestHandler {
    /**
     * Single shared instance built in the static block; every configure call overwrites its
     * fields.
     */
    private static BookSyncHandler instance;

    private Context context;

    private BookRepository repository;

    private PortalStore downloadStore;

    private DataStore libraryCache;

    /**
     * Book id to the flag state the caller already knows; a mismatch with the portal's flag
     * triggers removal and a new download.
     */
    private Map<String, Boolean> bookStatusMap;

    private Map<String, String> titleMap;

    /**
     * Despite its name, holds the next request URL taken from a paged reply; null means start a
     * fresh sync from the built endpoint.
     */
    private String accessToken;

    static {
        instance = new BookSyncHandler();
    }

    /**
     * Synchronized on the class, so two configure calls cannot interleave their field writes; the
     * returned code is that of the whole chained sync, later pages included.
     */
    public synchronized static ResultCode configure(Context context,
            BookRepository repository, PortalStore downloadStore,
            DataStore libraryCache, Map<String, Boolean> bookStatusMap,
            Map<String, String> titleMap) throws ApiException {

        instance.context = context;
        instance.repository = repository;
        instance.downloadStore = downloadStore;
        instance.libraryCache = libraryCache;
        instance.bookStatusMap = bookStatusMap;
        instance.titleMap = titleMap;

        return instance.requestSync();
    }

    /**
     * Opens the entity stream, parses it as one JSON object and closes the stream in finally; an
     * IOException while reading becomes an ApiException, while a failed close is ignored.
     */
    private static JSONObject readJsonBody(HttpResponse response)
            throws ApiException {
        JSONObject data = null;
        InputStream input = null;
        try {
            input = response.getEntity().getContent();
            data = JsonHelper.readJsonObject(input);
        } catch (final IOException e) {
            throw new ApiException(
                    StringDecryptor.regionMatches("", 3), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e2) {
                    // skip
                }
            }
        }
        return data;
    }

    private void updateBooks(JSONArray jsonBookEntryList) throws ApiException {

        // An empty array skips parsing and every store update.
        if (jsonBookEntryList.length() == 0) {
            return;
        }

        List<BookEntry2> bookList = BookEntry2
                .parseList(jsonBookEntryList);

        for (BookEntry2 book : bookList) {
            BookInfo bookInfo = book.getBookInfo();
            String title = titleMap.get(bookInfo.getBookId());
            CoverImageLoader.cacheCover(bookInfo.getBookId(), title, context);
            try {
                repository.save(book);
                bookInfo = book.getBookInfo();
                // Only books with a known previous status that now differs are reset; a null map
                // entry means an untracked book, which simply stays saved.
                if ((bookStatusMap.get(bookInfo.getBookId()) != null)
                        && (bookInfo.isFlagged() != bookStatusMap
                                .get(bookInfo.getBookId()))) {
                    // Removes the book from the repository, download store and library cache
                    // before starting a new download task for it.
                    repository.delete(bookInfo.getBookId());
                    downloadStore.removeEntry(bookInfo.getBookId());
                    libraryCache.removeEntry(bookInfo.getBookId());
                    // The listener callbacks are empty, so no completion, failure or start
                    // handling happens here.
                    BookDownloadTask task = new BookDownloadTask(context,
                            bookInfo.getBookId(), true,
                            new BookDownloadListener() {
                                @Override
                                public void onDownloadCompletion(
                                        String absolutePath) {
                                }

                                @Override
                                public void onDownloadFailure(
                                        BookEntry bookEntry) {
                                }

                                @Override
                                public void onDownloadStarting(BookEntry bookEntry) {
                                }
                            });
                    task.executeOnLegacy();
                    continue;
                }
            } catch (SQLiteConstraintException e) {
                AppLog.logError(SubstringDecryptor.substring(6, "")
                        + book.getBookInfo().getTitle() + "");
                continue;
            }

        }
    }

    private ResultCode handleJsonResponse(JSONObject jsonObj)
            throws ApiException {

        try {
            // Books are applied before the paging check, so each page's books are stored as that
            // page arrives.
            if (jsonObj.has(StringDecryptor.regionMatches("ysrul", 539))) {
                updateBooks(jsonObj.getJSONArray(StringDecryptor.regionMatches("gihcz", 5)));
            }

            // A non-null, non-empty value becomes the next endpoint and this page returns the
            // recursive result, so preferences are written only after the last page.
            if (!jsonObj.isNull(SubstringDecryptor.substring(12, "bhv{Ec~"))) {
                if (!StringUtils.isEmpty(jsonObj
                        .getString(StringDecryptor.regionMatches("s{g4\u00140/", 957)))) {
                    accessToken = jsonObj
                            .getString(SubstringDecryptor.substring(5, "kc\u007f|\\xg"));
                    return requestSync();
                }
            }
            AppPreferences.setSyncTime(context,
                    System.currentTimeMillis());
            AppPreferences.setSyncToken(context,
                    jsonObj.getString(SubstringDecryptor.substring(122, "")));

            // Clearing the continuation makes the next configure start again from the built
            // endpoint.
            accessToken = null;
            return ResultCode.SUCCESS;
        } catch (JSONException jsonEx) {
            throw new ApiException(jsonEx);
        }
    }

    private ResultCode requestSync() throws ApiException {
        String endpointUrl;
        Map<String, String> parameters = null;
        // Fresh sync uses buildUrl plus a time parameter; a continuation uses the stored URL as
        // is, with null parameters.
        if (accessToken == null) {
            endpointUrl = buildUrl(SubstringDecryptor.substring(-40, ""));

            parameters = new HashMap<String, String>();
            String syncTime = AppPreferences.getSyncTimestamp(context);
            // With no stored timestamp, server time is sent in whole seconds, e.g. 5,250 ms gives
            // "5".
            if (syncTime == null) {
                syncTime = String.valueOf(ServerTimeClient
                        .getCurrentTime(context).toMillis(false) / 1000);
            }
            parameters.put(StringDecryptor.regionMatches("", -22), syncTime);
        } else {
            endpointUrl = accessToken;
        }
        return fetch(endpointUrl, parameters, context);
    }

    @Override
    public ResultCode interpretResponse(HttpResponse response, Object... extra)
            throws ApiException {

        int responseCode = response.getStatusLine().getStatusCode();
        // 200 is parsed and handled, 400 maps to BAD_REQUEST, and every other status maps to
        // HTTP_ERROR.
        switch (responseCode) {
        case HttpURLConnection.HTTP_OK: {
            JSONObject jsonRoot = readJsonBody(response);
            return handleJsonResponse(jsonRoot);
        }
        case HttpURLConnection.HTTP_BAD_REQUEST: {
            return ResultCode.BAD_REQUEST;
        }
        default: {
            return ResultCode.HTTP_ERROR;
        }
        }

    }

}
