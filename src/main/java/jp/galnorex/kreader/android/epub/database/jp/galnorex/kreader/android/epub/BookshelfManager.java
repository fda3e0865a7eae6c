/*
 * Builds and refreshes the local bookshelf database from data bundled in the app's assets. The
 * constructor wraps one SQLiteDatabase in four table helpers that share it. initialize reloads
 * package records from asset XML, recreates two default shelves and clears cached data. Outside
 * the debug environment it then copies each book listed in an asset JSON file into app storage,
 * registers it, and may place new books on the first shelf. update adds package records not yet
 * stored and inserts listed entries for books already on the shelf; create chooses which class to
 * build from EpubApplication.MODE.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseDownloader;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.cdjapan.ebook.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BookshelfManager {

	public Context context;
	public BookRepository bookshelfRepository;
	
	public EpubStore shelfTable;
	public EpubDatabase downloadTable;
	public RecordDao infoTable;

	private static final int BUF_SIZE = 8192;
	/**
	 * One buffer per manager, reused by every copyAssetToFile call, so two copies on the same
	 * instance must not run at the same time.
	 */
	public byte[] buffer = new byte[BUF_SIZE];

	public SQLiteDatabase database;

	/**
	 * All helpers share db. bookshelfRepository is always built as EpubDatabase2 here, and
	 * syncBooks depends on that when it casts the field.
	 */
	public BookshelfManager(SQLiteDatabase db, Context context) {

		database = db;
		shelfTable = new EpubStore(db);
		bookshelfRepository = new EpubDatabase2(context, db);
		infoTable = new RecordDao(db);
		downloadTable = new EpubDatabase(db);
		this.context = context;

	}

	/**
	 * Adds a download record for a package entry only when isMissing returns false for its title.
	 * Rows are never deleted here. A ReaderIoException stops the loop, and rows inserted before it
	 * stay.
	 */
	private final void registerPackages() {
		try {
			List<BookmarkDraft> readPackages = readPackageEntries();
			for (BookmarkDraft disk : readPackages) {
				if (!downloadTable.isMissing(disk.getTitle())) {
					downloadTable.insertRecord(disk.getTitle(),
							disk.getMemo(), disk.getChapter(),
							disk.getProgress(),
							1, 1, null);
				}
			}
		} catch (ReaderIoException e) {

		}
	}

	/**
	 * resetAll runs first, so if it throws, the info table is not cleared.
	 */
	public void clearCaches() {
		try {
			bookshelfRepository.resetAll();
			infoTable.deleteAll();
		} catch (ReaderIoException e) {
		}
	}

	/**
	 * The schema is ensured first so that initialize finds its tables. Every top-level entry in
	 * the private files directory whose name passes PurchaseDownloader.isAllowedUrl is deleted,
	 * directories included, before the bookshelf is rebuilt. Failures during the rebuild are
	 * ignored.
	 */
	public void removeStaleFiles() {

		DatabaseHelper.ensureSchema(database);

		File[] files = context.getFilesDir().listFiles();
		int n = files.length;

		for (int i = 0; i < n; i++) {
			File f = files[i];
			String fileName = f.getName();
			if (PurchaseDownloader.isAllowedUrl(fileName)) {
				FileUtils.deleteRecursively(f);
			}
		}

		try {
			initialize();
		} catch (IOException e) {
		} catch (DownloadException2 e) {
		} catch (JSONException e) {
		}

	}

	/**
	 * Unlike registerPackages, this empties the table first and inserts every parsed entry with no
	 * filter. The table then holds just the current asset entries, unless an insert throws.
	 */
	public void refreshPackages() {
		try {
			downloadTable.deleteAll();
			List<BookmarkDraft> readPackages = readPackageEntries();
			for (BookmarkDraft disk : readPackages) {
				downloadTable.insertRecord(disk.getTitle(),
						disk.getMemo(), disk.getChapter(),
						disk.getProgress(),
						1, 1, null);
			}
		} catch (ReaderIoException e) {
		}
	}

	/**
	 * The stream is closed in finally before the array is read, so a parse failure still releases
	 * the asset. Each array object becomes a BookEntry2 with an empty label, and an empty array
	 * gives an empty list.
	 */
	private final List<BookEntry2> loadBooksFromJson() throws IOException,
			DownloadException2, JSONException {
		InputStream in = null;
		JSONObject json;
		try {
			AssetManager am = context.getAssets();
			in = am.open(StringDecryptor.regionMatches(
					"9325,o#-,/6h-;&$", 987));
			json = JsonHelper.readJsonObject(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}

		JSONArray array = json.getJSONArray(SubstringDecryptor.substring(
				725, "7983*"));

		List<BookEntry2> ret = new ArrayList<BookEntry2>();
		for (int i = 0, n = array.length(); i < n; i++) {
			JSONObject json_book = array.getJSONObject(i);
			BookInfo bookInfo = new BookInfo(json_book);

			BookEntry2 book = new BookEntry2();
			// A fresh Date is formatted for each entry, so all entries carry the load time, not a
			// time taken from the JSON.
			book.setDate(DateFormatUtils.formatDateSimple(new Date()));
			book.setInfo(bookInfo);
			book.setLabel("");
			ret.add(book);
		}
		return ret;
	}

	public void initializeBookshelf() {
		try {
			shelfTable.clearAll();
			long[] shelfIds = new long[5];
			shelfIds[0] = shelfTable.insertWithUuid(context
					.getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), 1, "");
			shelfIds[1] = shelfTable.insertWithUuid(context
					.getString(R.string.INITIALIZE_BOOKSHELF_NAME_2), 2, "");
		} catch (ReaderIoException e) {
		}
	}

	// アセット内の定義XMLを読み、ファイルごとのエントリ一覧を返す
	private final List<BookmarkDraft> readPackageEntries() {
		// Exceptions are caught outside the loop, so one bad asset ends the scan, and the drafts
		// parsed before it are still returned.
		List<BookmarkDraft> keyList = new ArrayList<BookmarkDraft>();
		InputStream in = null;
		XmlPullParser xml;

		try {
			AssetManager assetManager = context.getResources().getAssets();
			String[] files = assetManager
					.list(StringDecryptor.regionMatches("ax}{e", 146));

			String resName;

			for (int i = 0, n = files.length; i < n; i++) {
				resName = files[i];

				// Only asset names matching this pattern are parsed; every other file in the
				// listed folder is skipped.
				if (resName.matches(SubstringDecryptor.substring(39, ")\"U$saa"))) {

					BookmarkDraft bookMark = new BookmarkDraft();
					in = context.getAssets().open(
							StringDecryptor.regionMatches(
									"jqrrn1", 825)
									+ resName);

					// The parser walks events until END_DOCUMENT. A start tag of the first name
					// sets title, memo and chapter from its attributes. Each start tag of the
					// second name calls addProgress(1), so three such tags give three calls.
					xml = Xml.newPullParser();
					xml.setInput(in, null);
					int eventType = xml.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String name = xml.getName();
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (StringDecryptor.regionMatches("f}~v",
									149).equals(name)) {
								bookMark.setTitle(xml
										.getAttributeValue(
												null,
												StringDecryptor
														.regionMatches(
																"ma",
																4)));
								bookMark.setMemo(xml
										.getAttributeValue(
												null,
												StringDecryptor
														.regionMatches(
																"\u007fs~q",
																145)));

								String chapter = xml
										.getAttributeValue(
												null,
												StringDecryptor
														.regionMatches(
																"*8,,).,",
																92));

								bookMark.setChapter(
							     chapter);
							} else if (StringDecryptor.regionMatches("rnlp",
									1).equals(name)) {
								bookMark.addProgress(1);
							}
							break;
						}
						eventType = xml.next();
					}
					// The draft is added even if no matching tag was found, so its fields may
					// still be unset.
					keyList.add(bookMark);

				}
			}

		} catch (IOException e) {
			if (DebugLog.DEBUG) {
				DebugLog.logError(SubstringDecryptor.substring(20, ""), e);
			}
		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug(SubstringDecryptor.substring(2257, ""),
						e);
			}
		}

		return keyList;

	}

  /**
   * Streams the asset built from uuid into a private file whose name is a prefix plus uuid. Mode 0
   * replaces any existing file. Only len bytes are written per read, because the last read may
   * fill only part of the buffer.
   */
  private final void copyAssetToFile(String uuid) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      AssetManager am = context.getAssets();
      in = am.open(StringDecryptor.regionMatches("fjil{&", 36) + uuid
          + StringDecryptor.regionMatches("h\"8<(", 102));
      out = context.openFileOutput(StringDecryptor.regionMatches("gihcV", 5) + uuid, 0);
      for (;;) {
        int len = in.read(buffer);
        if (len < 0) {
          break;
        }
        out.write(buffer, 0, len);
      }
    } finally {
      if (out != null) {
        out.close();
      }
      if (in != null) {
        in.close();
      }
    }
  }

	/**
	 * The JSON asset is reread for every shelved book. An entry is inserted when its key equals
	 * that book's id and the repository does not already contain it. With 3 shelved books and 10
	 * entries, there are 3 reads and 30 comparisons.
	 */
	private final void syncBooks() throws IOException, DownloadException2, JSONException {

		BookFileInfo[] shelvedBooks = bookshelfRepository.getAllBooks2();
		for (BookFileInfo book : shelvedBooks) {
			List<BookEntry2> books = loadBooksFromJson();
			for (BookEntry2 entry : books) {
				if (book.getId().equals(entry.getInfo().getEntryKey()) &&
						!((EpubDatabase2) bookshelfRepository).containsKey(entry.getInfo().getEntryKey())) {
					((EpubDatabase2) bookshelfRepository).insertRecord(entry);
				}
			}
		}
	}

	/**
	 * Each entry replaces any stored copy: its file is copied, the entry is saved, and a BookItem
	 * with its sort order and file name is passed to removeEntry. Only books that were not there
	 * before can be shelved.
	 */
	private void restoreShelfBooks() throws IOException, DownloadException2,
			JSONException {
		long firstId = shelfTable.getFirstId();
		List<BookEntry2> books = loadBooksFromJson();

		for (BookEntry2 entry : books) {
			String uuid = entry.getInfo().getEntryKey();
			boolean alreadyExists = bookshelfRepository.find(uuid) != null ;
			
			if (alreadyExists) {
				bookshelfRepository.deleteEntry(uuid);
			}

			copyAssetToFile(uuid);

			List<BookEntry2> list = new ArrayList<BookEntry2>();
			list.add(entry);
			bookshelfRepository.saveBooks(list, false);
			bookshelfRepository.executeUpdate(uuid);

			BookItem info = new BookItem(entry.getInfo().getEntryKey());
			info.setPosition(Integer
					.valueOf(entry.getInfo().getSortOrder()));
			info.setFileName(SubstringDecryptor.substring(7, "egfaT")
					+ uuid);
			bookshelfRepository.removeEntry(info);

			if (!alreadyExists) {
				// A new book whose stored timestamp is already set is left off the shelf.
				if (bookshelfRepository.find(uuid).getTimestamp() != BookRepository.NO_TIMESTAMP) {
					continue;
				}

				String uid = shelfTable.getValueById(firstId);
				// The next position on the first shelf: if countRemaining returns 4, idx is 5,
				// which isPageInRange must accept before the book is placed.
				int idx = bookshelfRepository.countRemaining(Long.valueOf(firstId)) + 1;
				if (downloadTable.isPageInRange(context, uid, idx)) {
					bookshelfRepository.updateProgress(context, uuid, Long.valueOf(firstId));
				}
			}

		}

	}

  /**
   * Only ReaderIoException is caught here; other checked errors from syncBooks reach the caller.
   */
  public void update() throws IOException, DownloadException2, JSONException {
    try {
      registerPackages();
      syncBooks();
    } catch (ReaderIoException e) {
    }
  }

	// Brings the schema of an existing database up to date.
	public void migrate() {
		DatabaseHelper.ensureSchema(database);
	}

	/**
	 * restoreShelfBooks runs last because it reads the first shelf id that initializeBookshelf has
	 * just created.
	 */
	public void initialize() throws IOException, DownloadException2,
			JSONException {

		refreshPackages();
		initializeBookshelf();
		clearCaches();
		if (!EnvironmentCheck.isDebugEnvironment()) {
			restoreShelfBooks();
		}
	}

	// モード0は通常、99はエクスポート用、それ以外は例外
	public static BookshelfManager create(SQLiteDatabase db, Context context) {

		try {
			// MODE 0 returns a plain manager and MODE 99 an ExportingDatabase. Any other value
			// throws a RuntimeException.
			if (EpubApplication.MODE != 0) {
				if (EpubApplication.MODE != 99) {
					throw new RuntimeException(StringDecryptor.regionMatches(
							"", 108));
				} else {
					return new ExportingDatabase(db, context);
				}
			} else {
				return new BookshelfManager(db, context);
			}
		} catch (ReaderIoException abx) {
		}
		// Reached only when construction throws a ReaderIoException.
		return null;
	}

}
