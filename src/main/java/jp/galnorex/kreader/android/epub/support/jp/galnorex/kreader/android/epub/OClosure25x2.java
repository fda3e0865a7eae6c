package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.DialogInterface;

/** OK on the "storage changed" dialog: the bookshelf loads its books from the new place. */
public class OClosure25x2 implements DialogInterface.OnClickListener {
    public final OClosure25 parent;

    public OClosure25x2(OClosure25 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((ReaderApplication) TokenStore.getActivity(parent.owner).getApplication()).refreshBookshelf();
        // Closes the dialog itself, because OClosure25x3 calls this directly on Back and not
        // through a button.
        dialog.dismiss();
    }
}
