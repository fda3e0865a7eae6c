package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfSkinAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseDownloader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.cdjapan.ebook.android.R;

/**
 * Makes a new bookshelf: its name and its design, which is downloaded first when it is not on the device.
 */
public class MakeBookshelfActivity extends Activity {
    /**
     * Keys of the per-row maps that the skin adapter and onSkinClicked read.
     */
    static final String KEY_SKIN = "skin";
    static final String KEY_SKIN_EX = "skinEx";
    static final String KEY_CHECKED = "isChecked";
    static final String KEY_BUNDLE = "isBundle";

    /** The shelf being made: the design row that was chosen. */
    public static class BookshelfData {
        /**
         * Null until a design is set. onOkButtonClicked does nothing while it is null, so a shelf
         * is never made without a design.
         */
        private Object record;

        public void setRecord(Object record) {
            this.record = record;
        }
    }

    private DatabaseHelper helper;
    private EpubStore shelfDao;
    private EpubDatabase skinDao;
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private final BookshelfData bookshelfData = new BookshelfData();
    private BookshelfSkinAdapter adapter;
    private ListView shelfListView;

    /**
     * These static accessors reach the given screen's private state from outside the class.
     */
    public static BookshelfData getBookshelfData(MakeBookshelfActivity activity) {
        return activity.bookshelfData;
    }

    public static List<Map<String, Object>> getItems(MakeBookshelfActivity activity) {
        return activity.items;
    }

    public static BookshelfSkinAdapter getAdapter(MakeBookshelfActivity activity) {
        return activity.adapter;
    }

    public static ListView getShelfListView(MakeBookshelfActivity activity) {
        return activity.shelfListView;
    }

    /** Offers the chosen design's name as the shelf's name when none was typed yet. */
    public static void updateSelection(MakeBookshelfActivity activity, String itemName) {
        EditText name = (EditText) activity.findViewById(R.id.BookshelfNameEdit);
        // A name already typed is never overwritten.
        if (StrUtil.isEmpty(name.getText().toString())) {
            name.setText(itemName);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.make_bookshelf);
        helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase database = helper.getWritableDatabase();
        shelfDao = new EpubStore(database);
        skinDao = new EpubDatabase(database);
        for (EpubDatabase.BookRow row : skinDao.loadAll()) {
            // A fresh record is filled by reloadRecord from its bookId. The same object goes under
            // both skin keys.
            EpubDatabase.BookRecord record = new EpubDatabase.BookRecord();
            record.bookId = row.bookId;
            skinDao.reloadRecord(record);
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(KEY_SKIN, record);
            item.put(KEY_SKIN_EX, record);
            item.put(KEY_CHECKED, Boolean.FALSE);
            // Stored as the strings "1" or "0", because onSkinClicked compares against "1".
            item.put(KEY_BUNDLE, skinDao.isInBookshelf(row.bookId) ? "1" : "0");
            items.add(item);
        }
        // The from and to arrays are empty, so no plain column binding takes place.
        adapter = new BookshelfSkinAdapter(this, items, R.layout.bookshelf_skin_item, new String[0], new int[0]);
        shelfListView = (ListView) findViewById(R.id.BookshelfSkinList);
        shelfListView.setAdapter(adapter);
        shelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSkinClicked(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both stores use this helper's database, so they cannot be used after it is closed.
        helper.close();
        super.onDestroy();
    }

    private void onSkinClicked(int position) {
        EpubDatabase.BookRow row = (EpubDatabase.BookRow) items.get(position).get(KEY_SKIN);
        MakeBookshelfActivityClosure2 callback = new MakeBookshelfActivityClosure2();
        callback.itemName = row.title;
        callback.position = position;
        callback.activity = this;
        ((EpubApplication) getApplication()).setBusy(true);
        // The busy flag is set on both paths. A design that is in a shelf or already on the device
        // needs no download, so the callback runs at once.
        if ("1".equals(items.get(position).get(KEY_BUNDLE)) || BookshelfDao.isDownloaded(this, row.bookId, row.filePath)) {
            callback.onUpdate();
            return;
        }
        DownloadItem item = new DownloadItem(row.bookId, BookRecord.ContentKind.BOOKSHELF, DownloadItem.Holding.DIRECT,
                MemoryConfig.DEFAULT, null);
        // Otherwise the design is downloaded first, and the downloader calls the callback.
        PurchaseDownloader.createWithRepository(item, skinDao, this).start(callback);
    }

    public void onOkButtonClicked(View view) {
        String name = ((EditText) findViewById(R.id.BookshelfNameEdit)).getText().toString();
        // Nothing is saved without both a name and a picked design.
        if (StrUtil.isEmpty(name) || bookshelfData.record == null) {
            return;
        }
        // The new shelf goes last, because its position is the current count. For example, 3
        // shelves give position 3.
        shelfDao.insertWithUuid(name, shelfDao.count(), ((EpubDatabase.BookRow) bookshelfData.record).bookId);
        ((EpubApplication) getApplication()).setBookshelfChanged(true);
        // Set together with the application flag so the shelf screens pick up the new shelf.
        BookshelfDesignBaseActivity.designChanged = true;
        finish();
    }

    public void onCancelButtonClicked(View view) {
        finish();
    }
}
