/*
 * Renders one comic page image, read from a content URI, onto a canvas. The constructor starts a
 * background thread that reads the encoded bytes into a buffer and measures the image. That thread
 * then posts a rendering summary to the page view through a Handler and decodes a full-resolution
 * bitmap, with only one such decode at a time across all instances. drawPage either waits for that
 * thread or, for a poor-quality request, makes a quick subsampled RGB_565 decode. It switches to
 * the full bitmap once one exists and asks the page view to drop the low-quality one. Link
 * outlines and targets come from the page's file link info, while text, highlight, selection and
 * media calls do nothing or return null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

// コミック用Renderer
public class ComicRenderer extends Renderer {
    //低画質デコードの基準サイズ
    private final int LOW_RESOLUTION_WIDTH=200;
    /**
     * Threshold and divisor for low-quality decoding: availableLQ treats images no larger than
     * 200x320 as small, and decodeByteArrayLQ divides the shorter side by one of these values to
     * get the sample size.
     */
    private final int LOW_RESOLUTION_HEIGHT=320;

    /**
     * Attempts per read or decode; each attempt that fails with an OutOfMemoryError calls
     * System.gc() before the next.
     */
    private final int RETRY_COUNT=3;

    /**
     * Static lock shared by every instance, so full-resolution decodes in the process run one at a
     * time, bounding how many large bitmaps are being built at once.
     */
    private static Integer mSingleton=new Integer(0);
    private Context mContext;
    /**
     * Encoded page bytes, filled by readRenderingData on the loader thread and decoded both there
     * and in drawPage; null or empty means nothing could be read.
     */
    private byte[] mBuffer;
    /**
     * Created on the first failure; holds page URLs whose read failed after all retries, exposed
     * read-only by getFailedUrls.
     */
    private Set<String> mFailedUrls=null;
    /**
     * Null when the parameter's link info is of another type, which turns off every link lookup
     * and the fixed page size in drawPage.
     */
    private OPFPackageDocumentJSON.FileLinkInfo mFileLinkInfo;
    /**
     * Full-resolution bitmap, assigned at most once under this object's lock; stays null if that
     * decode fails.
     */
    private volatile Bitmap mBitmap=null;
    /**
     * Last subsampled bitmap drawPage produced while the full one was not ready, kept so the page
     * view can be told to release it after a good-quality draw.
     */
    volatile Bitmap mBitmapLQ=null;
    /**
     * Set when the full-resolution decode finishes, even if it produced null, so decodeByteArrayHQ
     * assigns mBitmap only once.
     */
    private AtomicBoolean mCompleted=new AtomicBoolean(false);
    /**
     * Quality actually used by the last drawPage call, returned in its DrawResult.
     */
    private ImageQuality mImageQuality=ImageQuality.GOOD;
    /**
     * Created on the constructing thread, so it needs that thread's Looper; page view callbacks
     * posted through it run on that thread.
     */
    private Handler mHandler;
    /**
     * Loader thread; drawPage joins it to wait for the full-resolution bitmap.
     */
    private Thread mThread;

    /**
     * Returns at once; reading, measuring and decoding all happen on mThread, so the summary and
     * bitmap arrive later.
     */
    public ComicRenderer(RenderingParameter param, Context context) {
        super(param);
        mContext=context;
        mHandler=new Handler();
        mBuffer=null;
        if (param.fileLinkInfo instanceof OPFPackageDocumentJSON.FileLinkInfo) {
            mFileLinkInfo=(OPFPackageDocumentJSON.FileLinkInfo) param.fileLinkInfo;
        } else {
            mFileLinkInfo=null;
        }
        ///読み込み
        mThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Out-of-memory errors that escape the read are swallowed, so the summary
                    // below is still computed.
                    readRenderingData();
                } catch(OutOfMemoryError e){
                    //メモリエラーの対処(待ってもどうなる物じゃない
                    System.gc();
                }
                //コンテンツサイズを計算する
                BitmapFactory.Options options=new BitmapFactory.Options();
                // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are
                // filled.
                options.inJustDecodeBounds=true;
                // Skipped when nothing was read; the summary is then built from the untouched
                // options.
                if(mBuffer!=null) decodeByteArray(mBuffer,options); //サイズ情報の取得
                int h=options.outHeight;
                int w=options.outWidth;
                // Runs on the loader thread, which goes on into the full-resolution decode.
                computeRenderingSummary(w, h);
            }
        });
        mThread.start();
    }

    // 低画質デコードが使えるサイズかチェック
    private boolean availableLQ(BitmapFactory.Options options){
        int h=options.outHeight;
        int w=options.outWidth;
        // False only when both sides fit within 200x320. For example, 180x300 gives false, while
        // 150x400 or 1200x1800 gives true because one side exceeds its limit.
        if((h<=LOW_RESOLUTION_HEIGHT)&&
                (w<=LOW_RESOLUTION_WIDTH)){
            return false;
        }
        return true;
    }

    // RenderingSummaryを用意
    final void computeRenderingSummary(int w, int h) {
        // The content rect is the image's pixel size, reported to the page view as the page
        // extent.
        Rect rect = new Rect(0,0,w,h);
        final RenderingSummary summary = new RenderingSummary(true, PaginationType.NONE, -1, rect, null);
        // Reads the page bytes again, replacing mBuffer on success; on failure mBuffer keeps the
        // earlier bytes and the URL is recorded in mFailedUrls.
        readRenderingData();
        //描画可能になったので通知
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler's thread, so the page view is notified there rather than on
                // the loader thread.
                mPageView.onRenderingSummaryComputed(summary);
            }
        });
        // The full decode starts only after the summary is posted, so the page can be drawn at low
        // quality while it runs.
        if(mBuffer!=null) {
            ///バックグラウンド処理による高画質変換
            decodeByteArrayHQ();
        }
    }

    // 大サイズデコード処理
    private Bitmap decodeByteArray(byte[] data, BitmapFactory.Options options){
        // Up to three attempts with the same settings, each memory error followed by a collection.
        for(int i=0;i<RETRY_COUNT;i++) {
            try {
                if(options!=null) {
                    // With inJustDecodeBounds set, this returns null and only fills the size
                    // fields of options.
                    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
                else {
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (OutOfMemoryError error) {
                //メモリエラーの対処(待ってもどうなる物じゃない
                System.gc();
            }
        }
        // Callers that pass options get null after three failures; only the default path falls
        // back.
        if(options!=null) {
            return null;
        }
        // オプション無しの場合はRGB_565で再試行
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving bitmap memory
        // at the cost of alpha and colour depth.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        for(int i=0;i<RETRY_COUNT;i++) {
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length,opt);
            } catch (OutOfMemoryError error) {
                //メモリエラーの対処(待ってもどうなる物じゃない
                System.gc();
            }
        }
        // Null after six failed attempts in all.
        return null;
    }

    // 高画質化
    private void decodeByteArrayHQ(){
        //バックグラウンド処理による高画質変換
        Log.d("decodeByteArrayHQ() start:"+param.url);
        // Held across the whole decode, so full-resolution decodes of different pages run one
        // after another.
        synchronized (mSingleton) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            long start= System.currentTimeMillis();
            // Null options decode at full size in the default config, falling back to RGB_565
            // after repeated memory errors.
            final Bitmap bitmap = decodeByteArray(mBuffer,null);
            long stop= System.currentTimeMillis();
            Log.d("decodeByteArrayHQ() done:" + param.url);
            Log.d("decodeByteArrayHQ() measure: " + (stop - start));
            // 高画質bitmap
            synchronized (this) {
                // drawPage reads mCompleted and mBitmap under the same lock, so it sees both unset
                // or both set.
                if (!mCompleted.get()){
                    // 他のスレッドで高画質化されていなかったら設定
                    mCompleted.set(true);
                    mBitmap = bitmap;
                }
            }
        }
    }
    // 色味のおちる縮小デコード
    private Bitmap decodeByteArrayLQ( BitmapFactory.Options options) {

        // The loop body always returns on its first pass.
        while(true){
            Log.d("decodeByteArrayLQ() start:"+param.url);

            int h=options.outHeight;
            int w=options.outWidth;
            // The shorter side is divided by its limit: height by 320 in landscape, width by 200
            // otherwise. For example, 1200x1800 gives 1200/200 = 6, 2000x1000 gives 1000/320 =
            // 3.125, rounded to 3, and 150x250 gives 0.75, rounded to 1.
            float scale=(w>h)?((float)h/(float)LOW_RESOLUTION_HEIGHT):
                    ((float)w/(float)LOW_RESOLUTION_WIDTH);
            options.inSampleSize = Math.round(scale);
            // The options come from a bounds-only decode, so this flag must be cleared to get
            // pixels; the caller's options object is changed in place.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            long start = System.currentTimeMillis();
            Bitmap bitmap = decodeByteArray(mBuffer, options);
            long stop = System.currentTimeMillis();
            Log.d("decodeByteArrayLQ() done:" + param.url);
            Log.d("decodeByteArrayLQ() measure: " + (stop - start));
            return bitmap;
        }
    }

    //ByteArray読み込み処理
    private byte[] readBitmap(String path) throws OutOfMemoryError {
        // Runs once; every path returns on the first pass.
        while(true) {
            byte[] buf = new byte[1024];
            long start;
            start = System.currentTimeMillis();
            Log.d("readBitmap(" + path + ")");
            InputStream in = null;
            byte[] data = null;
            ByteArrayOutputStream output = null;
            try{
                output = new ByteArrayOutputStream();
                in = mContext.getContentResolver().openInputStream(Uri.parse(path));
                // A null stream yields null rather than an empty array.
                if (in == null) {
                    Log.d("InputStream is null.");
                    return null;
                } else {
                    while (true) {
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        int rlen = in.read(buf);
                        if (rlen < 0) {
                            break;                //EOFチェック
                        }
                        output.write(buf, 0, rlen);
                    }
                }
            }catch (FileNotFoundException e) {
                // 読み込めた分を返す
            }catch (IOException e) {
                // 読み込めた分を返す
            }finally{
                // Both streams are closed whatever happened, and errors from close are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
                if (output != null) {
                    // Taken in finally, so after an I/O error the bytes read so far are returned,
                    // which may be an empty array.
                    data = output.toByteArray();
                    try {
                        output.close();
                    } catch (IOException e1) {
                    }
                }
            }
            Log.d("readBitmap() measure: " + (System.currentTimeMillis() - start));
            return data;
        }
    }

    //ページデータの読み込み
    private void readRenderingData(){
        while(true) {
            final String pageUrl = param.url + param.contentFilePathSuffix;
            // Null or empty data counts as a failure, so a read that fails before any byte is
            // retried, up to three times.
            for(int i=0;i<RETRY_COUNT;i++){
                try {
                    byte[] data = readBitmap(pageUrl);
                    if (data != null && data.length != 0) {
                        mBuffer = data;
                        return;
                    }
                } catch (OutOfMemoryError error) {
                    //メモリエラーの対処(待ってもどうなる物じゃない
                    System.gc();
                }
            }
            // After three failures mBuffer is left unchanged and the URL is recorded; the set
            // ignores duplicates.
            if (mFailedUrls == null) {
                mFailedUrls = new HashSet<String>();
            }
            mFailedUrls.add(pageUrl);
            break;
        }
    }

    /**
     * Highlight and selection calls below are accepted and ignored; this renderer keeps no text or
     * highlight state.
     */
    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {

    }

    @Override
    public void addHighlightFromCurrentSelection(String s, int i, String s1) {

    }

    @Override
    public void addHighlights(JSONArray jsonArray) {

    }

    @Override
    public void clearExtraHighlights() {

    }

    @Override
    public DrawResult drawPage(Canvas canvas, float zoomFactor, SearchState searchState,ImageQuality quality) {
        ImageQuality q = quality;
        // Single pass; every path returns before the loop would repeat.
        while(true) {
            String pageUrl = param.url + param.contentFilePathSuffix;
            // Without page bytes nothing is drawn, and null is returned instead of a DrawResult.
            if (mBuffer == null||mBuffer.length==0) {
                Log.e("buffer null error:" + pageUrl);
                return null;
            }
            if(q==null){
                // A missing quality is handled as a low-quality request.
                q=ImageQuality.POOR;
            }
            // PreDecodeProcess
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            // 元画像のサイズ取得
            BitmapFactory.decodeByteArray(mBuffer, 0, mBuffer.length, options);
            int h = options.outHeight;
            int w = options.outWidth;

            Size2D size = new Size2D(w, h);
            Log.d("Comic Page "+param.url+" original size width:" + w + " height:" + h);
            boolean resolutionBand=availableLQ(options);
            //小サイズの場合は無条件にHQ画像を使う
            if (!resolutionBand) {
                // Images within 200x320 are never subsampled, so the call waits for the full
                // decode.
                q = ImageQuality.GOOD;
            }
            Bitmap bitmap=null;
            // 低画質指定時は待たない
            long timeout=0;
            // join(0) waits until the loader thread ends, including its full decode, while a poor
            // request waits only 1 ms.
            if(q==ImageQuality.POOR) {
                timeout=1;
            }
            try {
                mThread.join(timeout);
                bitmap=mBitmap;//mBitmapの値を使う可能性があるためここでも値をコピー
                //後処理があるため終わっていることを信用しないこと
                if(bitmap!=null){
                    Log.d("ComicRenderer::drawPage() join HQ");
                    // Whatever quality was asked for, an available full bitmap is drawn and
                    // reported as good.
                    q=ImageQuality.GOOD;
                }
            } catch (InterruptedException e) {
            }
            try {
                long start = System.currentTimeMillis();
                if (bitmap == null) {
                    // 読み込み
                    bitmap = decodeByteArrayLQ(options);
                    synchronized (this) {
                        // Checked under the lock that decodeByteArrayHQ uses, so a full bitmap
                        // finished during the subsampled decode wins and the fresh subsampled one
                        // is recycled.
                        if (mCompleted.get() && mBitmap != null) {
                            // 高画質化が完了していればそちらを使う
                            Log.d("ComicRenderer::drawPage() HQ");
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            bitmap = mBitmap;
                            q = ImageQuality.GOOD;
                        } else {
                            // 低画質
                            Log.d("ComicRenderer::drawPage() LQ");
                            q = ImageQuality.POOR;
                            // Kept so a later good-quality draw can ask the page view to release
                            // it.
                            mBitmapLQ = bitmap;
                        }
                    }
                }

                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                if (bitmap != null) {
                    Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rectangle dst = null;
                    if (mFileLinkInfo != null) {
                        List<OPFPackageDocumentJSON.PageLinkInfoItem> linkList = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList();
                        // With link info, the first page link item's size sets the destination,
                        // overriding the bitmap's own size.
                        dst = linkList.get(0).getSize();
                    }

                    int margin = 0;
                    Rect rectDst;
                    if (dst == null) {
                        // A subsampled bitmap is stretched back to the original size. For example,
                        // a 1200x1800 page sampled down and drawn at zoom 0.5 fills 600x900, the
                        // same rect a full decode gets.
                        if (q == ImageQuality.POOR) {
                            rectDst = new Rect(margin,
                                    margin,
                                    margin + (int) (size.getWidth() * zoomFactor),
                                    margin + (int) (size.getHeight() * zoomFactor));

                        } else {
                            rectDst = new Rect(margin,
                                    margin,
                                    margin + (int) (bitmap.getWidth() * zoomFactor),
                                    margin + (int) (bitmap.getHeight() * zoomFactor));
                        }

                    } else {
                        // Width and height come from the Rectangle's edges and are scaled by zoom;
                        // for example, left 0 and right 800 at zoom 1.5 give 1200.
                        int w2 = dst.right - dst.left;
                        int h2 = dst.bottom - dst.top;
                        rectDst = new Rect(margin,
                                    margin,
                                    margin + (int) (w2 * zoomFactor),
                                    margin + (int) (h2 * zoomFactor));
                    }

                    // Draw bitmap on canvas
                    long time = System.currentTimeMillis();
                    // rectSrc covers the whole bitmap, so the entire image is scaled into rectDst
                    // with bitmap filtering.
                    canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
                    time = System.currentTimeMillis() - time;
                    Log.d("Performance log :Decode time = " + time + "ms");

                } else {
                    Log.e("jpeg decode error:" + pageUrl);
                }
                long stop = System.currentTimeMillis();
                Log.d("doRenderer() measure: " + (stop - start));
            } catch (OutOfMemoryError error) {
                System.gc();
                // A memory error during a good-quality draw retries the whole call as poor; a poor
                // attempt falls through and still returns a result.
                if(q==ImageQuality.GOOD){
                    return drawPage(canvas, zoomFactor, searchState, ImageQuality.POOR); //retry POOR QUALITY
                }
            }
            // Records the quality after any switch made above; the caller sees it through
            // DrawResult.
            mImageQuality=q;
            //高画質で描画できてLQ bitmapが残っているとき
            if (q == ImageQuality.GOOD && mBitmapLQ != null) {
                //LQ bitmapを解放させる
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler's thread, and is posted only after a good-quality
                        // draw while a subsampled bitmap is still referenced.
                        mPageView.onRemoveBitmapLQ();
                    }
                });
            }

            return new DrawResult(mImageQuality);
        }
    }

    @Override
    public void endSelection() {

    }

    @Override
    public Rect[] findAndGetAllMatchRects(String s, String s1) {
        // No text search here: the result is always an empty array.
        return new Rect[0];
    }

    @Override
    public Set<String> getFailedUrls() {
        if (mFailedUrls != null) {
            // A read-only view of the live set, or an empty set when no read has failed.
            return Collections.unmodifiableSet(mFailedUrls);
        }
        return Collections.emptySet();
    }

    @Override
    public PaginationType getPaginationType() {
        return null;
    }

    @Override
    public String getText(Rect rect) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent relocatedMotionEvent) {

    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent selectionMotionEvent) {

    }

    @Override
    public void notifyOnPageScroll(PageView.ScrollState scrollState) {

    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void postContentMessage(ContentMessage contentMessage) {

    }

    @Override
    public void postMediaEnded(int i) {

    }

    @Override
    public void removeHighlight(String s) {

    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // Without link info, or with no non-null link rectangles, the future holds null rather
        // than an empty array.
        if(mFileLinkInfo==null){
            return Futures.immediateFuture(null);
        }
        List<Path> pathList=new ArrayList<Path>();
        SettableFuture<Path[]> f = SettableFuture.create();
        Iterator<OPFPackageDocumentJSON.PageLinkInfoItem> ite=mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().iterator();
        while(ite.hasNext()){
            OPFPackageDocumentJSON.PageLinkInfoItem linkInfo=ite.next();
            // Each non-null link rectangle becomes its own path, so overlapping links give
            // separate outlines.
            for(Rectangle h:linkInfo.getLinkList()){
                if(h!=null){
                    Rect r=BookEPUB.toRect(h);
                    Region tmp=new Region();
                    // Union into an empty region yields exactly the rect, so its boundary path is
                    // the rect's outline.
                    tmp.union(r);
                    tmp.getBounds(); //dummy func for boudary path construct
                    pathList.add(tmp.getBoundaryPath());
                }
            }
        }
        if(pathList.isEmpty()){
            return Futures.immediateFuture(null);
        }
        // The future is completed before it is returned, so callers never wait.
        f.set(pathList.toArray(new Path[0]));
        return f;
    }

    @Override
    public void requestAnchorPosition(String s, Message message) {

    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect rect) {
        // Returns null itself, not a future that holds null.
        return null;
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int i, int i1) {
        // Bookmark, CFI, character-index, span and image queries all resolve at once to null.
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String s) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String s) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF pointF) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF pointF) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF webViewCoords) {
        if(mFileLinkInfo==null) {
            return Futures.immediateFuture(null);
        }
        Iterator<OPFPackageDocumentJSON.PageLinkInfoItem> ite=mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().iterator();
        while(ite.hasNext()){
            OPFPackageDocumentJSON.PageLinkInfoItem linkInfo=ite.next();
            // Coordinates are truncated to ints, so 10.9 becomes 10; the first item whose
            // converted rect at that point is non-null supplies the outline.
            Rect r=BookEPUB.toRect(linkInfo.getRect((int)webViewCoords.x,(int)webViewCoords.y));
            if(r!=null) {
                SettableFuture<Path> f = SettableFuture.create();
                Region tmp=new Region();
                tmp.union(r);
                f.set(tmp.getBoundaryPath());
                return f;
            }
        }
        return Futures.immediateFuture(null); //null許可
    }

    @Override
    public ListenableFuture<String> requestLinkTarget(PointF pointF) {
        if(mFileLinkInfo==null) {
            return Futures.immediateFuture(null);
        }
        Iterator<OPFPackageDocumentJSON.PageLinkInfoItem> ite=mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().iterator();
        while(ite.hasNext()){
            OPFPackageDocumentJSON.PageLinkInfoItem linkInfo=ite.next();
            // Same truncation as above; the first item reporting an href at the point supplies the
            // target.
            String h=linkInfo.getHref((int)pointF.x,(int)pointF.y);
            if(h!=null) {
                SettableFuture<String> f = SettableFuture.create();
                f.set(h);
                return f;
            }
        }
        return Futures.immediateFuture(null); //null許可
    }

    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int i, int i1, Rect rect) {
        return null;
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener contentMessageListener) {

    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener externalMediaPlayerListener) {

    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener highlightGestureListener) {

    }

    @Override
    public void setSelectionHighlightColor(int i) {

    }

    @Override
    public void setUserEventListener(UserEventListener userEventListener) {

    }

    @Override
    public void setUserEventListenerEnabled(boolean b) {

    }

    @Override
    public boolean startSelection(Rect rect, PointF pointF) {
        // Selection never starts.
        return false;
    }
}
