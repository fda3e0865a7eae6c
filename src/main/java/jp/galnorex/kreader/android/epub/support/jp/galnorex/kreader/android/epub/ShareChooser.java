package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** A dialog listing the apps a page or a book can be shared to. */
public class ShareChooser {

    public interface OnItemSelectedListener {
        void onItemSelected(Intent intent);
    }

    /** An app to share to: the intent that starts it, its name and its icon. */
    public static class ShareChooserItem {
        public final Intent intent;
        public final String label;
        public final Drawable icon;

        public ShareChooserItem(Intent intent, String label, Drawable icon) {
            this.intent = intent;
            this.label = label;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static void show(final Activity activity, final OnItemSelectedListener listener, String title,
            final ShareChooserItem[] items) {
        // 32 dp in pixels: at a density of 2.0 the icon is 64 px square.
        final int iconSize = (int) DensityUtil.dpToPx(32f, activity);
        ArrayAdapter<ShareChooserItem> adapter = new ArrayAdapter<ShareChooserItem>(activity,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock item layout has its TextView at text1. Its text comes from toString,
                // which is the label.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Drawable icon = getItem(position).icon;
                if (icon != null) {
                    // Bounds must be set, because setCompoundDrawables draws nothing without them.
                    icon.setBounds(0, 0, iconSize, iconSize);
                }
                // Called even for a null icon, which clears any icon a recycled view still shows.
                view.setCompoundDrawables(icon, null, null, null);
                // The gap is half the icon, 32 px for a 64 px icon.
                view.setCompoundDrawablePadding(iconSize / 2);
                return view;
            }
        };
        new AlertDialog.Builder(activity).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, the same index into items that the adapter uses.
                listener.onItemSelected(items[which].intent);
            }
        }).show();
    }
}
