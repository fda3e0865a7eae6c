/*
 * Binds each row of a skin list by writing the row map's value, under a key from StringDecryptor,
 * into the row's SkinName TextView.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.cdjapan.ebook.android.R;

public class SkinNameAdapter extends BookshelfAdapter {
    public SkinNameAdapter(Context context, List<Map<String, Object>> items, int layout, String[] keys, int[] ids) {
        super(context, items, layout, keys, ids);
    }

    @Override
    public void bindRow(int position, View view, ViewGroup parent) {
        try {
            TextView tv = (TextView) view.findViewById(R.id.SkinName);
            // The value is shown through toString(). If a ShelfLoadException is thrown while
            // binding, the method returns and the row keeps whatever text its view already had.
            tv.setText(items.get(position).get(
                    StringDecryptor.regionMatches("jdkb",132)).toString());
        }
        catch(ShelfLoadException e) {
            return;
        }
    }
}
