/*
 * Row adapter that fills three more text fields from the row's map in bindRow. The base adapter
 * then sets the name and the cover image.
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

public class BookshelfDetailAdapter extends BookshelfAdapter
{
	public BookshelfDetailAdapter (Context context, List<Map<String,Object>> data, 
        int resource,String[] from,int[]to)
    {
        super(context, data, resource, from, to);
    }

    /**
     * Runs before the base class fills the row. Each value is read with toString. If
     * BookshelfQueryException is thrown, any text view not yet set keeps the content of the
     * recycled row.
     */
    @Override
    public void bindRow(int position, View convertView, ViewGroup parent)
    {

        try {
            TextView shelfName = (TextView) convertView.findViewById(R.id.BookshelfName);
            shelfName.setText(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(2365, "s\u007fr%")).toString());

            TextView internalId = (TextView) convertView.findViewById(R.id.BookshelfDetail);
            internalId.setText(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(-68, "xxj~)-")).toString());

            TextView libraryId = (TextView) convertView.findViewById(R.id.BookshelfId);
            libraryId.setText(items.get(position).get(StringDecryptor.decrypt("ma", 4)).toString());
        } catch (BookshelfQueryException ignored) {
        }

    }

}
