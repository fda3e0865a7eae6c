/*
 * Book list screen that picks books for one target bookshelf, whose ID comes from the launching
 * Intent. onCreate reconfigures the inherited list UI into an add-only mode: the bulk footer shows
 * with its change-bookshelf button relabelled as the add action, other controls are hidden and the
 * drawer is locked. Pressing that button checks canAddBooks and shows a dialog on failure. On
 * success it rewrites the target shelf's membership, notifies the application and finishes.
 */
package jp.galnorex.kreader.android.epub.books;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubContentException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.widget.CustomDrawerLayout;
import jp.cdjapan.ebook.android.R;

/**
 * 書庫に書籍を追加する機能をもつ、書籍一覧 Activity
 *
 */
public class AddingBookListActivity extends BookListActivity {
    public static final String ADDING_BOOKSHELF_ID = "addingBookshelfId";

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadBookList() {
        // If findBooks returns an empty list, setBooks is skipped and the adapter keeps whatever
        // books it already held.
        List<BookFileInfo> notInBookshelf = findBooks(
                getAddingBookshelfId(getIntent()));
        if (notInBookshelf.size() > 0) {
            getBookAdapter().setBooks(notInBookshelf);
        }
        else {
            return;
        }
    }

    /**
     * 対象書庫IDを取得する.
     * 
     * @param intent Intente
     * @return Adding Bookshelf ID
     */
    private final Long getAddingBookshelfId(Intent intent) {
        try {
            // When the Intent lacks the extra, getLongExtra returns the default, so the ID becomes
            // 1; null is returned only when EpubContentException is thrown, and callers that call
            // longValue() on the result would then fail.
            return intent.getLongExtra(
                    SubstringDecryptor.substring(1403, ":8971gCmlovnbdoCo"), 1);
        } catch (EpubContentException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean consumeKeyEvent(int keyCode, KeyEvent event) {
        // キーイベントは全て消費する
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSelectionCleared() {
        // 何もしない
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle bundle) {
        try {
            // Runs before super.onCreate, so the base class setup already sees the initialized
            // state.
            BookListActivity.initialize(getApplicationContext());
            super.onCreate(bundle);
            // Swaps the normal footer for the bulk-operations footer and reuses its
            // change-bookshelf button as the add button.
            findViewById(R.id.CommonFooter).setVisibility(View.GONE);
            findViewById(R.id.BulkOperationsFooterView).setVisibility(
                    View.VISIBLE);
            final TextView boButton = (TextView) findViewById(
                    R.id.MultiChangeBookshelfButton);
            boButton.setText(getString(R.string.ADDING_BOOKLIST_ADD));

            findViewById(R.id.BulkSelectButton).setVisibility(View.GONE);
            findViewById(R.id.BulkDeselectButton).setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps these buttons' space in the footer layout while hiding
            // them.
            findViewById(R.id.MultiDownloadBookButton).setVisibility(
                    View.INVISIBLE);
            findViewById(R.id.MultiRemoveBookButton).setVisibility(
                    View.INVISIBLE);
            findViewById(R.id.bookStartRearrangeButton).setVisibility(
                    View.GONE);

            // ドロワをロックする
            ((CustomDrawerLayout) findViewById(R.id.drawer_layout))
                    .setLocked(true);
            // With the drawer locked and its open button gone, the side menu can't be reached from
            // this screen.
            findViewById(R.id.MenuOpenButton).setVisibility(View.GONE);
            findViewById(R.id.MultiChangeBookshelfButton).setEnabled(true);
        } catch (EpubContentException e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMultiChangeBookshelfButton(View v) {
        // The target ID and current selection go to canAddBooks; on refusal the dialog receives
        // the bookshelf looked up by that same ID.
        if (!canAddBooks(getApplicationContext(),
                getAddingBookshelfId(getIntent()), getBookAdapter().getSelection())) {
            // 追加できない場合はダイアログ表示
            getDialogFactory().createCannotAddDialog(this,
                    getBookshelfManager().getBookshelf(getAddingBookshelfId(getIntent()).longValue()),
                    getBookAdapter().getSelection()).show();
        }
        else {
            // Two passes: books now in the target shelf but not selected go back to the default
            // bookshelf, then selected books move in; e.g. shelf holding A and B with only B
            // selected sends A to the default shelf.
            final BookFileInfo[] books = getBookManager().getBooksInBookshelf(
                    getAddingBookshelfId(getIntent()));
            for (BookFileInfo book : books) {
                if (!getBookAdapter().isSelected(book)) {
                    getBookManager().moveToBookshelf(this, book,
                            BookRepository.DEFAULT_BOOKSHELF_ID);
                 }
            }
            // Runs before getSelectedBooks is read, so the second loop iterates the adapter's
            // selection after this exclusion.
            getBookAdapter().excludeBooks(Arrays.asList(books));
            for (BookFileInfo book : getBookAdapter().getSelectedBooks()) {
                getBookManager().moveToBookshelf(this, book,
                     getAddingBookshelfId(getIntent()));
            }
            ((EpubApplication) getApplication()).notifyBooksChanged();
            finish();
        }
    }
}
