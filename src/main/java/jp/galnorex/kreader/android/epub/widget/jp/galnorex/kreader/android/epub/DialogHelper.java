package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.cdjapan.ebook.android.R;

public class DialogHelper {
    private static AlertDialog dialog;

    public static void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            try{
                dialog.dismiss();
            }catch(IllegalArgumentException exception){
                exception.printStackTrace();
            }
        }
        dialog = null;
    }

    public static void showMessageDialog(Context context, int message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean cancelable){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, okListener);
        if(cancelable){
            builder.setNegativeButton(R.string.CANCEL, cancelListener);
        }
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showMessageDialogById(Context context, int messageId, DialogInterface.OnClickListener okListener){
        try{
            showTextDialog(context, context.getString(messageId), okListener);
        }catch(WidgetException exception){

        }
    }

    public static void showProgressiveModeStartDialog(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.PROGRESSIVE_MODE_START_MESSAGE);
        builder.setPositiveButton(R.string.OK, okListener);
        builder.setNegativeButton(R.string.PROGRESSIVE_MODE_NOT_SHOW_AGAIN_BUTTON, cancelListener);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showDisableUntilDownloadingDialog(Context context, DialogInterface.OnClickListener listener){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.DISABLE_UNTIL_DOWNLOADING_MESSAGE);
        builder.setPositiveButton(R.string.OK, listener);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showDisableUntilDownloadingDialogWithoutListener(Context context){
        try{
            showDisableUntilDownloadingDialog(context, null);
        }catch(WidgetException exception){

        }
    }

    public static void showProgressiveModeCompleteDialog(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.PROGRESSIVE_MODE_DOWNLOAD_COMPLETE_MESSAGE);
        builder.setPositiveButton(R.string.OK, okListener);
        builder.setNegativeButton(R.string.PROGRESSIVE_MODE_NOT_SHOW_AGAIN_BUTTON, cancelListener);
        builder.setOnKeyListener(keyListener);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showItemsDialog(Context context, DialogInterface.OnClickListener listener){
        try{
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(R.array.PROGRESSIVE_MODE_DIALOG_ITEM, listener);
            builder.setPositiveButton(R.string.PROGRESSIVE_MODE_CLOSE_DIALOG, null);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }catch(WidgetException exception){

        }
    }

    public static void showDownloadCancelDialog(Context context, DialogInterface.OnClickListener listener){
        try{
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.DOWNLOAD_CANCEL_MESSAGE);
            builder.setPositiveButton(R.string.OK, listener);
            builder.setNegativeButton(R.string.CANCEL, null);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }catch(WidgetException exception){

        }
    }

    public static AlertDialog getDialog() {
        return dialog;
    }

    public static boolean isDialogShowing(){
        return (dialog != null && dialog.isShowing());
    }

    public static void showTitledDialog(Context context, int title, int message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, okListener);
        if (cancelable) {
            builder.setNegativeButton(R.string.CANCEL, cancelListener);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showTextDialog(Context context, String message, DialogInterface.OnClickListener listener){
        try{
            DialogHelper.dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, listener);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }catch(WidgetException exception){

        }
    }

    public static void dismissAll() {
        dismissDialog();
    }

    /** Tells the user the action waits until the downloads have ended. */
    public static void showBusyDialog(Context context) {
        showDisableUntilDownloadingDialogWithoutListener(context);
    }

    /** Asks to confirm a purchase; OK calls the listener. */
    public static void showPurchaseConfirm(Context context, DialogInterface.OnClickListener okListener) {
        showMessageDialog(context, R.string.PURCHASE_CONFIRM_MESSAGE, okListener, null, true);
    }
}
