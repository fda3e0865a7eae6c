/*
 * Handles clicks on rows of the download status list. When the tapped item carries a request, it
 * builds that request's error dialog for the item's error code, stores it as the activity's status
 * dialog and shows it. If an error report may be sent for the item's error URL and detail, the
 * dialog gains a negative button wired to DownloadStatusActivityClosure1x1 with that URL and item,
 * and a notice is appended to its message.
 */
package jp.galnorex.kreader.android.epub.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.ReaderStateException;
import jp.cdjapan.ebook.android.R;

public class DownloadStatusActivityClosure implements AdapterView.OnItemClickListener {
	
	public final DownloadStatusActivity activity;

	public DownloadStatusActivityClosure(DownloadStatusActivity caller) {
		activity=caller;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A ReaderStateException from any step ends the click silently, possibly after a dialog
		// was already stored or shown.
		try {
			// A status dialog already on screen makes the click a no-op, so a visible dialog is
			// not replaced.
			if (
				( DownloadStatusActivity.getStatusDialog(activity)!=null ) 
				) {
				if (
					( DownloadStatusActivity.getStatusDialog(activity).isShowing() ) 
					) {
					return;
				}
			}
			DownloadItem di =DownloadStatusActivity.getDownloadAdapter(activity).getItemAt(position);
			// Items without a request show nothing.
			if (
				( di.getRequest()!=null ) 
				) {
				DownloadStatusActivity.setStatusDialog(activity, di.getRequest().createErrorDialog(di.getErrorCode(),activity));
				String errURL = di.getErrorUrl();
				if (
					( AppPreferences.canSendErrorReport(activity,di.getErrorUrl(),di.getErrorDetail()) ) 
					) {
					DownloadStatusActivity.getStatusDialog(activity).setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.SEND_ERROR_REPORT_BUTTON),new DownloadStatusActivityClosure1x1(this,errURL,di));			

					// show() comes before the message is read back, because AlertDialog creates
					// its content views on show and android.R.id.message would not be found
					// earlier.
					DownloadStatusActivity.getStatusDialog(activity).show();
		
					TextView messageText = (TextView)DownloadStatusActivity.getStatusDialog(activity).findViewById(android.R.id.message);
					DownloadStatusActivity.getStatusDialog(activity).setMessage(messageText.getText().toString() + activity.getText(R.string.SEND_ERROR_REPORT_NOTICE));
		
					return;
				}
				DownloadStatusActivity.getStatusDialog(activity).show();
			}
		} catch (ReaderStateException rse) {
		}
	}

}
