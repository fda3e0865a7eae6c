/*
 * Dialog click listener with no state and an empty onClick, so a button wired to it triggers no
 * action of its own.
 */
package jp.galnorex.kreader.android.epub.books;

import android.content.DialogInterface;

public class BookDetailViewActivityClosure15
implements DialogInterface.OnClickListener {
    public BookDetailViewActivityClosure15() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
