package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfSyncTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

/**
 * Sends the shelves and the reading state of their books to the server, to take them to another device:
 * the transfer ends with the commit of the shelf set, then the screen tells how it went.
 */
public class BookshelfSetTransportActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bookshelf_set_transport);
    }

    public void onTransportButtonClicked(View view) {
        // Final so the task's callback can dismiss it.
        final Dialog wait = new LoadingDialog(this, R.string.BOOKSHELF_TRANSFER_WAIT_DIALOG_MESSAGE);
        wait.show();
        new BookshelfSyncTask(this) {
            @Override
            public void handleResult(ApiResult.ResultCode result) {
                // The base handling runs first. The dialog is dismissed whatever the result.
                super.handleResult(result);
                wait.dismiss();
                // Maps the API code to a portal status. CONFLICT becomes NOT_FOUND, TIMEOUT
                // becomes NETWORK_ERROR, and any other unlisted code becomes SERVER_ERROR.
                showResult(result == ApiResult.ResultCode.SUCCESS ? PortalClient.Status.SUCCESS
                        : result == ApiResult.ResultCode.CONFLICT ? PortalClient.Status.NOT_FOUND
                        : result == ApiResult.ResultCode.UNAUTHORIZED ? PortalClient.Status.UNAUTHORIZED
                        : result == ApiResult.ResultCode.TIMEOUT ? PortalClient.Status.NETWORK_ERROR
                        : PortalClient.Status.SERVER_ERROR);
            }
        }.executeOnLegacy(new Void[0]);
    }

    private void showResult(PortalClient.Status status) {
        int message;
        // The case numbers come from this lookup table, not straight from the enum order. Any
        // status the table does not turn into cases 1 to 4 gets the general failure message.
        switch (BookshelfSetTransportActivity$12.$SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[status.ordinal()]) {
            case 1:
                message = R.string.BOOKSHELF_TRANSFER_SUCCESS;
                break;
            case 2:
                message = R.string.BOOKSHELF_TRANSFER_SET_DELETED;
                break;
            case 3:
                message = R.string.BOOKSHELF_TRANSFER_LOGIN;
                break;
            case 4:
                message = R.string.NETWORK_ERROR;
                break;
            default:
                message = R.string.BOOKSHELF_TRANSFER_FAILED;
                break;
        }
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whatever the result, OK closes the screen.
                finish();
            }
        }).show();
    }
}
