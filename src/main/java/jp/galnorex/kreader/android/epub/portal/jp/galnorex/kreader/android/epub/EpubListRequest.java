/*
 * Downloads a book list as a JSON array and turns it into BookInfo objects. getBooks builds the
 * URL and calls executeRequest. handleResponse maps 404 to NOT_FOUND and other non-200 statuses to
 * UNKNOWN_STATUS, handing 200 to the parent, and parseResponse fills the books field that getBooks
 * returns on SUCCESS.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

public class EpubListRequest extends BaseRequest {
    private final Context context;

    /**
     * Set only by parseResponse, so it stays null until a parse succeeds.
     */
    public List<BookInfo> books;

    public EpubListRequest(Context context, SQLiteDatabase database) {
        this.context = context;
    }

    
	@Override
    public ResultCode parseResponse(InputStream in, Object... args) throws ApiException {
		// Any exception during reading or conversion becomes ERROR, and the message is logged only
		// when debug logging is on.
		try {
			JSONArray jsonArray = JsonHelper.readJsonArray(in);
			new BookInfo();
			this.books = BookInfo.fromJsonArray(jsonArray);
		} catch (Exception e) {
			if (AppLog.DEBUG) {
				AppLog.logInfo(SubstringDecryptor.substring(4, "bdokl)hdcf}gu}t3`gwyk\u007f\u007fi<'>") + e.getMessage());
			}
			return ResultCode.ERROR;
		}
		return ResultCode.SUCCESS;
	}

	public List<BookInfo> getBooks() throws ApiException {
        try {
            // Books are returned only when the result equals SUCCESS; NOT_FOUND, ERROR or any
            // other result falls through to null.
            if (ResultCode.SUCCESS.equals(executeRequest(ApiResult.buildUrl(SubstringDecryptor.substring(3245, "\"k\u007fessc}:{n7{utwnvz,'1&0j*.;=")), null, context))) {
                return books;
            }
        } catch (PortalUnchecked1 e) {}
        return null;
    }

	@Override
	public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
		try {
			if (response.getStatusLine().getStatusCode() != 200) {
				if (response.getStatusLine().getStatusCode() == 404) {
					return ResultCode.NOT_FOUND;
				}

				return ResultCode.UNKNOWN_STATUS;
			}

			return super.handleResponse(response, args);
		} catch (PortalUnchecked1 e) {
			return null;
		}
	}
}
