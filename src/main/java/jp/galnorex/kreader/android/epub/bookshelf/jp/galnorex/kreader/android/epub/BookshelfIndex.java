/*
 * Keeps two parallel arrays, book ids and shelf entries, filled from an EpubStore cursor by
 * loadBooks. That call must come first, because the arrays are null until then. The other methods
 * use an array index to read an id or entry. From the id at an index they query titles in
 * EpubDatabase2, collect the matching BookEntry objects up to that entry's limit, or find the
 * index for an id.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

/**
 * Bookshelf ids and their entries, read from the database.
 */
public class BookshelfIndex {

	/**
	 * Index i here and in books describes the same cursor row. loadBooks replaces both arrays
	 * together.
	 */
	private long[] bookIds;
	private BookshelfDao[] books;

	public BookshelfDao getBook(int index) {
		try {
			return books[index];
		} catch (BookshelfIOException e) {
			return null;
		}
	}

	public long getBookId(int index) {
		try {
			return bookIds[index];
		} catch (BookshelfIOException e) {
			return 0;
		}
	}
	
	public int size() {
		try {
			return bookIds.length;
		} catch (BookshelfIOException e) {
			return 0;
		}
	}
	
	public void loadBooks(Context context, EpubStore epubStore, EpubDatabase epubDatabase) {
		
		// Both arrays are sized from the cursor's row count, and each row is written at its cursor
		// position, so array order follows query order.
		Cursor cursor = epubStore.queryAll();
		bookIds = new long[cursor.getCount()];
		books = new BookshelfDao[cursor.getCount()];
		try {
			while (cursor.moveToNext()) {

				long id = cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.decrypt(795, "Duy")));

                String bookPath = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Pcz{}K|r", -113)));

	            bookIds[cursor.getPosition()] = id;
                // The shelf entry is looked up by the row's path string through EpubDatabase. The
                // cursor is still closed if this throws.
                books[cursor.getPosition()] = epubDatabase.getShelfEntry(context, bookPath);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * bookshelfId is an array index, not a stored id. The returned array has one slot per cursor
	 * row, and a slot is null when the title column holds null.
	 */
	public String[] getTitles(int bookshelfId, EpubDatabase2 epubDatabase2) {
    	Cursor cursor = epubDatabase2.queryById(bookIds[bookshelfId]);
        String[] titles = new String[cursor.getCount()];
        int i = 0;
        try {
        	while (cursor.moveToNext()) {
        		titles[i] = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(38, "Yr}`n")));
        		i++;
        	}
        } finally {
        	cursor.close();
        }
        return titles;
	}

	/**
	 * Titles that are null, or that EpubDatabase2.find cannot match, are skipped. Missing matches
	 * are logged in debug builds. The limit is checked after each add. With a limit of 2 and four
	 * matching titles, only the first two entries are returned.
	 */
	public final List<BookEntry> collectBooks(int index, EpubDatabase2 epubDatabase2, Context context) {
		try {
	        final List<BookEntry> bookEntries = new ArrayList<BookEntry>();
	        final String[] titles = getTitles(index, epubDatabase2);
	        for (String title : titles) {
	        	if (title != null) {
	        		final BookEntry entry = epubDatabase2.find(title);
	        		if (entry != null) {
		        		bookEntries.add(entry);
		        		if (bookEntries.size() >= getBook(index).getLimit())
		        			break;
	        		} else {
	        			if (AppLog.DEBUG) AppLog.log(SubstringDecryptor.decrypt(56, "") + title + StringDecryptor.decrypt("", -81));
	        		}
	        	}
	        }
	        return bookEntries;
		} catch (BookshelfIOException e) { 
			return null;
		}
	}
	/**
	 * Linear search that returns the first index with this id, or -1 when no id matches.
	 */
	public int indexOfId(long id) {
		try {
	        for (int i=0,length=bookIds.length; i<length; i++) {
	        	if (bookIds[i] == id)
	        		return i;
	        }
		} catch (BookshelfIOException e) { 
			return 0;
		}
        return -1;
	}
}
