/*
 * Turns the book's chapters into a PaginatedEPUBContent in which each chapter takes one page
 * number, and interleaves advertisement pages when an advertisement manager is set. start() runs
 * four steps in a fixed order: it picks the page progression direction, builds one ChapterLayout
 * per chapter, appends all pages to the content, and hands a proxy around it to the result
 * returner. The mDirection and mLayouts fields are shared between these steps, so each step relies
 * on the ones before it having run. Advertisement pages go at the front, after individual
 * chapters, or at the end, and the manager is told their page numbers.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.Rectangle;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class JSONAdvancedPaginator extends Paginator {
    public JSONAdvancedPaginator(Starter starter) {
        super(starter);
    }

    @Override
    public void start() {
        // This must run first, because isBothChapterPrepaginated, getLogicalPageSide and the
        // content builder all read mDirection.
        computePageProgressionDirection();
        createChapterLayouts();
        PaginatedEPUBContent content = createPaginatedEPUBContent();
        createPaginatedEPUBContentProxy(content);
    }

    /**
     * 表示設定と優先方向からページ進行方向を決め、mDirection にセットする
     */
    private void computePageProgressionDirection() {
        // The checks run in priority order: landscape single view, then vertical scrolling, then
        // the preferred direction. So a vertical scroll ignores an RTL preference.
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE) {
            // LANDSCAPE_SINGLE なら上->下方向固定
            mDirection = PageProgressionDirection.TOP_TO_BOTTOM;
        } else if (mParameter.animationType == PageView.AnimationType.SCROLL && mParameter.scrollDirection == PageView.ScrollDirection.VERTICAL) {
            // 縦方向スクロールなら上->下方向固定
            mDirection = PageProgressionDirection.TOP_TO_BOTTOM;
        } else if (mPreferredDirection == null) {
            // 優先方向の指定がなければ左->右
            mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
        } else {
            // 優先方向の指定どおり
            switch (mPreferredDirection) {
            // Only these two preferred values are mapped. Any other value leaves mDirection as it
            // was.
            case LEFT_TO_RIGHT:
                mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                break;
            case RIGHT_TO_LEFT:
                mDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                break;
            }
        }
    }

    /**
     * ChapterLayout の配列を作成。
     * PORTRAIT_DOUBLE の場合は見開きの相手のない章の配置を補正する。
     */
    private void createChapterLayouts() {
        // The entries line up by index with mChapters. No page side override is passed here; only
        // amendPageSides replaces entries with CENTER ones.
        mLayouts = new ChapterLayout[mChapters.size()];
        for (int i = 0; i < mLayouts.length; i++) {
            mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), null, isBothChapterPrepaginated(i), true);
        }

        // Only the portrait two-page view needs spread partners checked.
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.PORTRAIT_DOUBLE) {
            amendPageSides();
        }
    }

    /**
     * 見開きの相手となる隣接ページがない VERSO/RECTO の章を中央揃えに変更する
     */
    private void amendPageSides() {
        // A RECTO stays only if the entry before it is VERSO, and a VERSO stays only if the entry
        // after it is RECTO. For example, logical sides [VERSO, RECTO, RECTO] leave index 2
        // centered. The i - 1 check sees entries already replaced earlier in this pass, while the
        // i + 1 check sees the entry as originally built.
        for (int i = 0; i < mLayouts.length; i++) {
            switch (getLogicalPageSide(i)) {
            case RECTO:
                // getLogicalPageSide(-1) returns null, so a RECTO first chapter is always
                // centered.
                if(getLogicalPageSide(i - 1) == LogicalPageSide.VERSO) {
                    continue;
                } else {
                    mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER,
                            isBothChapterPrepaginated(i), true);
                }
                break;
            case VERSO:
                if (getLogicalPageSide(i + 1) == LogicalPageSide.RECTO) {
                    continue;
                } else {
                    mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER,
                            isBothChapterPrepaginated(i), true);
                }
                break;
            }
        }
    }

    /**
     * Gives the flag passed to ChapterLayout. It is true when the whole book is prepaginated, or
     * when the chapter has no spread partner, or when its partner's rendition layout equals its
     * own. For example, in LTR a LEFT chapter is compared with the next chapter, so a prepaginated
     * chapter followed by a reflowable one yields false.
     */
    private boolean isBothChapterPrepaginated(int i) {
        Chapter chapter = mChapters.get(i);
        if (chapter.getLayoutSpec().getGlobalRenditionLayout().equals(SpreadLayoutSpec.RenditionLayout.PREPAGINATED)) {
            // 本全体のRenditionLayoutがPrepaginatedの場合
            return true;
        }

        SpreadLayoutSpec.PageSide pageSide = chapter.getLayoutSpec().getPageSide();
        // In LTR a LEFT page opens a spread and its partner follows it. In every other direction,
        // including top-to-bottom, the roles of RIGHT and LEFT swap.
        if (mDirection.equals(PageProgressionDirection.LEFT_TO_RIGHT)) {
            //ページ進行方向が左->右の場合
            if (pageSide.equals(SpreadLayoutSpec.PageSide.LEFT)) {
                return isNextNeighborPrepaginated(chapter, i);
            } else if (pageSide.equals(SpreadLayoutSpec.PageSide.RIGHT)) {
                return isPrevNeighborPrepaginated(chapter, i);
            } else {
                return true;
            }
        } else {
            //ページ進行方向が左->右以外の場合
            if (pageSide.equals(SpreadLayoutSpec.PageSide.RIGHT)) {
                return isNextNeighborPrepaginated(chapter, i);
            } else if (pageSide.equals(SpreadLayoutSpec.PageSide.LEFT)) {
                return isPrevNeighborPrepaginated(chapter, i);
            } else {
                return true;
            }
        }
    }

    /**
     * 前方論理的隣接章とのレイアウト比較。
     */
    private boolean isPrevNeighborPrepaginated(Chapter chapter, int index) {
        int prev = index - 1;
        // The first chapter has no earlier partner, so it counts as matching.
        if (prev < 0) {
            return true;
        }
        Chapter prevChapter = mChapters.get(prev);
        return isPrepaginated(chapter, prevChapter);
    }

    /**
     * 後方論理的隣接章とのレイアウト比較。
     */
    private boolean isNextNeighborPrepaginated(Chapter chapter, int index) {
        int next = index + 1;
        int last = mChapters.size();
        // The last chapter has no later partner, so it counts as matching.
        if (next == last) {
            return true;
        }
        Chapter nextChapter = mChapters.get(next);
        return isPrepaginated(chapter, nextChapter);
    }

    /**
     * 章の前後比較。
     */
    private boolean isPrepaginated(Chapter chapter1, Chapter chapter2) {
        //前後の章の RenditionLayoutが同一かどうかを比較
        if (chapter1.getLayoutSpec().getRenditionLayout()
                .equals(chapter2.getLayoutSpec().getRenditionLayout())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Page numbers are given out in order from nextPageNo. For example, with two top ads, three
     * chapters, one ad returned for position 1 and no last ads: the ads get pages 0 and 1, chapter
     * 0 gets page 2, the ad gets 3, chapter 1 gets 4 and chapter 2 gets 5.
     */
    private PaginatedEPUBContent createPaginatedEPUBContent() {
        boolean useCustomAdvertisements = mParameter.advertisementManager != null;
        PaginatedEPUBContent content = new PaginatedEPUBContent(mDirection, mChapters, mMaxPageCount, mRenderingController,
                mParameter.omfPageViewType != null, useCustomAdvertisements);
        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = content;
        builder.renderingController = mRenderingController;
        builder.renderingSummary = null;
        // These one-element arrays hold the single page per chapter. The builder is reused for
        // every chapter, so pageSides[0] still holds the previous chapter's side when
        // computePageSide reads it.
        builder.pageSourceBounds = new Rect[1];
        builder.pageSides = new PhysicalPageSide[1];
        builder.pageProgressionDirection = mDirection;

        builder.backgroundColor = mBackgroundColor;
        builder.loadingImageBuilder = mLoadingImageBuilder;
        builder.dropShadowSet = mDropShadowSet;
        // 広告マネージャが設定されている場合
        AdvertisementManager advertisementManager = mParameter.advertisementManager;
        AdvertisementManager.Advertisement[] topAdvertisements = null;
        if (useCustomAdvertisements) {
            //　本文のページ数等を設定
            //広告を除いたページ数と最大ページ番号を設定する
            advertisementManager.setPageCountWithoutAdvertisementPage(mLayouts.length);
            advertisementManager.setMaxPageNo(mChapters.size() + 1);
            topAdvertisements = advertisementManager.getTopAdvertisements();
        }
        int nextPageNo = 0;
        if (topAdvertisements != null) {
            for (AdvertisementManager.Advertisement advertisement : topAdvertisements) {
                addAdvertisementChapterAtTail(content, nextPageNo, advertisement);
                //ページ番号を設定する
                advertisement.mLayoutPage = nextPageNo;
                nextPageNo++;
            }
        }
        for (int i = 0; i < mLayouts.length; ++i) {
            if (useCustomAdvertisements) {
                // Maps chapter index i to the page number it is about to receive, before the
                // counter advances.
                advertisementManager.setPageNoWithoutAdvertisementPage(i, nextPageNo);
            }
            builder.layout = mLayouts[i];
            // The post-increment gives this chapter the current number and moves the counter to
            // the next free page.
            builder.firstPageNo = nextPageNo++;
            // The previous chapter's side is passed in so that computePageSide can flip it.
            builder.pageSides[0] = computePageSide(builder.pageSides[0], i);
            Chapter chapter = mChapters.get(i);
            Object fileLinkInfo = chapter.getFileLinkInfo();
            // A zero-sized rectangle stays in place when the chapter has no JSON link info or the
            // first item has no size.
            Rect pageSourceBounds = new Rect(0, 0, 0, 0);
            if (fileLinkInfo instanceof OPFPackageDocumentJSON.FileLinkInfo) {
                // ページソースのサイズをセット
                OPFPackageDocumentJSON.FileLinkInfo fileLinkInfoJSON = (OPFPackageDocumentJSON.FileLinkInfo) fileLinkInfo;
                // Only the first page link item's size is used, which matches the single page each
                // chapter takes.
                OPFPackageDocumentJSON.PageLinkInfoItem pageLinkInfo = (OPFPackageDocumentJSON.PageLinkInfoItem) fileLinkInfoJSON
                        .getPageLinkInfoList().getPageLinkInfoList().get(0);
                Rectangle rect = pageLinkInfo.getSize();
                if (rect != null) {
                    pageSourceBounds = BookEPUB.toRect(rect);
                }
            }
            builder.pageSourceBounds[0] = pageSourceBounds;
            //広告マネージャが設定されている場合
            int lastAdvertiseNo = 0;
            if (useCustomAdvertisements) {
                // For the final chapter, a non-empty result from getAdvertisements(-2) makes the
                // chapter itself be appended as a centered spread page. The first advertisement
                // takes the chapter's page number, and no extra page number is used.
                if (i == mLayouts.length - 1) {
                    //-2 で最後のページ用の広告を取得する
                    AdvertisementManager.Advertisement[] advertisements = advertisementManager.getAdvertisements(-2);
                    if (advertisements != null && advertisements.length != 0) {
                        //最後のページの広告は先頭の1つだけ使う
                        advertisements[0].mLayoutPage = builder.firstPageNo;
                        addAdvertisementChapterAtTail(content, builder.firstPageNo, builder.layout.getChapter());
                        lastAdvertiseNo++;
                    }
                }
            }
            // Each chapter therefore appends exactly one entry, either here or through the
            // advertisement overload above.
            if (lastAdvertiseNo == 0) {
                content.addChapterAtTail(builder.build());
            }
            AdvertisementManager.Advertisement[] advertisements = null;
            if (useCustomAdvertisements) {
                //この章の後に入れる広告を取り出す
                advertisements = advertisementManager.getAdvertisements(i + 1);
            }
            if (advertisements != null) {
                for (AdvertisementManager.Advertisement advertisement : advertisements) {
                    // Null entries in the returned array are skipped and do not use up a page
                    // number.
                    if (advertisement != null) {
                        addAdvertisementChapterAtTail(content, nextPageNo, advertisement);
                        //ページ番号を設定する
                        advertisement.mLayoutPage = nextPageNo;
                        nextPageNo++;
                    }
                }
            }
        }
        AdvertisementManager.Advertisement[] lastAdvertisements = null;
        if (useCustomAdvertisements) {
            //全ページの終わりに出す広告
            lastAdvertisements = advertisementManager.getLastAdvertisements();
        }
        if (lastAdvertisements != null) {
            // Advertisements for the end of the book come after every chapter and take the
            // remaining page numbers.
            for (AdvertisementManager.Advertisement lastAdvertisement : lastAdvertisements) {
                addAdvertisementChapterAtTail(content, nextPageNo, lastAdvertisement);
                //ページ番号を設定する
                lastAdvertisement.mLayoutPage = nextPageNo;
                nextPageNo++;
            }
        }
        // Counts the indices below mMaxPageCount for which the manager does not return
        // Integer.MIN_VALUE. For example, 6 indices with 2 MIN_VALUE results give 4. This count
        // replaces the earlier per-chapter count.
        if (useCustomAdvertisements && mMaxPageCount != 0) {
            int allPageNumWithoutAd = 0;
            for (int i = 0; i < mMaxPageCount; i++) {
                int pageNo = advertisementManager.getPageNumberWithoutAdvertisement(i);
                if (pageNo != Integer.MIN_VALUE) {
                    allPageNumWithoutAd = allPageNumWithoutAd + 1;
                }
            }
            //広告抜いたページ数を設定する
            advertisementManager.setPageCountWithoutAdvertisementPage(allPageNumWithoutAd);
        }
        content.setScrollDirection(mParameter.scrollDirection);
        // This is called only after every chapter and advertisement entry has been appended.
        content.fixPageCount(true, true, mInterPageSpace);
        return content;
    }

    private void createPaginatedEPUBContentProxy(PaginatedEPUBContent content) {
        // The proxy receives both the foreground looper and the WebView thread looper. Setting it
        // on the result returner is how start() delivers its result.
        PaginatedEPUBContentProxy proxy = new PaginatedEPUBContentProxy(content, mPublication, mForegroundLooper,
                RenderingController.getWebViewThreadLooper());
        mResultReturner.setResult(proxy);
    }

    /**
     * 広告掲載チャプター追加
     */
    public void addAdvertisementChapterAtTail(PaginatedEPUBContent callback, int nextPageNo, AdvertisementManager.Advertisement advertisement) {
        // Appends one page for an advertisement at page number nextPageNo, using its own builder
        // so that the main loop's pageSides[0] is not changed. Because of that, the next chapter's
        // side is still flipped from the previous chapter's side, not from the ad's.
        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = callback;
        builder.renderingController = mRenderingController;
        builder.renderingSummary = null;
        builder.pageSourceBounds = new Rect[1];
        builder.pageSides = new PhysicalPageSide[1];
        builder.pageProgressionDirection = mDirection;
        builder.backgroundColor = mBackgroundColor;
        builder.loadingImageBuilder = mLoadingImageBuilder;
        builder.dropShadowSet = mDropShadowSet;
        String advertisementPageId = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            advertisementPageId = URLEncoder.encode("advertisement-" + advertisement.mID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 何もしない(これに対する対処はここでは行わない)
        }
        OCFContentProvider.URIConverter uriConverter;
        // With no chapters, a converter is made from the advertisement id. Otherwise the first
        // chapter's converter is shared.
        if(mChapters.isEmpty()) {
            uriConverter = new OCFContentProvider.URIConverter(advertisementPageId);
        } else {
            uriConverter = mChapters.get(0).getURIConverter();
        }
        // Advertisement pages always use a centered, prepaginated spread spec, which is the same
        // spec the Chapter overload builds.
        SpreadLayoutSpec spreadLayoutSpec = new SpreadLayoutSpec(
                SpreadLayoutSpec.PageSpread.AUTO,
                SpreadLayoutSpec.PageSide.CENTER,
                SpreadLayoutSpec.DeviceOrientation.BOTH,
                null,
                SpreadLayoutSpec.RenditionLayout.PREPAGINATED,
                SpreadLayoutSpec.RenditionSpread.LANDSCAPE,
                SpreadLayoutSpec.AccessScroll.NONE,
                SpreadLayoutSpec.AccessOrientation.BOTH,
                SpreadLayoutSpec.RenditionLayout.UNDEFINED
        );
        Rect pageSourceBounds = new Rect(0, 0, 0, 0);
        // The media type "application/advertisement" marks this chapter as an advertisement, and a
        // zero size is passed.
        Chapter ChapterDummy = new Chapter(advertisementPageId, "", uriConverter, "", "application/advertisement", spreadLayoutSpec, 0, null, null);
        builder.layout = new ChapterLayout(mParameter, ChapterDummy, null, true, true);
        builder.firstPageNo = nextPageNo;
        // SPREAD is set directly instead of going through computePageSide.
        builder.pageSides[0] = PhysicalPageSide.SPREAD;
        builder.pageSourceBounds[0] = pageSourceBounds;
        callback.addChapterAtTail(builder.build());
    }

    /**
     *	広告掲載チャプター追加
     */
    public void addAdvertisementChapterAtTail(PaginatedEPUBContent callback, int nextPageNo, Chapter chapter) {
        // Builds a centered spread page from an existing chapter. It keeps the chapter's URI,
        // converter, media type and file link info but swaps in the fixed advertisement spread
        // spec. Unlike the normal chapter path, the page source bounds stay zero-sized here.
        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = callback;
        builder.renderingController = mRenderingController;
        builder.renderingSummary = null;
        builder.pageSourceBounds = new Rect[1];
        builder.pageSides = new PhysicalPageSide[1];
        builder.pageProgressionDirection = mDirection;
        builder.backgroundColor = mBackgroundColor;
        builder.loadingImageBuilder = mLoadingImageBuilder;
        builder.dropShadowSet = mDropShadowSet;
        OCFContentProvider.URIConverter uriConverter = chapter.getURIConverter();
        SpreadLayoutSpec spreadLayoutSpec = new SpreadLayoutSpec(
                SpreadLayoutSpec.PageSpread.AUTO,
                SpreadLayoutSpec.PageSide.CENTER,
                SpreadLayoutSpec.DeviceOrientation.BOTH,
                null,
                SpreadLayoutSpec.RenditionLayout.PREPAGINATED,
                SpreadLayoutSpec.RenditionSpread.LANDSCAPE,
                SpreadLayoutSpec.AccessScroll.NONE,
                SpreadLayoutSpec.AccessOrientation.BOTH,
                SpreadLayoutSpec.RenditionLayout.UNDEFINED
        );

        Rect pageSourceBounds = new Rect(0, 0, 0, 0);
        Chapter ChapterDummy = new Chapter(chapter.getRelativeURI().toString(), "", uriConverter, "", chapter.getMediaType(), spreadLayoutSpec, 0, chapter.getFileLinkInfo(), null);
        builder.layout = new ChapterLayout(mParameter, ChapterDummy, null, true, true);
        builder.firstPageNo = nextPageNo;
        builder.pageSides[0] = PhysicalPageSide.SPREAD;
        builder.pageSourceBounds[0] = pageSourceBounds;
        callback.addChapterAtTail(builder.build());
    }

    /**
     * 必要ならば左右ページを逆転した PageSide を返す。
     */
    public PhysicalPageSide computePageSide(PhysicalPageSide pageSide, int index) {
        // A side fixed by the layout always wins. Without one, sides alternate from chapter to
        // chapter, and chapter 0 starts on the physical side that VERSO maps to in the current
        // direction.
        PhysicalPageSide originalPageSide = mLayouts[index].getFirstPageSide();
        if (originalPageSide != null) {
            // レイアウトの最初のページの側をそのまま返す
            return originalPageSide;
        }
        // For index > 0, pageSide is the side the caller gave the previous chapter.
        if (index > 0) {
            // 渡された pageSide を左右逆転して返す
            return pageSide.reverse();
        } else {
            // 先頭の章は VERSO 側から始める
            return PhysicalPageSide.fromLogical(LogicalPageSide.VERSO, mDirection);
        }
    }

    /**
     * 論理ページ側を取得する。範囲外なら null を返す。
     */
    private LogicalPageSide getLogicalPageSide(int index) {
        // Out-of-range indices give null, which amendPageSides treats as "no partner" at both ends
        // of the book.
        if (index < 0 || mLayouts.length <= index) {
            return null;
        }
        return mLayouts[index].getFirstPageSide().toLogical(mDirection);
    }

    /**
     * Set once by computePageProgressionDirection before any other step reads it.
     */
    private PageProgressionDirection mDirection;
    /**
     * One layout per chapter, at the same index as in mChapters.
     */
    private ChapterLayout[] mLayouts;
}
