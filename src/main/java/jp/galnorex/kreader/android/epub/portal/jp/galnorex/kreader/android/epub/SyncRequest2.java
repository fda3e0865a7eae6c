/*
 * Synchronises the local book list with a server response built from a list of commands. The
 * constructor joins the commands onto a decoded prefix into one query. fetch sends that query
 * through the inherited authenticated request, passing the repository and context along.
 * parseStream reads the reply into a JSON array and hands it to parseArray. parseArray deletes or
 * updates books in the repository. checkStatus maps 404 to DONE and 409 to CONFLICT before
 * deferring to the parent. keptId and prefix are statics shared by all instances and set once at
 * class load.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ValueChecks;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 書籍リストの同期をとる
 */
public class SyncRequest2 extends AuthenticatedRequestHandler {

	/* decoded request prefix */
	private static String prefix;
	/* entries whose id equals this value are kept, all others are deleted */
	private static String keptId;

	private final Context context;
	private String query = "";
	private final BookRepository repository;

    static {
        try {
			prefix = ApiResult.decode(StringDecryptor.regionMatches("", 32));
			keptId = "";
		} catch (PortalUncheckedException e1) {
		}
    }

    /**
     * commands must hold at least one element, since get(0) is read unconditionally. The first
     * command is preceded by one separator and every later one by another, so ["a","b"] becomes
     * prefix, separator, "a", separator, "b".
     */
    public SyncRequest2(Context context, BookRepository db, List<String> commands) {
    	
    	if (AppLog.DEBUG) {
			AppLog.logInfo(SubstringDecryptor.substring(441, ""));
		}
    	
        this.context = context;
        repository = db;
        
        StringBuilder queries = new StringBuilder();
        queries.append(StringDecryptor.regionMatches("", 891) + commands.get(0));
        for (int i = 1; i < commands.size(); i++) {
            queries.append(SubstringDecryptor.substring(117, "") + commands.get(i));
        }
        query = prefix + queries;
    }

    public ApiResult.ResultCode fetch() throws ApiException
    {
    	try {
			return super.execute(query, null, context, repository, context);
		} catch (PortalUncheckedException e) {
		}
    	return null;
    }


    /**
     * Deletes the entries whose id differs from keptId and updates the remaining ones.
     * @throws JSONException
     */
    public ApiResult.ResultCode parseArray(JSONArray array, Object... argv) throws ApiException, JSONException
    {
    	try {
	        ApiResult.ResultCode result = ApiResult.ResultCode.SUCCESS;
	
	        // A null array, or a list that fails to parse, is treated as nothing to sync and
	        // reports SUCCESS with the repository untouched.
	        if (array == null)
	        {
	        	return result;
	        }

	        List<BookEntry> repoEntries = BookEntry.parseList(array);
	
	        if (repoEntries == null)
	        {
	        	return result;
	        }

	        List<String> deleteKeys = new ArrayList<String>();
	
	        Iterator<BookEntry> ite = repoEntries.iterator();
	        while (ite.hasNext())
	        {
	            BookEntry entry = ite.next();
	            // Removing through the iterator keeps the loop valid while the list shrinks; what
	            // remains afterwards is only the entries to update.
	            if (Integer.valueOf(keptId) != entry.getId()) {
	            	/* 削除 */
	            	deleteKeys.add(entry.getEntry().getKey());
	            	ite.remove();
	            }

	            // This check runs for deleted and kept entries alike and returns REJECTED at once,
	            // so any deletions collected so far are never saved.
	            if (AppPreferences.isEnabled(context) && ValueChecks.isAllowedCode(entry.getEntry().getCode()))
	            {
	            	return ApiResult.ResultCode.REJECTED;
	            }
	        }
	        
	        // Deletion changes the outcome to DONE, which the caller sees even when updates
	        // follow.
	        if (deleteKeys.size() > 0)
	        {
	        	repository.saveBooksByKey(deleteKeys.toArray(new String[0]), context);
	        	result = ApiResult.ResultCode.DONE;
	        }

	        if (AppLog.DEBUG) {
				AppLog.logInfo(StringDecryptor.regionMatches("", 3));
			}

	        // If every entry was deleted, the update step is skipped.
	        if (repoEntries.size() == 0) {
	        	return result;
	        }

	        // The repository given to the constructor must be a BookDatabase2 here, or the cast
	        // throws ClassCastException.
	        BookDatabase2 db = (BookDatabase2) repository;
	        db.updateBooks(repoEntries);
	        return result;
    	} catch (PortalUncheckedException e) {
		}
    	return null;
    }

    @Override
    public ApiResult.ResultCode parseStream(InputStream is, Object... argv) throws ApiException
    {
        JSONArray array = JsonHelper.readJsonArray(is);
        try {
            // JSON errors are logged only in debug builds and then wrapped as ApiException, so
            // callers handle a single failure type.
            return parseArray(array, argv);
        } catch (JSONException e) {
        	if (AppLog.DEBUG) {
	    		AppLog.logDebug(SubstringDecryptor.substring(5, ""), e);
        	}
	        throw new ApiException(e);
        }
    }

    @Override
    public ApiResult.ResultCode checkStatus(HttpResponse response, Object... argv) throws ApiException
    {
    	try {
    		// A missing resource is reported as DONE rather than an error, and 409 as CONFLICT;
    		// all other statuses go to the parent's handling.
    		if (404 == response.getStatusLine().getStatusCode()) {
    			return ApiResult.ResultCode.DONE;
    		}
    		if (409 == response.getStatusLine().getStatusCode()) {
    			return ApiResult.ResultCode.CONFLICT;
    		}
    		return super.checkStatus(response, argv);
		} catch (PortalUncheckedException e) {
		}
    	return null;
        
    }
}
