/*
 * Draws a page header, the title with or without a page number, into the canvas header area by
 * rendering a small HTML document. A caller fills the public fields and calls start(). start()
 * clips the canvas to the header bounds and requests the title through a callback.
 * renderHeaderDocument turns text into a base64 data URI and requests a locked rendering state,
 * with its callback run on the WebView thread executor. finish() restores the canvas and releases
 * await().
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.guava.util.concurrent.Futures;

import java.util.concurrent.CountDownLatch;

/**
 * ページ上部に表示されるタイトルやページ番号を描画するクラス。
 **/
public final class HeaderDrawer {
    public PaginationType paginationType;
    public PhysicalPageSide side;
    public ChapterLayout layout;
    public RenderingController renderingController;
    public int pageNo;
    public int bgColor;
    public Canvas canvas;
    /**
     * Save count taken in start(), which finish() uses to undo the clip and translation, even
     * after an early exit.
     */
    private int canvasSave;
    /**
     * Header rectangle set by prepare(). Its size feeds the rendering parameter and the CSS line
     * height.
     */
    private Rect bounds;
    private int fontSize;

    private static final String HEADER_FORMAT
            = "<!DOCTYPE html>" +
        "<meta charset='UTF-8'><title></title>" +
        "<style>*{margin:0 1px;border:none;padding:0;background:#%06X;"
            + "font-size:%dpx;line-height:%dpx;text-align:%s}</style>" +
        "<p id='-acs-header'>%s";

    /**
     * Count of one: the first finish() releases all waiters, and later calls change nothing.
     */
    public final CountDownLatch mDoneSignal = new CountDownLatch(1);

    public HeaderDrawer() {
    }


    /** 描画が終了するまで待機する */
    public void await() throws InterruptedException {
        mDoneSignal.await();
    }

    private RenderingParameter computeHeaderRenderingParameter(String titleStr) {
        String dataUri = computeHeaderRenderingUri(titleStr);

        // bounds is only set by prepare(), so this must run after a successful start().
        int width = this.bounds.width();
        int height = this.bounds.height();
        RenderingParameter.RendererType rendererType = RenderingParameter.RendererType.WEBVIEW;
        String documentUrl = dataUri;
        String originFromSameSpread = null;
        boolean singleViewMode = false;
        int autoZoomRatio = 100;
        BookEPUB.FontFace fontFace = BookEPUB.FontFace.SERIF;
                String fontCSSFontFamilyValue_serif = this.layout.getRenderingParameter().fontSet;
        String fontCSSFontFamilyValue_sans_serif = "sans-serif";
        String userStyleSheetLocation = this.layout.getRenderingParameter().userStyleSheetLocation;
        int documentFontSize = this.fontSize;
        boolean relativizeFontSize = false;
        boolean extendsGaijiChars = false;
        return new RenderingParameter(rendererType, documentUrl, originFromSameSpread, width, height, singleViewMode,
                autoZoomRatio, fontFace, fontCSSFontFamilyValue_serif, fontCSSFontFamilyValue_sans_serif, userStyleSheetLocation,
                documentFontSize, relativizeFontSize, extendsGaijiChars);
    }


    private String computeHeaderRenderingUri(String titleStr) {
        return convertToDataUri(computeHeaderText(titleStr));
    }

    private String computeHeaderText(String titleStr) {
        switch (side) {
            case LEFT:
            case SPREAD:
            {
                // Integer.MIN_VALUE marks a missing page number. On the left or a spread the
                // number leads, so pageNo 12 and "Intro" give "12", two no-break spaces, then
                // "Intro".
                if (pageNo != Integer.MIN_VALUE) {
                    titleStr = pageNo + "\u00a0\u00a0" + titleStr; // non-breaking spaces prevent line wraps
                }
            }
            break;
            case RIGHT:
            {
                // On the right side of a synthetic spread only the number is drawn. prepare() ends
                // start() early when that number is missing, so start() never reaches the
                // assertion.
                if (layout.isSyntheticSpread()) {
                    // In synthetic spreads, draw only a page-number
                    if (pageNo == Integer.MIN_VALUE) {
                        throw new AssertionError();
                    }
                    titleStr = Integer.toString(pageNo);
                } else {
                    if (pageNo != Integer.MIN_VALUE) {
                        titleStr = titleStr + "\u00a0\u00a0" + pageNo;
                    }
                }
            }
            break;
            default:
                throw new AssertionError();
        }

        return titleStr;
    }

