package jp.galnorex.kreader.android.epub.books;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubBook;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.cdjapan.ebook.android.R;

/**
 * The subscription books on this device; in edit mode several can be picked and removed.
 */
public class SubscriptionBookListActivity extends KreaderActivity {
    private DatabaseHelper helper;
    private BookDatabase2 dataSource;
    private final Set<EpubBook> editSet = new HashSet<EpubBook>();
    private boolean editMode;
    private BookListAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.subscription_book_list);
        helper = new DatabaseHelper(getApplicationContext());
        dataSource = new BookDatabase2(this, helper.getWritableDatabase());
        initDrawer(R.id.drawer_layout, R.id.drawermenu, R.id.MenuOpenButton);
        loadBooks();
    }

    private void loadBooks() {
        List<EpubBook> books = new ArrayList<EpubBook>();
        for (BookFileInfo info : dataSource.getAllBooks()) {
            books.add(new EpubBook(info.getKey(), info.getTitle(), info.getPath(), info.getFileSize(this)));
        }
        List<String> groupNames = new ArrayList<String>();
        groupNames.add(getString(R.string.SUBSCRIPTION_BOOK_LIST_TITLE));
        List<List<EpubBook>> children = new ArrayList<List<EpubBook>>();
        children.add(books);
        adapter = new BookListAdapter(this, R.layout.book_list_group, R.layout.subscription_book_list_item,
                groupNames, children, true);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.BookList);
        listView.setAdapter(adapter);
        listView.expandGroup(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        attachDrawerMenu();
    }

    @Override
    public void onDestroy() {
        helper.close();
        super.onDestroy();
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public BookDatabase2 getDataSource() {
        return dataSource;
    }

    /** The thumbnail setting the bookshelf design screen keeps. */
    public boolean isThumbnailVisible() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(StringDecryptor.regionMatches("t`f}_dxcm~p{\u007f", 3591), true);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSelected(EpubBook book) {
        return editSet.contains(book);
    }

    public void addToEditSet(EpubBook book) {
        editSet.add(book);
    }

    public void removeFromEditSet(EpubBook book) {
        editSet.remove(book);
    }

    public void onEditButtonClicked(View view) {
        editMode = !editMode;
        editSet.clear();
        adapter.notifyDataSetChanged();
    }

    /** Removes the picked books and their files from this device. */
    public void onRemoveButtonClicked(View view) {
        for (EpubBook book : editSet) {
            dataSource.removeBook(book.getBookId(), this);
        }
        editMode = false;
        editSet.clear();
        loadBooks();
    }
}
