/*
 * Reads a book's layout from an XML content file and works out where its index image and the page
 * regions inside it land on screen. The constructor parses that file, from the assets or from
 * app-private storage, into a label, a source, a color and a list of Page rectangles with flag
 * bits. A caller then passes the view rectangle to setBounds and calls loadBitmap, which fixes the
 * scale and the content rectangle. After that, getPageRect maps each page into view coordinates.
 * Static helpers derive the content, index and temp file names from one base name and check for or
 * delete the stored files.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class BookshelfDao {

    private interface Labels {
        String EMPTY = "";
        String BLANK = "";
    }

    /**
     * A rectangular region in image pixel coordinates, read from one page element; flags is the OR
     * of one position value (1, 3 or 5, all of which include bit 1) and one mode value (16, 48 or
     * 80, all of which include bit 16), so for example THREE | FORTY_EIGHT gives 51.
     */
    public static class Page {
        public int x;
        public int y;
        public int width;
        public int height;
        public int flags;

        public interface Flags {
            int SIXTEEN = 16;
            int EIGHTY = 80;
            int ONE = 1;
            int THREE = 3;
            int FIVE = 5;
            int FORTY_EIGHT = 48;
        }
    }

    /**
     * Not final, and placed in front of every content, index and temp file name built below, so
     * changing it moves all of them at once.
     */
    public static String FILE_PREFIX = StringDecryptor.regionMatches("\"9::\n", -15);
    public static String ASSET_PREFIX = StringDecryptor.regionMatches("rijjv)", 1);
    public static final String URL_PREFIX = Labels.EMPTY;
    public static final String LOCAL_URL_PREFIX = Labels.BLANK;
    /**
     * Stays 0 until updateScale has both a view rectangle and an image size; it converts image
     * pixels into view pixels for computeBounds and getPageRect.
     */
    private float scale;
    private Rect viewRect;
    /**
     * Written by computeBounds; getPageRect offsets every page from its left and top, so it must
     * be computed first.
     */
    private Rect contentRect;
    private String fileName;
    private String source;
    private int imageWidth;
    private int imageHeight;
    private int color;
    /**
     * Final and fixed at the end of the constructor; the pages list is never added to afterwards.
     */
    private final int pageCount;
    private String label;
    private final List<Page> pages = new ArrayList<Page>();
    private final boolean fromAssets;
    private final Context context;

    public BookshelfDao(Context context, String fileName, boolean fromAssets) {
        this.context = context;
        this.fileName = fileName;
        this.fromAssets = fromAssets;
        this.color = Color.BLACK;

        InputStream inputStream = null;
        try {
            // Assets are opened under an extra directory prefix, while private storage uses the
            // bare content file name.
            inputStream = fromAssets
                    ? context.getAssets()
                    .open(SubstringDecryptor.substring(-59, "6-.&:e") + contentFileName(
                            fileName))
                    : context.openFileInput(contentFileName(fileName));
            this.fileName = fileName;

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (SubstringDecryptor.substring(-4, "/671").equals(tagName)) {
                            setLabel(parser.getAttributeValue(null, StringDecryptor.regionMatches("/#.!", 193)));
                            setSource(parser.getAttributeValue(null, StringDecryptor.regionMatches("iesqjkk", 2079)));
                            String colorHex = parser.getAttributeValue(null, StringDecryptor.regionMatches(">13os", 893));
                            if (colorHex != null) {
                                try {
                                    // The OR forces full opacity, so "ff8800" becomes 0xFFFF8800.
                                    // An eight-digit value above 7FFFFFFF overflows parseInt and
                                    // keeps the default black.
                                    color = Integer.parseInt(colorHex, 16) | -0x1000000;
                                } catch (NumberFormatException e) {
                                    // keep the default color
                                }
                            }
                        } else if (SubstringDecryptor.substring(3, "phjr").equals(tagName)) {
                            Page page = new Page();
                            // A missing or non-numeric coordinate throws; the generic catch below
                            // then ends parsing and keeps only the pages added before it.
                            page.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
                            page.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
                            page.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                            page.height = Integer.parseInt(parser.getAttributeValue(null, "height"));

                            // Exactly one position bit pattern is ORed in; any unmatched value
                            // falls back to ONE, the same as the third match.
                            String pos = parser.getAttributeValue(null, StringDecryptor.regionMatches("bhlai", 899));
                            if (pos.equals(StringDecryptor.regionMatches("jbn}", 38))) {
                                page.flags |= Page.Flags.THREE;
                            } else if (pos.equals(SubstringDecryptor.substring(357, "7/  ="))) {
                                page.flags |= Page.Flags.FIVE;
                            } else if (pos.equals(StringDecryptor.regionMatches("*/%8(<", 105))) {
                                page.flags |= Page.Flags.ONE;
                            } else {
                                page.flags |= Page.Flags.ONE;
                            }

                            // Exactly one mode bit pattern is ORed in, with SIXTEEN used both for
                            // the third match and for any unmatched value.
                            String vmode = parser.getAttributeValue(null, StringDecryptor.regionMatches("/;75:0", 89));
                            if (vmode.equals(SubstringDecryptor.substring(2173, ")1/"))) {
                                page.flags |= Page.Flags.FORTY_EIGHT;
                            } else if (vmode.equals(SubstringDecryptor.substring(2809, ";5/(23"))) {
                                page.flags |= Page.Flags.EIGHTY;
                            } else if (vmode.equals(SubstringDecryptor.substring(1591, "zq}~wy"))) {
                                page.flags |= Page.Flags.SIXTEEN;
                            } else {
                                page.flags |= Page.Flags.SIXTEEN;
                            }

                            pages.add(page);
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches(Labels.BLANK, 76) + fileName, e);
            }
        } catch (Exception e) {
            if (AppLog.DEBUG) {
                AppLog.logWarning(SubstringDecryptor.substring(1147, Labels.EMPTY), e);
            }
        }

        // Runs after the try, so a parse or I/O failure still yields a usable object whose count
        // equals the pages read so far, possibly 0.
        pageCount = pages.size();
    }

    /**
     * Same prefix and base name as the content and index names, differing only in the suffix, so
     * the three files for one book sit side by side.
     */
    public static String tempFileName(String fileName) {
        return FILE_PREFIX + fileName + SubstringDecryptor.substring(99, Labels.BLANK);
    }

    public static String contentFileName(String fileName) {
        return FILE_PREFIX + fileName + SubstringDecryptor.substring(4, "*}kk");
    }

    /**
     * Picks a subsampling factor from the decoded bounds. For a 2000x1000 image and a 500x400
     * target, the height exceeds 400, and since the image is wider than tall, the factor is
     * round(1000/400) = round(2.5) = 3. An image within both limits keeps 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int ratio = width > height
                    ? Math.round((float) height / (float) reqHeight)
                    : Math.round((float) width / (float) reqWidth);
            inSampleSize = ratio;
        }
        return inSampleSize;
    }

    /**
     * Removes both stored files of a book; the temp file is left untouched.
     */
    public static void deleteBookFiles(String fileName, Context context) {
        context.deleteFile(contentFileName(fileName));
        context.deleteFile(indexFileName(fileName));
    }

    public static String getAssetName(String fileName) {
        return indexFileName(fileName);
    }

    public static String dataFileName(String fileName) {
        return contentFileName(fileName);
    }

    /**
     * isRegistered and isDownloaded both just delegate to isCached, and the asset and path getters
     * all return indexFileName.
     */
    public static boolean isRegistered(Context context, String fileName, String source) {
        return isCached(context, fileName, source);
    }

    public static String getAssetFileName(String fileName) {
        return indexFileName(fileName);
    }

    public static boolean isDownloaded(Context context, String fileName, String source) {
        return isCached(context, fileName, source);
    }

    public static String getFilePath(String fileName) {
        return indexFileName(fileName);
    }

    public static String indexFileName(String fileName) {
        return FILE_PREFIX + fileName + SubstringDecryptor.substring(44, "\"}`h");
    }

    /**
     * An empty source counts as not cached even if files exist. Otherwise both the content and the
     * index file must be present in private storage; either one alone gives false.
     */
    public static boolean isCached(Context context, String fileName, String source) {
        if (StringUtils.isEmpty(source)) {
            return false;
        }
        final boolean currentFileExists = context.getFileStreamPath(
                contentFileName(fileName)).exists();
        final boolean indexFileExists = context.getFileStreamPath(
                indexFileName(fileName)).exists();
        return currentFileExists && indexFileExists;
    }

    /**
     * Opens the index file, the image that loadBitmap decodes, from the same place the constructor
     * read the content file, as chosen by fromAssets.
     */
    private final InputStream openStream() throws IOException {
        return isFromAssets()
                ? context.getAssets().open(StringDecryptor.regionMatches("hwtpl/", 2331) + indexFileName(fileName))
                : context.openFileInput(indexFileName(fileName));
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getSource() {
        return this.source;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isFromAssets() {
        return this.fromAssets;
    }

    public Rect getViewRect() {
        return this.viewRect;
    }

    /**
     * Needs setBounds to have set viewRect and loadBitmap to have set the image size and scale.
     * For a view of 0,0,800,1000 and a 500x1000 image with scale 1, right is 500 < 800, so a
     * padding of 150 centers it at left 150, right 650. Only horizontal centering is done.
     */
    public Rect computeBounds() {
        contentRect = new Rect();

        contentRect.left = viewRect.left;
        contentRect.top = viewRect.top;
        contentRect.right = (int) (imageWidth * scale);
        contentRect.bottom = (int) (imageHeight * scale);

        if (contentRect.right < viewRect.right) {
            final int padding = (viewRect.right - contentRect.right) / 2;
            contentRect.left += padding;
            contentRect.right += padding;
        }
        return contentRect;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getPageCount() - 1, since getPage
     * reads the list directly.
     */
    public int getFlags(int index) {
        return getPage(index)
                .flags;
    }

    /**
     * Decodes in two passes: first only the bounds, to learn the image size and fix the scale,
     * then the real decode, subsampled to the on-screen content size. setBounds must come first
     * because computeBounds reads viewRect.
     */
    public Bitmap loadBitmap() {
        Bitmap ret = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        InputStream inputStream = null;
        try {
            inputStream = openStream();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            updateScale();
            inputStream.close();

            // The bounds-only pass has consumed the first stream, so a fresh one is opened for the
            // real decode.
            inputStream = openStream();
            Rect rect = computeBounds();
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options, rect.width(), rect
                    .height());

            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches(Labels.EMPTY, -32) + options.inSampleSize);
            }

            ret = BitmapFactory.decodeStream(inputStream, null, options);
            // decodeStream returns null for undecodable data instead of throwing, so the failure
            // is turned into an exception here.
            if (ret == null) {
                throw new RuntimeException(
                        SubstringDecryptor.substring(86, Labels.EMPTY));
            }
        } catch (IOException iex) {
            throw new RuntimeException(StringDecryptor.regionMatches(Labels.EMPTY, 54), iex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (AppLog.DEBUG) {
                        // a decoded bitmap means the load itself succeeded
                        AppLog.logInfoWithException(ret != null
                                ? StringDecryptor.regionMatches(Labels.EMPTY, 84)
                                : SubstringDecryptor.substring(3233, Labels.EMPTY), e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Fits the image inside the view while keeping its aspect ratio. A 1000x500 image (ratio 2) in
     * an 800x800 view (ratio 1) is wider, so scale = 800/1000 = 0.8, giving 800x400; a taller
     * image is scaled by height instead.
     */
    private final void updateScale() {
        // the scale is computed only once, after both the view and the image size are known
        if (scale != 0 || viewRect == null || (imageWidth == 0 && imageHeight == 0)) {
            return;
        }

        float arSrc = (float) imageWidth / imageHeight;
        float arDst = (float) viewRect.width() / viewRect.height();

        scale = arSrc < arDst
                ? (float) viewRect.height() / imageHeight
                : (float) viewRect.width() / imageWidth;
        if (AppLog.DEBUG) {
            AppLog.logDebug(StringDecryptor.regionMatches(Labels.EMPTY, 5) + scale + SubstringDecryptor.substring(5, Labels.EMPTY) + imageWidth
                    + SubstringDecryptor.substring(2009, Labels.EMPTY) + imageHeight + SubstringDecryptor.substring(34, Labels.EMPTY) + viewRect);
        }
    }

    /**
     * Later calls replace viewRect, but once the scale is non-zero updateScale returns early, so
     * the first fitted scale remains.
     */
    public void setBounds(Rect rect) {
        if (AppLog.DEBUG) {
            AppLog.logDebug(SubstringDecryptor.substring(-29, Labels.EMPTY) + rect + Labels.EMPTY);
        }
        viewRect = rect;
        updateScale();
    }

    public String getId() {
        return fileName;
    }

    /**
     * getIndex, getValue, getMaxSize and getLimit all return the same page count as getPageCount.
     */
    public int getIndex() {
        return pageCount;
    }

    public int getValue() {
        return pageCount;
    }

    public int getMaxSize() {
        return pageCount;
    }

    public int getLimit() {
        return pageCount;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public Page getPage(int index) {
        return pages.get(index);
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Fills and returns the caller's rect, adding 1 to each edge after scaling. With scale 0.5, a
     * content rect at 150,0 and a page at 10,20 sized 100x50, the result is left 156, top 11,
     * right 207, bottom 37. computeBounds must have run first.
     */
    public Rect getPageRect(int index, Rect rect) {
        Page page = getPage(index);
        rect.left = contentRect.left + (int) (page.x * scale) + 1;
        rect.top = contentRect.top + (int) (page.y * scale) + 1;
        rect.right = rect.left + (int) (page.width * scale) + 1;
        rect.bottom = rect.top + (int) (page.height * scale) + 1;

        if (AppLog.DEBUG) {
            AppLog.logDebug(StringDecryptor.regionMatches(Labels.EMPTY, 841) + index + SubstringDecryptor.substring(3843, Labels.EMPTY) + rect);
        }

        return rect;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
