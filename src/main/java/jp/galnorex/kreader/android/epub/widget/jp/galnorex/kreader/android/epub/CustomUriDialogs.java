package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.cdjapan.ebook.android.R;

public class CustomUriDialogs {

    private static Dialog dialog = null;

    public static Dialog getDialog() {
        return (dialog);
    }

    public static Dialog createDialog(
            final Activity activity,
            final View.OnClickListener onUpdateListener,
            final View.OnClickListener onArchiveListener) {

        final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                StringDecryptor.regionMatches(
                        "\".)>''\u000b<8148.>.",
                        110));
        final View dialogView = mInflater.inflate(R.layout.custom_uri_failed_dialog, null);

        // アラートの生成
        dialog = new Dialog(activity);

        // 埋め込みレイアウト
        dialogView.findViewById(R.id.BookListUpdate).setOnClickListener(
                onUpdateListener);
        if (EnvironmentCheck.isDebugEnvironment()) {
            dialogView.findViewById(R.id.Archive).setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.Archive).setOnClickListener(
                onArchiveListener);

        // 終了処理
        dialogView.findViewById(R.id.Cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        try {
                            getActiveDialog().dismiss();
                        } catch (final DialogException e) {
                        }
                    }
                });

        // 戻るキー・検索キーを無視する
        dialog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_SEARCH: {

                                return true;
                            }
                            default: {
                                // 何もしない
                            }
                        }
                        return false;
                    }
                });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        return (dialog);
    }

    public static Dialog getActiveDialog() {
        return (dialog);
    }
}
