package jp.galnorex.kreader.android.epub.bookshelf;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfLoader;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore;

/** The shelves were read from the store: the list shows them. */
public class BookshelfApplyActivity$3 implements BookshelfLoader.Callback {
    private final BookshelfApplyActivity activity;

    /**
     * Only the activity is kept. The account, user and guest ids and the tokens passed in are not
     * stored.
     */
    public BookshelfApplyActivity$3(BookshelfApplyActivity activity, String accountId, String userId, String guestId, TokenStore tokens) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ApiResult.ResultCode result, String userId, TokenStore tokens) {
        // Only a successful read redraws the list. Any other result does nothing here.
        if (ApiResult.ResultCode.SUCCESS == result) {
            activity.reload();
            activity.refreshList();
        }
    }
}
