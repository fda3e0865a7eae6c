/*
 * Unchecked exception type with no state or constructors of its own.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfApplyActivity;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfDesignBaseActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

public class BookshelfApplyTask extends AsyncTaskWrapper
{
  private SQLiteDatabase database;
  private EpubDatabase skinDao;
  private EpubStore itemDao;
  private EpubDatabase2 shelfDao;
  private BookshelfApplyActivity activity;
  /**
   * One inner map per book to update; applyAll reads only two keys from each, one for logging and
   * one for the book id.
   */
  private Map<String, Map<String, String>> skinSettings;
  private String shelfId;
  /**
   * Set in onPreExecute and dismissed in showResult; stays null if creating the dialog threw
   * BookshelfTaskException.
   */
  private Dialog progressDialog;

  /**
   * Builds the skin, item and page-value helpers up front, all on the same database handle.
   */
  public BookshelfApplyTask(SQLiteDatabase db, BookshelfApplyActivity activity, Map<String, Map<String, String>> settings, String id)
  {
    this.activity = activity;
    skinSettings = settings;
    shelfId = id;
    database = db;
    itemDao = new EpubStore(db);
    shelfDao = new EpubDatabase2(activity, db);
    skinDao = new EpubDatabase(db);
  }

  /**
   * Either every book's update commits together or, if an exception escapes the loop,
   * endTransaction runs without the success mark and all changes roll back.
   */
  private final void applyAll()
  {
    try
    {
      database.beginTransaction();
      for (Map<String, String> sm : skinSettings.values())
      {
        AppLog.logDebug(SubstringDecryptor.substring(-56, "*&% ?%+#6k") + sm.get(StringDecryptor.regionMatches("jdkb", 4)) + StringDecryptor.regionMatches("w9)*7%}*0`2)**\u007f", -41) + shelfId);
        // BookshelfTaskException is caught per book inside applyItemById, so one failing book
        // neither stops the loop nor rolls back the others.
        applyItemById(sm.get(StringDecryptor.regionMatches("lb", 5)), shelfId);
      }
      // Must stay after the loop; marking success earlier would commit even when a later book
      // throws.
      database.setTransactionSuccessful();
    }
    finally
    {
      database.endTransaction();
    }
    // The activity's selection is cleared and the list reloaded only after the transaction has
    // ended, so the reload sees the committed rows.
    activity.selections.clear();
    activity.reload();
  }

  /**
   * Checks the book's current page value against the target skin, lowers it if the skin cannot
   * take it, then applies the skin.
   */
  private final void applyItem(Long bookId, String shelfId)
  {
    boolean b = skinDao.canApply(activity, shelfId, shelfDao.getPageValue(bookId)); // 適用判定
    if (!b)
    { // 適用できない場合はページ値を補正する
      int pageVal = shelfDao.getPageValue(bookId);
      int maxPageVal = skinDao.getSkin(activity, shelfId).getPageCount();
      // For example, a page value of 12 with a skin page count of 10 is stored as 2.
      int pvWithMax = pageVal - maxPageVal;
      shelfDao.setPageValue(bookId, pvWithMax);
    }
    itemDao.applySkin(bookId, shelfId, activity, shelfDao);
  }

  /**
   * The id arrives as a string from the settings map and is parsed to a long before use.
   */
  private final void applyItemById(String bookId, String shelfId)
  {
    try
    {
      applyItem(Long.parseLong(bookId), shelfId);
    }
    catch (BookshelfTaskException e)
    {
    }
  }

  @Override
  public Object doInBackground(Object[] params)
  {
    try
    {
      // The array is cast to Void[], so callers must pass no parameters or a Void array.
      return runInBackground((Void[]) params);
    }
    catch (BookshelfTaskException e)
    {
      return null;
    }
  }

  /**
   * When it returns normally the result is always null; showResult accepts it but does not read
   * it.
   */
  public Exception runInBackground(Void... q)
  {
    try
    {
      applyAll();
    }
    catch (BookshelfTaskException e)
    {
    }
    return null;
  }

  /**
   * Runs on the UI thread after the work finishes and closes the dialog only when it was created.
   */
  public void showResult(Exception error)
  {
    if (progressDialog != null)
    {
      progressDialog.dismiss();
    }
    activity.onApplyFinished(); // 完了処理
    // A static flag the design screens can read to tell that a skin was applied.
    BookshelfDesignBaseActivity.designChanged = true;
  }

  @Override
  public void onPostExecute(Object result)
  {
    try
    {
      showResult((Exception) result);
    }
    catch (BookshelfTaskException e)
    {
    }
  }

  @Override
  public void onPreExecute()
  {
    try
    {
      progressDialog = new LoadingDialog(activity);
      // Neither back presses nor outside touches close the dialog, so the user waits until
      // showResult dismisses it.
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    }
    catch (BookshelfTaskException e)
    {
    }
  }

}
