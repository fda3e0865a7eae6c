/*
 * Syncs local book records against a server listing. syncRecords puts each book id and its record
 * id into the query string and sends a GET through the shared static instance. parseRecords
 * handles the JSON array from the reply. For each entry it loads the cover, updates the
 * repository, and compares the entry's deleted flag with the one in the permissions map. When they
 * differ, it clears the book from all three stores and starts a fresh download. syncRecords is
 * static synchronized, so concurrent syncs run one at a time.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.PortalStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteDataStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

import org.json.JSONArray;

public class RecordSyncer extends ApiResult {

    private static String url;
    private static RecordSyncer instance;

    static {
        try {
 			// If a RequestSetupException is thrown here, it is swallowed and both url and instance
 			// stay null.
 			url = ApiResult.buildUrl( StringDecryptor.regionMatches( ">wcawwgq6h~\u007frl{3", 49 ) );
            // This shared instance has no context of its own, so syncRecords passes one into each
            // request.
            instance = new RecordSyncer();
        }
        catch( RequestSetupException pfe ) { }
    }

    private RecordSyncer() {
    }

    /**
     * Only sync uses this field. The static path takes its context as an argument.
     */
    private Context context;

    public RecordSyncer(Context context) {
        this.context = context;
    }

    // The app's bookshelf books, bookmarks and per-book data, with no record ids known yet.
    public ResultCode sync(RecordDao recordDao) throws ApiException {
        SQLiteDatabase db = recordDao.getDatabase();
        // All three stores wrap the same database handle. With empty maps, the query string gets
        // no id pairs, every cover id is null, and each book is compared against its own deleted
        // flag, so nothing is downloaded again.
        return syncRecords(context, new EpubDatabase2(context, db), new BookmarkStore(db), new SqliteDataStore(db),
                new HashMap<String, String>(), new HashMap<String, Boolean>(), new HashMap<String, String>());
    }
    
    
    public static synchronized ResultCode syncRecords(Context context, BookRepository bookRepository,
            PortalStore portalStore, DataStore dataStore,
            Map<String, String> remoteBookRecordIds, Map<String, Boolean> bookPermissions,
            Map<String, String> coverRecordIds ) throws ApiException {
        try {
            StringBuffer sb = new StringBuffer( StringDecryptor.regionMatches( "%", 58 ) );
            Iterator<String> iter = remoteBookRecordIds.keySet().iterator();
            // Pairs are appended in HashMap iteration order, which is unspecified, so the query
            // order can differ between runs.
            while( iter.hasNext() ) {
                String b_id = iter.next();
                sb.append( "" + b_id + "" + remoteBookRecordIds.get( b_id ) );
            }
            // The trailing arguments line up with the casts in parseRecords: the repository at
            // index 0 through coverRecordIds at index 5, with context at index 4.
            return instance.getRequest( url + sb, null, context, bookRepository, portalStore, dataStore, bookPermissions, context, coverRecordIds );
        }
        catch( RequestSetupException pfe ) { }
// This is reached only when getRequest throws RequestSetupException, and the caller then gets null
// instead of a result code.
return null;
    }


    @Override
    public ResultCode parseRecords( InputStream is, Object... params ) throws ApiException {
        JSONArray jsonArray = JsonHelper.readJsonArray( is );
        // An empty array returns SUCCESS before any params are cast, so no store is touched.
        if( jsonArray.length() == 0 ) return ResultCode.SUCCESS;
        
        BookRepository bookRepository = (BookRepository) params[0];
        PortalStore portalStore = (PortalStore) params[1];
        DataStore dataStore = (DataStore) params[2];
        // This is the bookPermissions map that syncRecords passed in, keyed by book id, holding
        // the expected deleted state.
        Map<String, Boolean> m = (Map<String, Boolean>) params[3];
        Context context = (Context) params[4];
        Map<String, String> coverRecordIds = (Map<String, String>) params[5];

        for (BookEntry2 entry : BookEntry2.fromJsonArray(jsonArray)) {
            BookInfo book = entry.getBook();
            //// Cover
            String coverId = coverRecordIds.get( book.getId() );
            // A book with no entry in coverRecordIds passes a null cover id to loadCover.
            CoverImageLoader.loadCover( book.getId(), coverId, context );

            //// Book
            try {
                // update runs before the comparison, so a book whose state differs is first
                // written and then deleted.
                bookRepository.update(entry);
                BookInfo book2 = entry.getBook();
                boolean deleted = book2.isDeleted();
                // A book absent from the map defaults to its own flag and never differs. For
                // example, deleted true with a map value of false does differ and triggers the
                // reload.
                boolean isDeleted = m.getOrDefault( book2.getId(), deleted ).booleanValue();
                // State differs from the given one: drop the local data and download the book again
                if(    deleted != isDeleted ) {
                    // The book is removed by id from the repository, then the portal store, then
                    // the data store.
                    bookRepository.delete( book2.getId() );
                    portalStore.removeEntry( book2.getId() );
                    dataStore.removeEntry( book2.getId() );
                    
                    final Context ctx = context;
                    // The listener ignores both the success flag and the exception, so the
                    // download outcome never reaches this method's result.
                    new BookDownloadTask( ctx, book2.getId(), true, new BookDownloadTask.OnFinishListener2() {
                        @Override
                        public void done( boolean isSuccess, Exception exception ) {
                        }
                    }).executeOnLegacy();
                }
            }
            catch ( SQLiteConstraintException e ) {
                // A constraint violation in update or in the deletes is logged with the book's
                // name. The loop then goes on to the next entry, and the method still returns
                // SUCCESS.
                DebugLog.logError( SubstringDecryptor.substring(74, "" ) + entry.getBook().getName() + "" );
            }
        }
        
        return ResultCode.SUCCESS;
    }
}
