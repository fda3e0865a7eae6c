/*
 * Keeps a book's reading settings (font size, colors, line height, margins, header size and layout
 * options) and turns them into a pagination run. Most setters write straight into one shared
 * PaginationParameter.Builder. Colors and line height instead become keyed CSS fragments, which
 * are appended to a built-in style sheet and stored in the builder as base64 data URLs, rebuilt on
 * every change. Size values are kept unscaled and copied into the builder by updateFontSize,
 * multiplied by the screen's scaled density when that is enabled. paginate cancels the previous
 * run, consults the subclass hooks and chapter list, snapshots the builder and blocks until the
 * Paginator returns.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.guava.base.Predicate;
import com.talbeza.guava.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.ManifestItem;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public abstract class AbstractBookEPUB extends Book {
    /**
     * Zero means "no override": each color setter adds a CSS rule only for a non-zero value, so a
     * color of 0 can never be forced onto the content.
     */
    private static final int DEFAULT_FONT_COLOR = 0;
    private boolean mEnablePDFEPUB = false;

    /**
     * Every setting ends up here, but nothing reaches the paginator until paginate calls build(),
     * so changes apply only to the next pagination.
     */
    private final PaginationParameter.Builder mParameters = new PaginationParameter.Builder();
    /**
     * フォントのデフォルトサイズは100%ではなく125%
     */
    private float mFontSize = 100f * 1.25f;
    private int mForegroundColor = DEFAULT_FONT_COLOR;
    private int mBackgroundColor = DEFAULT_FONT_COLOR;
    /**
     * リンクの文字色
     */
    private int mLinkForegroundColor = DEFAULT_FONT_COLOR;
    /**
     * -1 means no line-height rule is installed; see setLineHeight.
     */
    private float mLineHeight = -1f;
    /**
     * Maps a fixed key per setting to its CSS fragment, so setting the same key again replaces the
     * old rule instead of stacking a second one.
     */
    private final HashMap<String, String> mUserStyleSheet;
    /**
     * Read once in the constructor; it is used only when mScalesFontSizeToDensity is true.
     */
    private final float mScaledDensity;
    private boolean mScalesFontSizeToDensity = false;
    /**
     * Unscaled margins in the same unit as mFontSize; updateFontSize copies scaled versions into
     * the builder.
     */
    public static class MarginSet {
        public int top;
        public int inside;
        public int bottom;
        public int outside;
    }

    /**
     * Passed to the paginator as maxPageCount on each paginate call.
     */
    private int mContentPreviewPageCount = 0;

    private Drawable mLoadingImage = null;
    private int mLoadingImageBackgroundColor = 0;

    public enum NonLinearSpineItemMode {
        HIDDEN,
        SHOWN_AS_NORMAL_PAGES
    }

    /**
     * Mirrors the builder's value so the mode chosen last can be read back.
     */
    public NonLinearSpineItemMode mNonLinearSpineItemMode;
    /**
     * 描画とページングで共有するキャッシュ。
     */
    public final Cache mCache = new Cache();

    public final RenderingController mRenderingController;
    private final MarginSet mMargins;
    /**
     * 現在のページング作業をキャンセルするインタフェース。
     * ただし単にキャンセルするだけなのでページング作業の完了時にこのフィールドはリセットされない。
     */
    private TaskBroker<?, ?> mPaginationCanceller;
    /**
     * Stays -1 until setHeaderTextSize is called, and updateFontSize scales that -1 like any other
     * size (density 2 gives -2).
     */
    private int mHeaderText = -1; /// < ページの上部にあるヘッダのテキストサイズ。 mScaledDensity が 1 の場合と同じ単位
    private final DropShadowSet mDropShadowSet;

    public int mInterPageSpace = 0;

    /**
     * Order matters: the margins must exist before setMargin and updateFontSize read them, and
     * setUserStyleSheet runs last so both style sheet URLs are set even when no user fragments
     * exist.
     */
    public AbstractBookEPUB(Context context) {
        mRenderingController = new RenderingController(context, mCache);
        mDropShadowSet = new DropShadowSet(context);
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mUserStyleSheet = new HashMap<String, String>();
        mMargins = new MarginSet();
        mMargins.inside = 10;
        mMargins.outside = 10;
        mMargins.top = 24;
        mMargins.bottom = 24;
        // Passing mMargins to itself keeps the defaults above, since none is negative, and runs
        // updateFontSize.
        setMargin(mMargins);
        updateFontSize();
        setUserStyleSheet();
    }

    /**
     * ページングに使う{@link EPUBPublication}を返す。
     */
    public abstract EPUBPublication getEPUBPublication();

    /**
     * Like the other builder setters, this takes effect only on the next paginate.
     */
    public void setDisableLandscapeSyntheticSpread(boolean disable) {
        mParameters.disableLandscapeSyntheticSpread = disable;
    }

    @Override
    public void setInterPageSpace(int interPageSpace) {
        mInterPageSpace = interPageSpace;
    }

    /**
     * 前回のページング作業をキャンセルする。
     */
    public void abandonPreviousPagination() {
        if (mPaginationCanceller != null) {
            // With false, a run already in progress may continue. Nulling the field stops a later
            // call, such as from close, from cancelling the same broker again.
            mPaginationCanceller.cancel(false);
            mPaginationCanceller = null;
        }
    }

    /**
     * {@link PaginationParameter}に格納するUser Style Sheetを構成する。
     * {@link #mUserStyleSheet}が修正されたときに呼ぶ。
     */
    private String generateUserStyleSheetLocation(String defaultSheet) {
        // The default sheet comes first, then each user fragment in HashMap iteration order, which
        // is not the order in which the fragments were added.
        String result = defaultSheet;
        for (String key : mUserStyleSheet.keySet()) {
            result += mUserStyleSheet.get(key);
        }
        return "data:text/css;charset=utf-8;base64," + Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
    }

    /**
     * For reflowable content this keeps media inside the page and lets the body size itself to the
     * page instead of to fixed dimensions in the book's own CSS.
     */
    private static final String EPUB_ENGINE_USER_STYLESHEET_REFLOWABLE =
            "div, p, span, img, svg {max-width:100%;max-height:100%} "
            + "body {margin: 0; width: auto !important; height: auto !important;} "
            + " pre {white-space: pre-wrap; word-break: break-all} ";

    private static final String EPUB_ENGINE_USER_STYLESHEET_PREPAGINATED =
            "div, p, span, img, svg {max-width:100%;max-height:100%} "
            + "body {margin: 0} ";

    /**
     * Both variants get the same user fragments, so a color or line-height rule applies to
     * reflowable and pre-paginated content alike.
     */
    private void setUserStyleSheet() {
        mParameters.userStyleSheetLocationReflowable =
                generateUserStyleSheetLocation(EPUB_ENGINE_USER_STYLESHEET_REFLOWABLE);
        mParameters.userStyleSheetLocationPrepaginated =
                generateUserStyleSheetLocation(EPUB_ENGINE_USER_STYLESHEET_PREPAGINATED);
    }

    /**
     * ユーザスタイルシートを追加する。すでに同じキーのスタイルシートがある場合は上書きする。
     * <p>
     * スタイルシートの上書き順はHashMapの実装依存のため、追加されたスタイルシートが上書きされないようにするには
     * key列に同じものを使わないように気を付けなければいけない。
     */
    public void addUserStyleSheet(String key, String value) {
        mUserStyleSheet.put(key, value);
        setUserStyleSheet();
    }

    public void removeUserStyleSheet(String key) {
        mUserStyleSheet.remove(key);
        setUserStyleSheet();
    }

    public Map<String, String> getUserStyleSheets() {
        return Collections.unmodifiableMap(mUserStyleSheet);
    }

    /**
     * Example: font size 125 with scaling on and scaledDensity 2 gives textSize 250 and a top
     * margin of 48. The int cast truncates, so 1.5 times 25 gives 37.
     */
    private void updateFontSize() {
        float scale = 1f;
        if (mScalesFontSizeToDensity) {
            scale = mScaledDensity;
        }
        mParameters.textSize = (int) (mFontSize * scale);
        mParameters.marginTop = (int) (mMargins.top * scale);
        mParameters.marginBottom = (int) (mMargins.bottom * scale);
        mParameters.marginInside = (int) (mMargins.inside * scale);
        mParameters.marginOutside = (int) (mMargins.outside * scale);
        mParameters.headerTextSize = (int) (mHeaderText * scale);
    }

    /**
     * Returns the scaled value from the builder, not mFontSize. After setFontSize(125) with
     * density scaling at 2, this returns 250.
     */
    public float getFontSize() {
        return mParameters.textSize;
    }

    public int getContentsPreviewPageCount() {
        return mContentPreviewPageCount;
    }

    public void setContentsPreviewPageCount(int pagecount) {
        mContentPreviewPageCount = pagecount;
    }

    public void setFontSize(float value) {
        // The negated range test also rejects NaN, because every comparison with NaN is false, as
        // well as zero, negative values and infinity.
        if (!(0 < value && value < Float.POSITIVE_INFINITY)) {
            throw new IllegalArgumentException();
        }
        mFontSize = value;
        updateFontSize();
    }

    public void setForegroundColor(int value) {
        // The old rule is removed only if one was added. Passing 0 then leaves no rule, which
        // clears the override.
        if (mForegroundColor != 0) {
            removeUserStyleSheet("-acs-foregroundcolor");
        }
        mForegroundColor = value;
        if (mForegroundColor != 0) {
            addUserStyleSheet("-acs-foregroundcolor", "* {color: " + Utils.toCssColor(mForegroundColor) + " !important;} ");
        }
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public void setBackgroundColor(int value) {
        if (mBackgroundColor != 0) {
            removeUserStyleSheet("-acs-backgroundcolor");
        }
        mBackgroundColor = value;
        if (mBackgroundColor != 0) {
            // rt elements and elements with the -acs-highlight class keep their own background, so
            // the forced color does not cover ruby text or highlights.
            addUserStyleSheet("-acs-backgroundcolor", "*:not(rt):not(.-acs-highlight) {background-color: " + Utils.toCssColor(mBackgroundColor) + " !important;} ");
        }
    }
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * リンクの文字色を設定する。
     */
    public void setLinkForegroundColor(int value) {
        if (mLinkForegroundColor != 0) {
            removeUserStyleSheet("-acs-linkforegroundcolor");
        }
        mLinkForegroundColor = value;
        if (mLinkForegroundColor != 0) {
            addUserStyleSheet("-acs-linkforegroundcolor", "a[href], a[href] * {color: " + Utils.toCssColor(mLinkForegroundColor) + " !important;} ");
        }
    }

    /**
     * リンクの文字色を取得
     */
    public int getLinkForegroundColor() {
        return mLinkForegroundColor;
    }

    public void setLineHeight(float lineHeight) {
        // The rule is always removed first. A negative value or NaN resets the field to -1 and
        // leaves no rule behind. A valid value is written as Java prints a float, so 1.5 becomes
        // "line-height: 1.5".
        removeUserStyleSheet("-acs-lineHeight");
        if (!(lineHeight >= 0)) {
            mLineHeight = -1;
        } else {
            mLineHeight = lineHeight;
            addUserStyleSheet("-acs-lineHeight", ":not(#-acs-header) {line-height: " + mLineHeight + " !important;} ");
        }
    }
    public float getLineHeight() {
        return mLineHeight;
    }

    public boolean scalesFontSizeToDensity() {
        return mScalesFontSizeToDensity;
    }

    public void setScalesFontSizeToDensity(boolean value) {
        mScalesFontSizeToDensity = value;
        updateFontSize();
    }

    public boolean isDisableLandscapeSyntheticSpread() {
        return mParameters.disableLandscapeSyntheticSpread;
    }

    /**
     * 前回のページング作業を破棄してから{@link Paginator}を起動し、ページングを行う。
     * {@link #onPaginationStarting(Serializable)}が{@code false}を返したとき、
     * {@link #isValidPageSize(float, float)}が{@code false}を返したとき、
     * チャプタ列が作れなかったときは{@code null}を返す。
     *
     * @param pagination ページングの開始位置をパラメータとして持つ{@link TaskBroker}
     * @return 構築された{@link PaginatedContent}
     */
    @Override
    @SuppressWarnings("unchecked")
    public final PaginatedContent paginate(TaskBroker<Serializable, ?> pagination) {
        // Runs first so that a run still pending from an earlier call cannot keep going once a new
        // one starts.
        abandonPreviousPagination();
        Serializable value = pagination.getParameter();
        if (!onPaginationStarting(value)) {
            return null;
        }
        // Width and height are those stored by the last successful setSheetSize call.
        if (!isValidPageSize(mParameters.width, mParameters.height)) {
            return null;
        }

        EPUBPublication epub = getEPUBPublication();
        List<Chapter> chapters = createChapterList(epub);
        if (chapters == null) {
            return null;
        }

        // Chapters picked for preloading by an earlier run are cleared before the new chapter list
        // is paginated.
        mRenderingController.setChaptersToPreload(null);

        PageProgressionDirection preferredDirection = null;
        // A null publication is allowed here; the preferred direction then stays null.
        if (epub != null) {
            preferredDirection = epub.getPageProgressionDirection();
        }
        // One snapshot is built and shared by the font set request and the paginator, so both see
        // the same values.
        PaginationParameter parameter = mParameters.build();
        mRenderingController.setFontSetAsync(parameter.fontSet);

        // Stored so that a later paginate or close can cancel this run. It is not cleared when the
        // run completes.
        mPaginationCanceller = new TaskBroker<Serializable, PaginatedContent>(null);
        Paginator.Starter starter = new Paginator.Starter();
        starter.canceller = mPaginationCanceller;
        starter.renderingController = mRenderingController;
        starter.publication = epub;
        starter.chapters = chapters;
        starter.preferredDirection = preferredDirection;
        starter.parameter = parameter;
        starter.maxPageCount = mContentPreviewPageCount;
        starter.startReference = value;
        starter.cache = mCache;
        starter.backgroundColor = mBackgroundColor;
        starter.loadingImageBuilder = createLoadingImageBuilder();
        starter.dropShadowSet = mDropShadowSet;
        starter.interPageSpace = mInterPageSpace;
        PaginatedContent result = null;
        try {
            // Blocks the calling thread until the paginator finishes.
            result = (PaginatedContent) starter.start().getUninterruptibly();
        } catch (CancellationException e) {
            // A cancelled run still goes through onPaginationFinished, which receives a null
            // content value.
            result = null;
        } catch (ExecutionException e) {
            // Any failure inside the paginator is treated as impossible and surfaces as an
            // AssertionError.
            throw new AssertionError();
        }
        return onPaginationFinished((Serializable) value, result);
    }

    /**
     * チャプタのローディング画像表示用の{@link LoadingImage.Builder}を構築する。
     * ただしローディング画像の背景色が0でローディング画像もnullの場合は
     * {@code null} を返す。
     *
     * @return 作成したビルダ
     */
    private LoadingImage.Builder createLoadingImageBuilder() {
        // A builder is made whenever either value is set. A null drawable with a non-zero color
        // still produces one.
        if (mLoadingImageBackgroundColor == 0 && mLoadingImage == null) {
            return null;
        }

        LoadingImage.Builder result = new LoadingImage.Builder();
        result.backgroundColor = mLoadingImageBackgroundColor;
        result.drawable = mLoadingImage;
        return result;
    }

    /**
     * {@link #paginate(TaskBroker)}の開始時に呼ばれるフック。
     * {@code false}を返すと{@link #paginate(TaskBroker)}の呼び出しが破棄される。
     * <p>
     * このメソッドはデフォルト実装では常に{@code true}を返す。
     *
     * @param value {@link #paginate(TaskBroker)}に渡されたスレッド間パラメータ
     * @return {@link #paginate(TaskBroker)}を続行するとき{@code true}。デフォルトは{@code true}
     */
    public boolean onPaginationStarting(Serializable value) {
        return true;
    }

    /**
     * {@link #paginate(TaskBroker)}で{@link Paginator}の作業が終了した直後に呼ばれるフック。
     * このメソッドの返値は{@link #paginate(TaskBroker)}の返値になる。
     * <p>
     * このメソッドはデフォルト実装では渡された{@link PaginatedContent}の値をそのまま返す。
     *
     * @param value {@link #paginate(TaskBroker)}に渡されたスレッド間パラメータ
     * @param content {@link Paginator}によって構築された{@link PaginatedContent}のインスタンス。
     * @return {@link #paginate(TaskBroker)}の返値
     */
    public PaginatedContent onPaginationFinished(
            Serializable value, PaginatedContent content) {
        return content;
    }

    /**
     * 指定されたページサイズが表示に適当な大きさかを確認する。
     *
     * @param width ページの横幅
     * @param height ページの高さ
     * @return 表示に適当な大きさの場合は{@code true}、でない場合は{@code false}
     */
    public boolean isValidPageSize(float width, float height) {
        // Only the scaled inside and top margins are passed to the layout check. The bottom and
        // outside margins play no part.
        return ChapterLayout.isValidPageSize(
                width, height, mParameters.marginInside, mParameters.marginTop);
    }

    public BookEPUB.ComicPageViewType getComicPageViewType() {
        return mParameters.comicPageViewType;
    }

    public BookEPUB.OMFPageViewType getOMFPageViewType() {
        return mParameters.omfPageViewType;
    }

    /**
     * {@link EPUBPublication}からチャプタ列を構築する。
     * {@code null}を返すと{@link #paginate(TaskBroker)}は{@code null}を返す。
     *
     * @param epub {@link #getEPUBPublication()}が返したインスタンス
     * @return 構築されたチャプタ列
     */
    public abstract List<Chapter> createChapterList(EPUBPublication epub);

    @Override
    public void close() throws IOException {
        abandonPreviousPagination();
        mRenderingController.destroyBlocking();
    }
    /**
     * Exact, case-sensitive string comparison. A null media type throws a NullPointerException.
     */
    public static boolean isSupportedImageMediaType(String mediaType) {
        return mediaType.equals("image/jpeg")
                || mediaType.equals("image/png")
                || mediaType.equals("image/gif")
                || mediaType.equals("image/svg+xml");
    }

    public static boolean isWebViewSupportedMediaType(String mediaType) {
        return mediaType.equals("application/xhtml+xml")
                || mediaType.equals("application/x-dtbook+xml")
                || mediaType.equals("text/x-oeb1-document")
                || isSupportedImageMediaType(mediaType);
    }

    public boolean isSupportedMediaType(String mediaType) {
        // PDF types depend on the per-book flag, comic and advertisement types are always
        // accepted, and any other type is accepted only if WebView can show it.
        if (mediaType.equals("application/pdf")
                || mediaType.equals("x-application/x-packedjson+pdf")) {
            return mEnablePDFEPUB;
        }
        if (mediaType.equals("application/comic") || mediaType.equals("application/advertisement")) {
            return true;
        }
        return isWebViewSupportedMediaType(mediaType);
    }


    /**
     * Returns the first item, in iteration order, whose media type passes isSupportedMediaType, or
     * null if none does. It is an instance method because the result depends on mEnablePDFEPUB.
     */
    public ManifestItem findFirstSupportedItem(Iterable<? extends ManifestItem> items) {
        return Iterables.find(items, new Predicate<ManifestItem>() {
            @Override
            public boolean apply(ManifestItem input) {
                return isSupportedMediaType(input.getMediaType());
            }
        }, null);
    }

    /**
     * Same search, but limited to WebView-displayable types, so it does not depend on instance
     * state and PDF items never match.
     */
    public static ManifestItem findFirstWebViewSupportedItem(
            Iterable<? extends ManifestItem> items) {
        return Iterables.find(items, new Predicate<ManifestItem>() {
            @Override
            public boolean apply(ManifestItem input) {
                return isWebViewSupportedMediaType(input.getMediaType());
            }
        }, null);
    }

    public void setAudioExternalPlayer(boolean value) {
        mParameters.playAudioByExternalPlayer = value;
    }

    public void setVideoExternalPlayer(boolean value) {
        mParameters.playVideoByExternalPlayer = value;
    }

    @Override
    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mParameters.mAdvertisementManager = advertisementManager;
    }

    public void setComicPageViewType(BookEPUB.ComicPageViewType value) {
        mParameters.comicPageViewType = value;
    }

    public void setOMFPageViewType(BookEPUB.OMFPageViewType value) {
        mParameters.omfPageViewType = value;
    }

    public void setContentFilePathSuffix(BookEPUB.ContentFilePathSuffix value) {
        // Only the string form of the suffix is kept in the builder.
        mParameters.contentFilePathSuffix = value.getString();
    }

    public void setDefaultPageSide(SpreadLayoutSpec.PageSide value) {
        if (value == null) throw new NullPointerException();
        mParameters.defaultPageSide = value;
    }

    /**
     * The header text is kept below the unscaled top margin. With top 24 the upper limit is
     * round(21.6), which is 22, so 30 becomes 22, 10 is kept and any negative value becomes 24/2,
     * which is 12.
     */
    public void setHeaderTextSize(int ht) {
        mHeaderText = ht;
        int margin = mMargins.top;
        int upperlimit = (int) Math.round(0.9 * margin);
        if (mHeaderText < 0) {
            mHeaderText = margin/2 ;
        } else if (mHeaderText >= upperlimit) {
            mHeaderText = upperlimit;
        }
        updateFontSize();
    }

    public MarginSet getMargin() {
        return mMargins;
    }

    /**
     * Each negative field is replaced by its own default (24 for top and bottom, 10 for the
     * sides), and null resets all four. The header text size is not clamped again against the new
     * top margin.
     */
    public void setMargin(MarginSet m) {
        if (m != null) {
            mMargins.top = m.top >= 0 ? m.top : 24;
            mMargins.bottom = m.bottom >= 0 ? m.bottom : 24;
            mMargins.inside = m.inside >= 0 ? m.inside : 10;
            mMargins.outside = m.outside >= 0 ? m.outside : 10;
        } else {
            mMargins.inside = 10;
            mMargins.outside = 10;
            mMargins.top = 24;
            mMargins.bottom = 24;
        }
        updateFontSize();
    }

    public void setNonLinearSpineItemMode(NonLinearSpineItemMode mode) {
        mNonLinearSpineItemMode = mode;
        mParameters.nonLinearSpineItemMode = mode;
    }

    public void setFontSet(String value) {
        if (value == null) throw new NullPointerException();
        mParameters.fontSet = value;
    }

    public void setStandardFontFamily(String value) {
        if (value == null) throw new NullPointerException();
        mParameters.standardFontFamily = value;
    }

    public void setLayoutMode(BookEPUB.LayoutMode value) {
        if (value == null) throw new NullPointerException();
        mParameters.layoutMode = value;
    }

    @Override
    public void setAnimationType(PageView.AnimationType type) {
        mParameters.animationType = type;
    }

    public void setHighSpeedScrolling(boolean useHighSpeedScrolling) {
        mParameters.isHighSpeedScrolling = useHighSpeedScrolling;
    }

    @Override
    public void setSelectionHighlightColor(int color) {
        mRenderingController.setSelectionHighlightColor(color);
    }

    @Override
    public void setScrollDirection(PageView.ScrollDirection scrollDirection){
        mParameters.scrollDirection = scrollDirection;
    }

    @Override
    public boolean setSheetSize(float width, float height) {
        // Landscape sheets are split into two pages. For example, 1200x800 becomes a page 600 wide
        // and 800 high. A square sheet counts as landscape, since the portrait test is strict.
        boolean isPortrait = width < height;
        if (!isPortrait) {
            width = width / 2f;
        }
        // If the page is too small, the earlier size and orientation stay in the builder and false
        // is returned.
        if (!isValidPageSize(width, height)) {
            return false;
        }
        mParameters.isPortrait = isPortrait;
        mParameters.width = width;
        mParameters.height = height;
        return true;
    }

    @Override
    public void setLoadingImage(Drawable loading) {
        mLoadingImage = loading;
    }

    @Override
    public void setLoadingImageBackgroundColor(int color) {
        mLoadingImageBackgroundColor = color;
    }

    @Deprecated
    public void setMarginHeight(int mh) {
        // A negative value is replaced by 24, and the same value is used for both top and bottom.
        if (mh < 0) {
            mh = 24;
        }
        mMargins.bottom = mh;
        mMargins.top = mh;
        updateFontSize();
    }

    @Deprecated
    public void setMarginWidth(int mw) {
        // A negative value is replaced by 10, and the same value is used for both the inside and
        // outside margins.
        if (mw < 0) {
            mw = 10;
        }
        mMargins.inside = mw;
        mMargins.outside = mw;
        updateFontSize();
    }

    @Deprecated
    public int getMarginWidth() {
        // When the two side margins differ, the default 10 is returned rather than either value.
        if (mMargins.inside != mMargins.outside) {
            return 10;
        }
        return mMargins.inside;
    }

    @Deprecated
    public int getMarginHeight() {
        // When top and bottom differ, the default 24 is returned rather than either value.
        if (mMargins.top != mMargins.bottom) {
            return 24;
        }
        return mMargins.top;
    }

    public void setFontFace(BookEPUB.FontFace value) {
        if (value == null) throw new NullPointerException();
        mParameters.fontFace = value;
    }

    public void setMarginDisplayed(boolean value){
        mParameters.marginDisplayed = value;
    }

    public void setHeaderDisplayed(boolean value){
        mParameters.headerDisplayed = value;
    }

    public boolean isMarginDisplayed(){
        return mParameters.marginDisplayed;
    }

    public boolean isHeaderDisplayed(){
        return mParameters.headerDisplayed;
    }

    public void setEnablePDFEPUB(boolean value){
        mEnablePDFEPUB = value;
    }

    public boolean getEnablePDFEPUB(){
        return mEnablePDFEPUB;
    }

    /**
     * 現在の向きでのOMFページタイプを算出する。
     * 算出は{@link PaginationParameter.Builder}を使って行う。
     *
     * @return 算出されたOMFページタイプ
     */
    public BookEPUB.OMFPageViewType computeOMFPageViewTypeInCurrentOrientation() {
        // The result is computed by the builder from its current values, such as orientation, so
        // it changes after setSheetSize.
        return mParameters.omfPageViewTypeInCurrentOrientation();
    }

    public SpreadLayoutSpec.PageSide getDefaultPageSide() {
        return mParameters.defaultPageSide;
    }

    public BookEPUB.FontFace getFontFace() {
        return mParameters.fontFace;
    }

    public String getFontSet() {
        return mParameters.fontSet;
    }

    public String getStandardFontFamily() {
        return mParameters.standardFontFamily;
    }

    public BookEPUB.LayoutMode getLayoutMode() {
        return mParameters.layoutMode;
    }

    public Drawable getLoadingImage() {
        return mLoadingImage;
    }

    public int getLoadingImageBackgroundColor() {
        return mLoadingImageBackgroundColor;
    }
}