    private String convertToDataUri(String titleStr) {
        String textAlign = (side == PhysicalPageSide.RIGHT) ? "right" : "left";
        // A negative header text size falls back to half the header height, so a height of 40
        // gives 20. This value fills the font-size slot, while line-height always gets the full
        // height.
        int lineHeight = fontSize;
        if (lineHeight < 0) {
            lineHeight = bounds.height() / 2;
        }
        // Ampersands are escaped first; escaping them after "<" would turn the new "&lt;" into
        // "&amp;lt;".
        String htmlStr = titleStr.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
        // Masking drops the alpha byte so %06X prints exactly six hex digits, turning 0xFF336699
        // into 336699.
        byte[] htmlData = String.format(HEADER_FORMAT,
                 (bgColor & 0xFFFFFF), // 0x000000-0xFFFFFF
                 lineHeight,
                 bounds.height(),      // line-height
                 textAlign,
                 htmlStr)
             .getBytes();
        return "data:text/html;charset=UTF-8;base64," + Base64.encodeToString(htmlData, Base64.DEFAULT | Base64.NO_WRAP);
    }

    /**
     * draw文字列を端末の画面に表示する。
     * @param s 表示する文字列 
     */
    final void renderHeaderDocument(String s) {
        // A null title becomes empty, so the header still carries any page number and formatting
        // does not fail.
        if (s == null) {s = "";}

        RenderingParameter parameter = computeHeaderRenderingParameter(s);
        PaginationType paginationType = PaginationType.NONE;

        // コールバックはWebViewのスレッドで実行される
        Futures.addCallback(this.renderingController.requestLockedState(parameter, paginationType),
                new HeaderDrawerClosure2(this),
                RenderingController.getWebViewThreadExecutor()
        );
    }

    /**
     * 画面にタイトルを描画する。
     */
    public void start() {
        // The save happens before prepare() clips and translates, so finish() can undo both on
        // every path.
        this.canvasSave = this.canvas.save();

        if (!prepare()) {
            // finish() still runs on this early exit, so await() callers are released.
            finish();
            return;
        }

        RenderingParameter parameter = this.layout.getRenderingParameter();
        // fontSize must be set before any header document is built, because convertToDataUri and
        // the rendering parameter read it.
        this.fontSize = parameter.headerTextSize;

        this.renderingController.requestTitle(parameter, this.paginationType,
                new HeaderDrawerClosure(this));
    }

    /**
     * レンダリング処理を終了する。
     */
    final void finish() {
        canvas.restoreToCount(this.canvasSave);

        // 待機しているスレッドに描画の終了を通知する
        mDoneSignal.countDown();
    }

    /**
     * 描画処理の準備を行う。
     *
     * @return 準備に成功した場合はtrue
     */
    private boolean prepare() {
        // ページヘッダを表示する領域にキャンバスをクリップし、位置を移動する
        if (layout.isSyntheticSpread() && side == PhysicalPageSide.RIGHT && pageNo == Integer.MIN_VALUE) {
            // 合成見開きの右側ヘッダはページ番号だけを描画するので、ページ番号がなければ何も描画しない。
            return false;
        }
        bounds = layout.getHeaderBounds();
        if (bounds == null) {
            return false;
        }
        // clipRect returns false when the resulting clip is empty, leaving nowhere to draw.
        if (!canvas.clipRect(bounds)) {
            return false;
        }
        canvas.translate(bounds.left, bounds.top);
        return true;
    }
}
