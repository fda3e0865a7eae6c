/*
 * Binds each row of a skin list from a map of values, reusing recycled views. getView reads a book
 * row, a progress record, a checked flag and a local-path flag from the row's map. It fills in the
 * id and title, toggles a checkmark, and shows either a not-downloaded mark or a progress text.
 * The image comes either from a bundled asset, decoded here, or from a cover path loaded through
 * loadThumbnail. The delete button is hidden for asset-based rows and shown for the others.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ImageLoadListener;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.cdjapan.ebook.android.R;

/**
 * 本棚スキンのAdapter
 *
 */
public class BookshelfSkinAdapter extends SimpleAdapter
{
    /**
     * The same list given to the superclass; getView looks up each row's map in it by position.
     */
    public final List<Map<String, Object>> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Layout inflated only when no recycled view is supplied.
     */
    private final int layoutResId;

    public BookshelfSkinAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to)
    {
        super(context, items, resource, from, to);
        this.layoutResId = resource;
        this.items = items;
        this.context = context;
        // The service name passed here comes from SubstringDecryptor, and the result is cast to
        // LayoutInflater.
        inflater = (LayoutInflater)context.getSystemService(SubstringDecryptor.substring(5,"ig~g|~Techcqewa"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // Inflating with no parent means the view is not attached here; the list attaches it
            // after getView returns.
            view = inflater.inflate(layoutResId, null);
        }
        
        // Subclass hook runs before the default binding, so any view it sets that the code below
        // also sets gets overwritten.
        onBindItem(position, view, parent);
        EpubDatabase.BookRow row = (EpubDatabase.BookRow)items.get(position).get(StringDecryptor.regionMatches("tc`d",167));
        EpubDatabase.BookRecord progress = (EpubDatabase.BookRecord)items.get(position).get(SubstringDecryptor.substring(29,"nuvnDz"));
        
        TextView id = (TextView)view.findViewById(R.id.BookshelfSkinId);
        id.setText(row.bookId);
        TextView name = (TextView)view.findViewById(R.id.BookshelfSkinName);
        name.setText(row.title);
        // Each map must hold a Boolean under this key, because unboxing a missing value on the
        // next line would throw.
        Boolean checked = (Boolean)items.get(position).get(StringDecryptor.regionMatches("luD`li`ii",5));
        if (checked) {
          view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else {
          view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
        }
        // 本のダウンロードが完了しているかどうか.
        boolean download = BookshelfDao.isDownloaded(context, row.bookId, row.filePath);
        // The not-downloaded mark appears only when the book is not downloaded and has a non-null
        // author; every other case falls through to the progress branch.
        if (!download && row.author != null) {
          // 未ダウンロードマークを表示
          view.findViewById(R.id.BookshelfSkinCount).setVisibility(View.GONE);
          view.findViewById(R.id.UnDownloadedSkin).setVisibility(View.VISIBLE);
        } else {
          // 進捗を表示する
          view.findViewById(R.id.BookshelfSkinCount).setVisibility(View.VISIBLE);
          id = (TextView)view.findViewById(R.id.BookshelfSkinCount);
          // In this branch the progress record must be non-null, and its value fills the format in
          // the list string resource.
          id.setText(String.format(context.getString(R.string.BOOKSHELF_DESIGN_LIST), (progress.getProgress())));
          view.findViewById(R.id.BookshelfSkinCount).setVisibility(View.VISIBLE);
          view.findViewById(R.id.UnDownloadedSkin).setVisibility(View.GONE);
        }
        ImageView image = (ImageView)view.findViewById(R.id.BookshelfSkinImage);
        String localPath = items.get(position).get(StringDecryptor.regionMatches("jwGsileo",3)).toString();
        // Only the exact string "1" selects the bundled asset image; any other value takes the
        // cover-path branch, and a missing entry would fail on toString.
        if ("1".equals(localPath))
        {
            BitmapDrawable bmpDrawable;
            BitmapFactory.Options options;
            // The target size comes from the image view's layout parameters and serves as the
            // downscale bound.
            int edgeWidth = image.getLayoutParams().width;
            int edgeHeight = image.getLayoutParams().height;
            InputStream stream = null;
            options = new BitmapFactory.Options();
            try
            {
                stream = openSkinAsset(true, row.bookId);
                Bitmap bmp = null;
                if (options.outHeight > edgeHeight || options.outWidth > edgeWidth)
                {
                    // Integer division happens before Math.floor, so the ratio is already
                    // truncated; for example, height 900 over 200 gives 4 and width 500 over 150
                    // gives 3.
                    double scaleHeight = (double)Math.floor(options.outHeight / edgeHeight);
                    double scaleWidth = (double)Math.floor(options.outWidth / edgeWidth);
                    // The larger ratio wins, so in that example inSampleSize is 4 and the decoded
                    // bitmap is a quarter of the size in each dimension.
                    double scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;
                    int bmpSampleSize = (int)scale;
                    options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inSampleSize = bmpSampleSize;
                    options.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeStream(stream, null, options);
                }
                else
                {
                    bmp = BitmapFactory.decodeStream(stream);
                }
                bmpDrawable = (BitmapDrawable)image.getDrawable();
                // Clearing first drops the image a recycled view held for another row before the
                // new bitmap is set.
                image.setImageBitmap(null);
                image.setImageBitmap(bmp);
            }
            catch (IOException e)
            {
                if (AppLog.DEBUG) {
                  AppLog.logError(SubstringDecryptor.substring(825,"\u007f{rpxz?4.b,4 (g;\"#%l$#.74"), e);
                }
            }
            finally
            {
                try
                {
                    // openSkinAsset can return null, so the close is guarded.
                    if (stream != null)
                    {
                        stream.close();
                    }
                }
                catch (IOException e)
                {
                    if (AppLog.DEBUG) {
                      AppLog.logInfoWithException(SubstringDecryptor.substring(2183,"ai`fnh-z`0r~|gp6dj|{v"), e);
                    }
                }
            }
            View btn = view.findViewById(R.id.DeleteBookshelfButton);
            // Asset-based rows get no delete button, while cover-based rows below show it.
            btn.setVisibility(View.INVISIBLE);
        }
        else
        {
            BitmapDrawable bmpDrawable = (BitmapDrawable)image.getDrawable();
            image.setImageBitmap(null);
            String coverPath = row.coverPath;
            if (StringUtils.isEmpty(coverPath))
            {
                // With no cover path, a fixed placeholder drawable is shown instead of starting a
                // load.
                image.setImageResource(R.drawable.downloading);
            }
            else
            {
                loadThumbnail(view, R.id.BookshelfSkinImage, coverPath, null);
            }
            View btn = view.findViewById(R.id.DeleteBookshelfButton);
            btn.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void onBindItem(int position, View view, ViewGroup parent)
    {
    }
    
    /**
     * Clears the view, then hands the load to CoverImageLoader with a bounding rectangle that
     * depends on connectivity: 150 by 214 when connected, 326 by 414 otherwise.
     */
    private void loadThumbnail(View view, int id, String url, ImageLoadListener.ImageLoadCallback callback)
    {
        Rect rect;
        ImageView imgView = null;
        try
        {
            imgView = (ImageView)view.findViewById(id);
            imgView.setImageBitmap(null);
            if (ConnectivityCheck.isConnected(context)) {
                rect = new Rect(0, 0, 150, 214);
            } else {
                rect = new Rect(0, 0, 326, 414);
            }
            CoverImageLoader.load(url, imgView, context, callback, rect, false, false);
        }
        catch (BookshelfStateException e)
        {
        }
    }
    
    /**
     * Opens an asset whose name is a fixed prefix plus the file name BookshelfDao gives for the
     * book. It returns null on BookshelfStateException, and an IOException from a missing asset
     * reaches getView, which logs it.
     */
    private InputStream openSkinAsset(boolean isStandard, String bookId) throws IOException
    {
        InputStream in = null;
        try
        {
            in = context.getAssets().open(SubstringDecryptor.substring(-3,".56nr-") + BookshelfDao.getAssetFileName(bookId));
        }
        catch (BookshelfStateException e)
        {
            return null;
        }
        return in;
    }
}
