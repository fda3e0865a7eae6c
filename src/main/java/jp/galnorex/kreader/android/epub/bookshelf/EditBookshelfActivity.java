package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.cdjapan.ebook.android.R;

/**
 * Renames a bookshelf; the shelf id comes in the extra BookshelfApplyActivity puts it under.
 */
public class EditBookshelfActivity extends Activity {
    private DatabaseHelper helper;
    private EpubStore shelfDao;
    private String bookshelfId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.edit_bookshelf);
        helper = new DatabaseHelper(getApplicationContext());
        shelfDao = new EpubStore(helper.getWritableDatabase());
        // The string extra is tried first. When it is missing or empty, the long extra from the
        // pager screen is used.
        bookshelfId = getIntent().getStringExtra(SubstringDecryptor.substring(5, "gihczbn`kGk"));
        if (StrUtil.isEmpty(bookshelfId)) {
            // With neither extra present, the id becomes "-1".
            bookshelfId = String.valueOf(getIntent().getLongExtra(BookshelfViewPagerActivity.EXTRA_BOOKSHELF_ID, -1L));
        }
        ((EditText) findViewById(R.id.BookshelfNameEdit)).setText(shelfDao.getNameById(Long.parseLong(bookshelfId)));
    }

    @Override
    public void onDestroy() {
        // The store uses this helper's database and is closed with the screen.
        helper.close();
        super.onDestroy();
    }

    public void onOkButtonClicked(View view) {
        String name = ((EditText) findViewById(R.id.BookshelfNameEdit)).getText().toString();
        // An empty name is not saved, and the screen stays open.
        if (StrUtil.isEmpty(name)) {
            return;
        }
        // The id is saved as the string it came in as.
        shelfDao.updatePair(bookshelfId, name);
        ((EpubApplication) getApplication()).setBookshelfChanged(true);
        // RESULT_OK is set only after a save. Cancel finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    public void onCancelButtonClicked(View view) {
        finish();
    }
}
