/*
 * Builds each list row from a list of string-keyed maps. getView inflates the row only when no
 * recycled view is passed in, calls the bindRow hook so subclasses can fill extra views, and sets
 * a name text from the row's map. It then fills the image in one of two ways: by handing a uri to
 * CoverImageLoader through loadCover, or by reading an image stream from the app's assets or
 * private files through openCoverStream and decoding it scaled to the view's layout size. The
 * items list, context and inflater are set once in the constructor and shared by every row.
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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ImageLoadListener;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.cdjapan.ebook.android.R;

public class BookshelfAdapter extends SimpleAdapter
{
	/**
	 * The same list that is passed to SimpleAdapter, so position in getView indexes both.
	 * Subclasses read it in bindRow.
	 */
	public final List<Map<String, Object>> items;
	private final int layoutId;
	private final Context context;
	private final LayoutInflater inflater;

	public BookshelfAdapter (Context context, List<Map<String, Object>> data, 
        int resource,String[] from,int[]to) 
    {
		super(context,data, resource, from, to);

        this.layoutId = resource;
        this.items = data;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("cqh}f`J\u007fy~u{oyo", 15));

    }

    /**
     * Hook that runs before the base class sets the name and image. It does nothing here, so
     * subclasses override it to fill their own views in the same row.
     */
    public void bindRow(int position,View convertView,ViewGroup parent) { }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        final int width,height;
		InputStream data = null;

        // A recycled row is reused as is, so every view set below must be overwritten for each
        // position, or it keeps the old row's content.
        if (convertView == null)
            convertView = inflater.inflate(layoutId, null);

        bindRow(position,convertView,parent);

		// スキンネーム表示
		TextView skinName = (TextView) convertView.findViewById(R.id.SkinId);
		// Each map value read in this method is converted with toString, so a missing key or a
		// null value throws NullPointerException.
		skinName.setText(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(-4, "2<3:")).toString());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.SkinImage);

		width = imageView.getLayoutParams().width;
		height = imageView.getLayoutParams().height;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// A non-empty value for this key selects the loader path. An empty one selects decoding
		// from a local stream.
		if (!"".equals(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("#0,792<73", 855)).toString()))
		{
			String uri = String.valueOf(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(-46, "&;!849906")));

			BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
			// ImageView表示をクリア
			imageView.setImageBitmap(null);

			// An empty uri shows the downloading drawable in place of a cover.
			if (!StringUtils.isEmpty(uri))
			{
				loadCover(convertView, R.id.SkinImage, uri, null);
			}
			else
			{
				imageView.setImageResource(R.drawable.downloading);
			}
		}
		else
		{
			try
			{
				imageView.setImageDrawable(null);

				// An empty value for this key opens the cover from assets. Any other value opens
				// it from the app's private files.
				if ("".equals(items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("luE}gngi", 5)).toString()))
				{
					data = openCoverStream(true, items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("vmnf", 5)).toString());
				}
				else
				{
					data = openCoverStream(false, items.get(position).get(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(1763, "0/,(")).toString());
				}

				// Read the image's size first, then decode it from the start
				data = new BufferedInputStream(data);
				// Marking with Integer.MAX_VALUE lets reset rewind the stream however many bytes
				// the bounds pass reads.
				data.mark(Integer.MAX_VALUE);
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are allocated. reset then rewinds the stream so the real decode starts at
				// the first byte.
				BitmapFactory.decodeStream(data, null, options);
				data.reset();

				Bitmap bmp;
				// An image that fits within the view in both dimensions is decoded at full size.
				if (options.outHeight <= height && options.outWidth <= width)
				{
					bmp = BitmapFactory.decodeStream(data);
				}
				else
				{
					// Both sides are ints, so the division truncates before floor. For example,
					// 450 / 200 gives 2.
					double heightRatio = Math.floor(options.outHeight / height);
					double widthRatio = Math.floor(options.outWidth / width);

					// The larger ratio is used. With an 800x600 image and a 200x150 view, both
					// ratios are 4, so the sample size is 4.
					int sampleSize = heightRatio > widthRatio ? (int) heightRatio : (int) widthRatio;

					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inPurgeable = true;
					newOpts.inSampleSize = sampleSize;
					newOpts.inJustDecodeBounds = false;

					bmp = BitmapFactory.decodeStream(data, null, newOpts);
				}

				BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
				if (null != bmpDrawable)
				{
					bmpDrawable.getBitmap().recycle();
				}
				imageView.setImageBitmap(bmp);

			} catch (IOException e)
			{
				if (AppLog.DEBUG) AppLog.logError(SubstringDecryptor.decrypt(204, ""), e);
			}
			finally
			{
				// The stream is closed even when decoding fails. A close failure is only logged in
				// debug builds.
				if (data != null)
				{
					try
					{
						data.close();
					} catch (IOException e)
					{
						if (AppLog.DEBUG) AppLog.logInfoWithException(SubstringDecryptor.decrypt(3, ""), e);
					}
				}
			}
		}
        return convertView;
    }

    /**
     * Clears the image, then passes the uri to CoverImageLoader with a target rectangle. That
     * rectangle is 150x214 when ConnectivityCheck reports a connection and 326x414 otherwise.
     * getView passes a null callback.
     */
    private final void loadCover(View row, int imageViewKey, String uri, ImageLoadListener.Callback callback) {
        try {
            ImageView imgView = (ImageView) row.findViewById(imageViewKey);
            imgView.setImageBitmap(null);
            // Get image size
            Rect imageRect;
            if (ConnectivityCheck.isConnected(context)) {
                imageRect = new Rect(0,0,150, 214);
            } else {
                imageRect = new Rect(0,0,326, 414);
            }

            CoverImageLoader.load(uri,
                    imgView,
                    context,
                    callback,
                    imageRect,
                    false,
                    false);
        } catch (EpubDownloadException e) {
        }

    }

    /**
     * Opens a cover image stream. When true, it opens an asset at a fixed prefix plus
     * BookshelfDao.getAssetName(uri). When false, it opens a private app file at
     * BookshelfDao.getFilePath(uri). It returns null when EpubDownloadException is caught, and
     * IOException from either open reaches the caller.
     */
    private final InputStream openCoverStream(boolean fileValidation, String uri) throws IOException
    {
        if(fileValidation)
        {
            try {
                return context.getAssets().open(SubstringDecryptor.decrypt(72, ";\"#%?b") + BookshelfDao.getAssetName(uri));
            } catch (EpubDownloadException e) {
            }
        }
        else {
            try {
                return context.openFileInput(BookshelfDao.getFilePath(uri));
            } catch (EpubDownloadException e) {
            }
        }
        return null;

    }
}
