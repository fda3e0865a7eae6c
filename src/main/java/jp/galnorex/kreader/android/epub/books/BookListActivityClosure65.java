/*
 * Dialog click listener for BookListActivity that picks the next dialog to show from the
 * activity's flags. When neither a refresh nor a selection is active, it goes straight to the
 * main, second or offline dialog. Otherwise it shows a notice, and that notice's OK listener
 * receives a follow-up dialog chosen in advance.
 */
package jp.galnorex.kreader.android.epub.books;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.cdjapan.ebook.android.R;

public class BookListActivityClosure65
implements DialogInterface.OnClickListener {
    public final BookListActivity this$0;

    public BookListActivityClosure65(BookListActivity bookListActivity) {
        this.this$0 = bookListActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AlertDialog.Builder builder;
        // With no refresh and no selection, an online user gets the second dialog in a debug
        // environment and the main dialog otherwise, and the method returns without showing a
        // notice.
        if (!this.this$0.isRefreshing && !this.this$0.hasSelection) {
            if (!this.this$0.isOffline) {
                if (EnvironmentCheck.isDebugEnvironment()) {
                    BookListActivity.buildSecondDialog(this.this$0).show();
                } else {
                    BookListActivity.buildMainDialog(this.this$0).show();
                }
                return;
            }
            // When offline, the dialog built for the isSorted flag falls through to the shared
            // show() call below.
            builder = BookListActivity.buildDialog(this.this$0, this.this$0.isSorted);
        } else {
            // follow-up dialog handed to the OK listener
            AlertDialog.Builder nextDialog = this.this$0.hasPendingAction ? BookListActivity.buildPendingActionDialog(this.this$0) : (this.this$0.isSearching ? BookListActivity.buildSearchingDialog(this.this$0) : (this.this$0.selectedCount == 0 ? BookListActivity.buildNoSelectionDialog(this.this$0) : (this.this$0.isOffline ? BookListActivity.buildDialog(this.this$0, this.this$0.isSorted) : (EnvironmentCheck.isDebugEnvironment() && !this.this$0.isSorted ? BookListActivity.buildSecondDialog(this.this$0) : BookListActivity.buildMainDialog(this.this$0)))));
            // The follow-up is chosen by priority, and the first match wins: pending action,
            // searching, zero selected, offline, then debug with isSorted false, else main. For
            // example, hasPendingAction true with selectedCount 0 picks the pending-action dialog.
            if (this.this$0.isRefreshing && this.this$0.hasSelection) {
                // With both flags set, the two messages are joined into one notice, while the
                // single-flag branches below use one string each.
                builder = new AlertDialog.Builder(this.this$0).setMessage(this.this$0.getResources().getString(R.string.BOOK_LIST_ACTIVITY_2) + StringDecryptor.decrypt("\u001c", 54) + this.this$0.getResources().getString(R.string.BOOK_LIST_ACTIVITY_ALER_SAMPLET)).setPositiveButton(R.string.OK, new BookListActivityClosure65x1(this, nextDialog));
            } else if (this.this$0.hasSelection) {
                builder = new AlertDialog.Builder(this.this$0).setMessage(R.string.BOOK_LIST_ACTIVITY_ALER_SAMPLET).setPositiveButton(R.string.OK, new BookListActivityClosure65x2(this, nextDialog));
            } else {
                builder = new AlertDialog.Builder(this.this$0).setMessage(R.string.BOOK_LIST_ACTIVITY_2).setPositiveButton(R.string.OK, new BookListActivityClosure65x3(this, nextDialog));
            }
        }
        // The follow-up dialog is not shown here; it is only handed to the OK listener of the
        // notice.
        builder.show();
    }
}
