package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfSyncTask;
import jp.cdjapan.ebook.android.R;

/**
 * Sends the shelves and the reading state of their books to the server, to take them to another device.
 */
public class BookshelfSetTransportActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bookshelf_set_transport);
    }

    public void onTransportButtonClicked(View view) {
        new BookshelfSyncTask(this).executeOnLegacy(new Void[0]);
        Toast.makeText(this, R.string.BOOKSHELF_TRANSFER_WAIT_DIALOG_MESSAGE, Toast.LENGTH_SHORT).show();
        finish();
    }
}
