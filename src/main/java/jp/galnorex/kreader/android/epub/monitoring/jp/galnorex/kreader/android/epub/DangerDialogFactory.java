package jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.cdjapan.ebook.android.R;

/**
 * Create dangerous dialog.
 */
public class DangerDialogFactory {

        public static AlertDialog.Builder createHideCheckboxDialog(Context context) {
            try {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(SubstringDecryptor.decrypt(205, "!/6?$&\u000c=;0;9-?)"));
                final View view = inflater.inflate(R.layout.dialog_hide_checkbox, null);
                final CheckBox cb = (CheckBox) view.findViewById(R.id.dialogHideCheckbox);
                cb.setChecked(false);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.MEMORY_DANGER_DIALOG_TITLE)
                        .setMessage(R.string.MEMORY_DANGER_DIALOG_MESSAGE)
                        .setView(view)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreferences.setMonitoringEnabled(context, !cb.isChecked());
                            }
                        })
                        .setCancelable(false);

                return builder;
            } catch (DialogException e) {
                return null;
            }
        }
}
