package jp.galnorex.kreader.android.epub.bookshelf;

import android.widget.Toast;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfLinkTask;
import jp.cdjapan.ebook.android.R;

/** A shelf from a store link was linked to the account: the list shows it. */
public class BookshelfApplyActivity$1 implements BookshelfLinkTask.Callback {
    private final BookshelfApplyActivity activity;

    public BookshelfApplyActivity$1(BookshelfApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinked(String bookshelfId, ApiResult.ResultCode result) {
        // Only a successful link reloads the list. Any other code, null included, shows the
        // failure toast and leaves the list as it was.
        if (ApiResult.ResultCode.SUCCESS == result) {
            activity.reload();
            activity.refreshList();
        } else {
            Toast.makeText(activity, R.string.BOOKSHELF_LINK_FAILED, Toast.LENGTH_SHORT).show();
        }
    }
}
