/*
 * Downloads the bookshelf list and rebuilds the local shelves from it inside one SQLite
 * transaction. requestBookList calls requestApi, and handleResponse hands only status 200 to the
 * superclass. parseStream wraps the stream in a ResponseDocument and passes it to importEntries.
 * importEntries clears the existing shelves, creates one shelf per listed shelf up to a
 * resource-defined limit, and moves each listed book that exists locally onto it. Books from
 * shelves over the limit, from shelves without a usable root, and from the separate unassigned and
 * remaining lists are appended to the unassigned shelf.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookshelfManager;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.parser.jp.galnorex.kreader.android.epub.ResponseDocument;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.cdjapan.ebook.android.R;

import org.apache.http.HttpResponse;

/**
 * 書棚の書籍一覧の取得APIに接続します。
 *
 */
public class BookshelfListRequest extends AuthenticatedRequestHandler
{
   /**
    * The three data helpers are built on the one database handle passed to the constructor, so
    * their writes join the transaction that importEntries opens on that handle.
    */
   private final EpubDatabase epubDatabase;
   private final EpubDatabase2 bookDb;
   private final EpubStore store;
   private final Context context;
   private final SQLiteDatabase database;

   public BookshelfListRequest( Context context, SQLiteDatabase database )
   {
      this.context = context;
      this.database = database;
      this.bookDb = new EpubDatabase2( context, database );
      this.store = new EpubStore( database );
      this.epubDatabase = new EpubDatabase( database );
   }

   /**
    * Moves each entry's book to bookshelfId, numbering orders from start; an entry whose key
    * bookDb does not contain is skipped and uses no order, so start 5 with known A, unknown B and
    * known C puts A at 5 and C at 6.
    */
   private final void saveEntries( long bookshelfId, List<ResponseDocument.Element> entries, int start )
   {
      int order = start;
      for( ResponseDocument.Element eachEntry : entries )
      {
         String key = eachEntry.getValue( StringDecryptor.decrypt( "j`", 3 ) );
         if( bookDb.contains( key ) == true )
         {
            bookDb.moveToBookshelf( key, bookshelfId, order );
            order++;
         }
      }
   }

