package jp.galnorex.kreader.android.epub.books;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** OK on the warning: goes on to the next dialog. */
public class BookListActivityClosure65x2 implements DialogInterface.OnClickListener {
    private final AlertDialog.Builder next;

    public BookListActivityClosure65x2(BookListActivityClosure65 parent, AlertDialog.Builder next) {
        this.next = next;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        next.show();
    }
}