   /**
    * Caps a shelf at the BookshelfDao's max size: the first max entries go to bookshelfId from
    * order 0, and any surplus goes to the unassigned shelf after the books already there.
    */
   private final void saveShelfEntries( long bookshelfId, List<ResponseDocument.Element> entries, String bookId )
   {
      BookshelfDao manager = new BookshelfDao( context, bookId, epubDatabase.find( bookId ) );
      // The value is used only as a sign test: zero or less means every entry fits on the shelf.
      int reservedEntriesCount = entries.size() - manager.getMaxSize();
      if( reservedEntriesCount <= 0 )
      {
         saveEntries( bookshelfId, entries, 0 );
         return;
      }
      else
      {
         /* 上限を超えた書籍は未所属書棚に移す */
         List<ResponseDocument.Element> late_entries = new ArrayList<ResponseDocument.Element>();
         while( manager.getMaxSize() < entries.size() )
         {
            // Removing at index max again and again pulls the tail out in order and shrinks the
            // passed list itself; with max 3 and 5 entries, the 4th and then the 5th move into
            // late_entries, leaving 3.
            late_entries.add( entries.remove( manager.getMaxSize() ) );
         }
         // Counting the unassigned shelf first makes the overflow continue after its current order
         // values instead of starting again at 0.
         int lateStartFrom = bookDb.countEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID );
         saveEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID, late_entries, lateStartFrom );
         saveEntries( bookshelfId, entries, 0 );
         return;
      }
   }

   /**
    * True for 2 and above; false for 1, 0 and negative numbers.
    */
   private final boolean isAboveOne( int number )
   {
      return( 1 < number );
   }

   /**
    * レスポンスから書籍一覧のレコードを追加します。
    *
    * @param response レスポンス
    *
    * @throws Exception
    */
   public void importEntries( ResponseDocument response ) throws Exception
   {
      // If any step throws, setTransactionSuccessful is never reached, so endTransaction rolls
      // back the clearing together with every insert and move.
      try
      {
         database.beginTransaction();

         // Existing shelves and store data are cleared first so that the server's list fully
         // replaces the local layout.
         bookDb.clearBookshelves();
         store.clearAll();

         // Integer.valueOf throws NumberFormatException for a non-numeric resource, which aborts
         // the import and rolls it back.
         int bookshelfLimit = Integer.valueOf( context.getResources().getString( R.string.BookshelfListActivity_create_max_size ) );
         int bookshelfCount = 0;

         /* 書棚を保存する */
         ResponseDocument.Element book_list = response.getRoot().getChild( SubstringDecryptor.decrypt( 3721, "kedg~fj|gw`" ) );
         if( book_list != null )
         {
            for( ResponseDocument.Element eachBookshelfList : book_list.getChildren( SubstringDecryptor.decrypt( 30, "|pojqkai`" ) ) )
            {
               /* 上限チェック */
               if( bookshelfLimit <= bookshelfCount )
               {
                  /* 表示上限を超えた書棚の書籍は未所属書棚に保存する */
                  int lateStartFrom = bookDb.countEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID );
                  /* 書籍を保存する */
                  saveEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID, eachBookshelfList.getChildren( SubstringDecryptor.decrypt( 4, "fjil" ) ), lateStartFrom );
               }
               else
               {
                  /* 本棚情報の保存 */
                  String endAt = response.getRoot().getValue( SubstringDecryptor.decrypt( 3213, "{k}cx}}" ) );
                  String name = null;

                  // When the root value parses to 2 or more, the name is URL-decoded using a
                  // charset name from SubstringDecryptor; otherwise it is used raw. A non-numeric
                  // value makes parseInt throw and rolls back the whole import.
                  if( ( endAt != null ) && ( isAboveOne( Integer.parseInt( endAt ) ) ) )
                  {
                     name = URLDecoder.decode( eachBookshelfList.getValue( SubstringDecryptor.decrypt( 1403, "5=0;" ) ), SubstringDecryptor.decrypt( 1333, "`bq5!" ) );
                  }
                  else
                  {
                     name = eachBookshelfList.getValue( SubstringDecryptor.decrypt( 155, "u}p{" ) );
                  }

                  // A shelf keeps its own root when epubDatabase finds it; otherwise it falls back
                  // to the empty root, and only when that is not found either are its books sent
                  // to the unassigned shelf.
                  String bookDownloadRootName = eachBookshelfList.getValue( StringDecryptor.decrypt( "qhmk", 2 ) );
                  boolean isOverlapBookDownloadRoute = epubDatabase.exists( bookDownloadRootName );
                  if( !isOverlapBookDownloadRoute )
                  {
                     bookDownloadRootName = "";
                  }
                  isOverlapBookDownloadRoute = epubDatabase.exists( bookDownloadRootName );
                  if( !isOverlapBookDownloadRoute )
                  {
                     /* ルートが無い書棚の書籍は未所属書棚に保存する */
                     int lateStartFrom = bookDb.countEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID );
                     saveEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID, eachBookshelfList.getChildren( SubstringDecryptor.decrypt( 5, "gihc" ) ), lateStartFrom );
                     // Skipping the increment means a shelf without a root counts neither toward
                     // the limit nor toward the default-shelf check.
                     continue;
                  }
                  // The id returned by addBookshelf becomes the target, the shelf's order comes
                  // from a parsed integer value, and saveShelfEntries applies the per-shelf size
                  // cap.
                  saveShelfEntries( store.addBookshelf( name, Integer.parseInt( eachBookshelfList.getValue( StringDecryptor.decrypt( "iullx", 6 ) ) ), bookDownloadRootName ), eachBookshelfList.getChildren( SubstringDecryptor.decrypt( 441, "{utw" ) ), bookDownloadRootName );
               }

               bookshelfCount++;
            }
            /* デフォルトの本棚を作成 */
            if( bookshelfCount <= 0 )
            {
               BookshelfManager.create( database, context ).initializeBookshelf();
            }
         }

         /* [未所属書棚]を配列に突っ込む */
         List<ResponseDocument.Element> timing_over_entries = new ArrayList<ResponseDocument.Element>();

         ResponseDocument.Element unassigned = response.getRoot().getChild( StringDecryptor.decrypt( "vjdutandnh", 3 ) );
         if( unassigned != null )
         {
            timing_over_entries.addAll( unassigned.getChildren( SubstringDecryptor.decrypt( 6, "dhgb" ) ) );
         }

         /* 残りの書籍一覧を配列に突っ込む */
         ResponseDocument.Element others = response.getRoot().getChild( SubstringDecryptor.decrypt( 105, "+%$'>" ) );
         if( others != null )
         {
            timing_over_entries.addAll( others.getChildren( SubstringDecryptor.decrypt( -65, "}/.)" ) ) );
         }

         if( !timing_over_entries.isEmpty() )
         {
            int lateStartFrom = bookDb.countEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID );
            saveEntries( BookRepository.UNASSIGNED_BOOKSHELF_ID, timing_over_entries, lateStartFrom );
         }

         // Called after all moves, so it operates on the final shelf assignments.
         bookDb.updateBookshelf( BookRepository.DEFAULT_BOOKSHELF_ID );

         database.setTransactionSuccessful();
      }
      finally
      {
         database.endTransaction();
      }
   }

   public ResultCode requestBookList() throws DownloadException2
   {
      try
      {
         // A ParseFailure2 makes this return null rather than a ResultCode, so callers have to
         // handle null.
         return this.requestApi( ApiResult.getPath( SubstringDecryptor.decrypt( 91, "t9-+=!1+l)<i%'&!8$(\")\u007f=;  " ) ), null, context );
      }
      catch( ParseFailure2 e )
      {
         return null;
      }
   }

   @Override
   public ResultCode parseStream( InputStream stream, Object... args ) throws DownloadException2
   {
      // Any exception from building the document or importing, including those that roll back the
      // transaction, becomes PARSE_ERROR; the message is logged only when AppLog.enabled.
      ResultCode returnCode = ResultCode.SUCCESS;
      try
      {
         this.importEntries( new ResponseDocument( stream ) );
      }
      catch( Exception e )
      {
         if( AppLog.enabled == true )
         {
            AppLog.error( StringDecryptor.decrypt( "", 152 ) + e.getMessage() );
         }

         returnCode = ResultCode.PARSE_ERROR;
      }

      return returnCode;
   }

   @Override
   public ResultCode handleResponse( HttpResponse response, Object... args ) throws DownloadException2
   {
      try
      {
         // A 200 goes on to the superclass; 401 maps to UNAUTHORIZED, 404 to NOT_FOUND and every
         // other status to HTTP_ERROR; a ParseFailure2 gives null.
         int status = response.getStatusLine().getStatusCode();
         if( status == 200 )
         {
            return super.handleResponse( response, args );
         }
         else
         {
            switch( status )
            {
               case 401:
                  return ResultCode.UNAUTHORIZED;
               case 404:
                  return ResultCode.NOT_FOUND;
               default:
                  return ResultCode.HTTP_ERROR;
            }
         }
      }
      catch( ParseFailure2 e )
      {
         return null;
      }
   }

}
