package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;
import com.talbeza.guava.io.ByteStreams;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.util.epub.cfi.CFIParser;
import com.talbeza.util.epub.cfi.CFISyntaxException;
import com.talbeza.util.epub.cfi.Step;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The paginated chapters of a book, laid out on sheets. It is used on the WebView thread (through
 * {@link PaginatedEPUBContentProxy}); its sheets are used on the content thread.
 */
public final class PaginatedEPUBContent extends PaginatedContent
        implements SearchManager, RenderingController.InvalidationListener {
    private final PageProgressionDirection mDirection;
    private final List<Chapter> mChapters;
    private final int mMaxPageCount;
    final RenderingController mRenderingController;
    private final boolean mGenerateEmptyPageAtHead;
    private final boolean mUseCustomAdvertisements;
    /**
     * One entry per addChapterAtTail call, in reading order. indexOfChapterAt and the
     * advertisement numbering need each chapter's pages to follow the previous chapter's.
     */
    private final List<PaginatedChapter> mPaginatedChapters = new ArrayList<PaginatedChapter>();
    private final SheetList<PaginatedChapter.ChapterPage> mSheetList;
    private final PageNoManager mPageNoManager = new ContentPageNoManager();
    private PageView.ScrollDirection mScrollDirection = null;
    /** The side of the last page added. */
    private LogicalPageSide mLastSide = null;

    private SearchManager.ResultReceiver mResultReceiver = null;
    /** The search shown on the pages; read from the content thread. */
    volatile SearchState mSearchState = null;
    /**
     * First page of the chapter holding the current match. Integer.MIN_VALUE while nothing has
     * been found since the search started.
     */
    private int mSearchPageNo = Integer.MIN_VALUE;
    /**
     * Plain text per chapter, filled lazily by getText. Chapters that could not be read are stored
     * as "".
     */
    private final Map<PaginatedChapter, String> mTexts = new HashMap<PaginatedChapter, String>();

    public PaginatedEPUBContent(PageProgressionDirection direction, List<Chapter> chapters, int maxPageCount,
            RenderingController renderingController, boolean generateEmptyPageAtHead) {
        this(direction, chapters, maxPageCount, renderingController, generateEmptyPageAtHead, false);
    }

    /**
     * @param maxPageCount pages numbered from it on are left out (a preview); 0 for none
     * @param generateEmptyPageAtHead whether a first page that faces the page before it is shown
     *     beside an empty page (otherwise alone)
     * @param useCustomAdvertisements whether the page numbers without advertisements are counted
     */
    public PaginatedEPUBContent(PageProgressionDirection direction, List<Chapter> chapters, int maxPageCount,
            RenderingController renderingController, boolean generateEmptyPageAtHead,
            boolean useCustomAdvertisements) {
        mDirection = direction;
        mChapters = chapters;
        mMaxPageCount = maxPageCount;
        mRenderingController = renderingController;
        mGenerateEmptyPageAtHead = generateEmptyPageAtHead;
        mUseCustomAdvertisements = useCustomAdvertisements;
        mSheetList = new SheetList<PaginatedChapter.ChapterPage>(new SheetFactory<PaginatedChapter.ChapterPage>() {
            @Override
            public Sheet createOnePageSheet(PaginatedChapter.ChapterPage page) {
                // A one-page sheet puts the page in the middle slot, with no verso or recto.
                return new EPUBSheet(PaginatedEPUBContent.this, null, page, null);
            }

            @Override
            public Sheet createTwoPageSheet(PaginatedChapter.ChapterPage verso, PaginatedChapter.ChapterPage recto) {
                return new EPUBSheet(PaginatedEPUBContent.this, verso, null, recto);
            }
        });
        mSheetList.setNewSheetListener(new SheetList.NewSheetListener<PaginatedChapter.ChapterPage>() {
            @Override
            public void newSheetAdded(SheetList<PaginatedChapter.ChapterPage> sheetList, Sheet newSheet) {
                ContentListener listener = getContentListener();
                if (listener != null) {
                    listener.newSheetAdded(PaginatedEPUBContent.this, newSheet);
                }
            }
        });
        // Paired with removeInvalidationListener in close().
        renderingController.addInvalidationListener(this);
        renderingController.setHighlightGestureListener(new HighlightGestureListener() {
            @Override
            public void onHighlightTapped(String highlight) {
                ContentListener listener = getContentListener();
                if (listener != null) {
                    listener.highlightTapped(PaginatedEPUBContent.this, highlight);
                }
            }
        });
    }

    PageProgressionDirection getDirection() {
        return mDirection;
    }

    /** Lays out the pages of the chapter after those added before. */
    public void addChapterAtTail(PaginatedChapter chapter) {
        mPaginatedChapters.add(chapter);
        for (PaginatedChapter.ChapterPage page : chapter.getPages()) {
            // Pages past the preview limit get no sheet. The chapter is still recorded above, so
            // it keeps its place in the index list and in the search.
            if (mMaxPageCount > 0 && page.getPageNo() >= mMaxPageCount) {
                continue;
            }
            LogicalPageSide side;
            // Vertical progression has no facing pages, so every page gets a sheet of its own.
            if (!mDirection.isHorizontal()) {
                side = LogicalPageSide.SPREAD;
            } else if (page.getSide() != null) {
                side = page.getSide().toLogical(mDirection);
            } else {
                // With no declared side, pages alternate, starting on the verso at the head or
                // after a spread page. For example, three such pages go VERSO, RECTO, VERSO.
                side = mLastSide == null || mLastSide == LogicalPageSide.SPREAD ? LogicalPageSide.VERSO : mLastSide.reverse();
            }
            // A first page on the recto would face nothing. Unless an empty page is wanted beside
            // it, it is shown alone as a spread.
            if (mLastSide == null && side == LogicalPageSide.RECTO && !mGenerateEmptyPageAtHead) {
                side = LogicalPageSide.SPREAD;
            }
            // Skipped pages leave this unchanged, so alternation continues from the last page that
            // got a sheet.
            mLastSide = side;
            mSheetList.add(page, side);
        }
    }

    public void setScrollDirection(PageView.ScrollDirection scrollDirection) {
        mScrollDirection = scrollDirection;
        // Comic mode is on whenever a scroll direction is set.
        mSheetList.enableComicMode(scrollDirection != null);
    }

    public void fixPageCount(boolean head, boolean tail) {
        fixPageCount(head, tail, 0);
    }

    /**
     * Fixes the ends of the page range and places the sheets one after another in the scroll
     * direction with the space between them.
     */
    public void fixPageCount(boolean head, boolean tail, int interPageSpace) {
        if (head) {
            mSheetList.fixHead();
        }
        if (tail) {
            mSheetList.fixTail();
        }
        // Sheets are placed end to end. For example, heights 800 and 800 with a space of 16 give
        // offsets 0 and 816, and a third sheet starts at 1632. Each size is rounded on its own.
        int offset = 0;
        for (Sheet sheet : mSheetList) {
            // Any direction other than VERTICAL, null included, lays the sheets out horizontally.
            if (mScrollDirection == PageView.ScrollDirection.VERTICAL) {
                sheet.setScrollOffset(0, offset);
                offset += Math.round(sheet.getSize().getHeight()) + interPageSpace;
            } else {
                sheet.setScrollOffset(offset, 0);
                offset += Math.round(sheet.getSize().getWidth()) + interPageSpace;
            }
        }
        // The listener is told only after the offsets are set, so it sees the final layout.
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.pageCountFixed(this);
        }
    }

    @Override
    public List<Chapter> getChapters() {
        return Collections.unmodifiableList(mChapters);
    }

    /** The chapters with their first page numbers. */
    @Override
    public List<Index> getIndexList(TaskBroker<?, ?> taskBroker) {
        List<Index> list = new ArrayList<Index>();
        for (PaginatedChapter chapter : mPaginatedChapters) {
            RenderingSummary summary = chapter.getRenderingSummary();
            // Each entry points at the chapter's first page. The title is null until the chapter
            // has a rendering summary.
            list.add(new Index(chapter.getFirstPageNo(), chapter.getRelativeURI(),
                    summary == null ? null : summary.title, 0));
        }
        return list;
    }

    public void requestPageNoForReference(TaskBroker<Serializable, Integer> broker) {
        broker.setResult(getPageNoForReference(broker.getParameter()));
    }

    /**
     * The page number of a reference: a page number (Integer), or a URI relative to the container
     * root whose document is a chapter, or a fragment "epubcfi(...)" pointing at a spine item.
     * Integer.MIN_VALUE if it points at no page.
     */
    @Override
    public int getPageNoForReference(Serializable reference) {
        if (reference instanceof Integer) {
            int pageNo = (Integer) reference;
            // A number counts only if a sheet holds it. Pages past the preview limit, or not yet
            // laid out, give Integer.MIN_VALUE.
            return mSheetList.getSheetForPageNo(pageNo) == null ? Integer.MIN_VALUE : pageNo;
        }
        if (!(reference instanceof URI)) {
            return Integer.MIN_VALUE;
        }
        URI uri = (URI) reference;
        PaginatedChapter chapter = null;
        // A non-empty path picks the chapter by document and ignores the fragment, so only its
        // first page is returned. A CFI is looked at only when the path is empty.
        if (uri.getRawPath() != null && uri.getRawPath().length() > 0) {
            int index = Utils.indexOfPaginatedChapter(Utils.removeFragment(uri), mPaginatedChapters);
            chapter = index < 0 ? null : mPaginatedChapters.get(index);
        } else if (uri.getFragment() != null && uri.getFragment().startsWith(CFIParser.FRAGMENT_PREFIX)) {
            chapter = findChapterByCFI(uri.getFragment());
        }
        if (chapter == null) {
            return Integer.MIN_VALUE;
        }
        int pageNo = chapter.getFirstPageNo();
        // The chapter's first page may lie past the preview limit. It then has no sheet, and the
        // result is Integer.MIN_VALUE.
        return mSheetList.getSheetForPageNo(pageNo) == null ? Integer.MIN_VALUE : pageNo;
    }

    /** The chapter of the spine item the CFI's steps before '!' end at (by its step, or its id assertion). */
    private PaginatedChapter findChapterByCFI(String fragment) {
        List<Step> steps;
        try {
            // Only the steps before the indirection are parsed; the last of them names the spine
            // item.
            steps = CFIParser.parseBeginningStepsOfFragment(fragment).getSteps();
        } catch (CFISyntaxException e) {
            Log.w("bad CFI " + fragment);
            return null;
        }
        Step step = steps.get(steps.size() - 1);
        for (PaginatedChapter chapter : mPaginatedChapters) {
            Chapter c = chapter.getLayout().getChapter();
            // An id assertion takes precedence over the step index.
            if (step.getAssertion() != null ? step.getAssertion().equals(c.getId()) : step.getIndex() == c.getCFIIndex()) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public SearchManager getSearchManager() {
        return this;
    }

    @Override
    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    @Override
    public Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam) {
        // With no pages there is nothing to map an offset to, so null is returned.
        return mSheetList.getPageCount() == 0 ? null : mSheetList.getSheetForScrollOffset(scrollParam);
    }

    @Override
    public Sheet[] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam) {
        return mSheetList.getPageCount() == 0 ? null : mSheetList.getSheetsForScrollOffset(scrollParam);
    }

    @Override
    public Sheet getSheetForPageNo(int pageNo) {
        return mSheetList.getSheetForPageNo(pageNo);
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return mDirection;
    }

    @Override
    public void close() {
        mRenderingController.removeInvalidationListener(this);
        // Undoes what preloadAround set.
        mRenderingController.setChaptersToPreload(null);
    }

    /** Loads the chapters of the sheet and of its neighbours ahead. */
    void preloadAround(Sheet sheet) {
        List<PaginatedChapter> chapters = new ArrayList<PaginatedChapter>();
        // The neighbours are found by the page numbers just outside this sheet. At either end the
        // lookup can give null, which the instanceof test skips.
        Sheet[] sheets = {sheet, mSheetList.getSheetForPageNo(sheet.getMaxPageNo() + 1),
                mSheetList.getSheetForPageNo(sheet.getMinPageNo() - 1)};
        for (Sheet s : sheets) {
            if (s instanceof EPUBSheet) {
                for (PaginatedChapter.ChapterPage page : ((EPUBSheet) s).getPages()) {
                    // A chapter may appear more than once when neighbouring sheets share it.
                    chapters.add(page.getChapter());
                }
            }
        }
        mRenderingController.setChaptersToPreload(chapters);
    }

    @Override
    public void onRenderersInvalidated(Set<RenderingParameter> parameters) {
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        for (Sheet sheet : mSheetList) {
            // Every sheet comes from the factory above, so each is an EPUBSheet.
            for (PaginatedChapter.ChapterPage page : ((EPUBSheet) sheet).getPages()) {
                if (parameters.contains(page.getChapter().getLayout().getRenderingParameter())) {
                    listener.sheetContentChanged(this, sheet);
                    // One notification per sheet is enough, even if both of its pages are
                    // affected.
                    break;
                }
            }
        }
    }

    // SearchManager: matches are looked for in the text of the chapters' documents.

    @Override
    public void startSearch(String searchString, int basePageNo, Set<SearchManager.Option> options) {
        // Removes the previous match's highlight before the new state is set.
        endSearch();
        // Options are copied, so later changes to the caller's set do not alter this search. Null
        // means no options.
        mSearchState = new SearchState(searchString, options == null
                ? EnumSet.noneOf(SearchManager.Option.class) : EnumSet.copyOf(options));
        search(basePageNo, !mSearchState.options.contains(SearchManager.Option.BACKWARD));
    }

    @Override
    public void searchNext() {
        if (mSearchState != null) {
            // Before any match, MIN_VALUE + 1 makes indexOfChapterAt start at the first chapter.
            int fromPageNo = mSearchPageNo + 1;
            if (mSearchPageNo != Integer.MIN_VALUE) {
                // Continues after the last page of the chapter holding the current match, so that
                // chapter is not found again.
                PaginatedChapter chapter = mPaginatedChapters.get(indexOfChapterAt(mSearchPageNo, true));
                fromPageNo = chapter.getFirstPageNo() + chapter.getPages().length;
            }
            search(fromPageNo, true);
        }
    }

    @Override
    public void searchPrevious() {
        if (mSearchState != null) {
            // If the match is a chapter's first page, the page before it lies in the previous
            // chapter.
            search(mSearchPageNo - 1, false);
        }
    }

    @Override
    public void endSearch() {
        // The state is cleared first, so the redrawn sheet no longer shows the match. The page
        // number is reset only after that sheet has been found.
        mSearchState = null;
        sheetChanged(mSearchPageNo);
        mSearchPageNo = Integer.MIN_VALUE;
    }

    @Override
    public void setResultReceiver(SearchManager.ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    @Override
    public SearchManager.ResultReceiver getResultReceiver() {
        return mResultReceiver;
    }

    private void search(int fromPageNo, boolean forward) {
        SearchState state = mSearchState;
        int count = mPaginatedChapters.size();
        // May be -1 or count when the page lies outside every chapter. The loop then wraps or
        // stops at once.
        int start = indexOfChapterAt(fromPageNo, forward);
        int found = Integer.MIN_VALUE;
        // At most count chapters are tried, so with WRAP each chapter is read once.
        for (int n = 0; n < count && found == Integer.MIN_VALUE; n++) {
            int i = forward ? start + n : start - n;
            if (i < 0 || i >= count) {
                if (!state.options.contains(SearchManager.Option.WRAP)) {
                    break;
                }
                // Wraps into range: with count 3, -1 gives 2 and 4 gives 1.
                i = (i % count + count) % count;
            }
            PaginatedChapter chapter = mPaginatedChapters.get(i);
            // A match counts only if the chapter's first page has a sheet. The result is that
            // page, not the page of the match itself.
            if (normalize(getText(chapter), state.options).contains(normalize(state.keyword, state.options))
                    && mSheetList.getSheetForPageNo(chapter.getFirstPageNo()) != null) {
                found = chapter.getFirstPageNo();
            }
        }
        // On a miss mSearchPageNo is kept, so next and previous go on from the last match.
        int previous = mSearchPageNo;
        if (found != Integer.MIN_VALUE) {
            mSearchPageNo = found;
            // Both the sheet losing the highlight and the one gaining it are redrawn.
            sheetChanged(previous);
            sheetChanged(found);
        }
        if (mResultReceiver != null) {
            // The receiver hears every search. The page number is Integer.MIN_VALUE on NOT_FOUND.
            mResultReceiver.onSearchFinished(found != Integer.MIN_VALUE ? SearchManager.Result.FOUND
                    : SearchManager.Result.NOT_FOUND, found);
        }
    }

    /** The index of the chapter holding the page; past the end (or before the start) the nearest one. */
    private int indexOfChapterAt(int pageNo, boolean forward) {
        for (int i = 0; i < mPaginatedChapters.size(); i++) {
            PaginatedChapter chapter = mPaginatedChapters.get(i);
            if (pageNo < chapter.getFirstPageNo() + chapter.getPages().length) {
                // In a gap before chapter i, forward gives i and backward gives i - 1. For
                // example, with chapters on pages 0–9 and 12–19, page 10 gives 1 forward and 0
                // backward.
                return pageNo < chapter.getFirstPageNo() && !forward ? i - 1 : i;
            }
        }
        // Past the last page, forward gives size (one past the end) and backward gives the last
        // index.
        return forward ? mPaginatedChapters.size() : mPaginatedChapters.size() - 1;
    }

    private void sheetChanged(int pageNo) {
        // Integer.MIN_VALUE (no match) finds no sheet, so nothing is redrawn.
        Sheet sheet = mSheetList.getSheetForPageNo(pageNo);
        ContentListener listener = getContentListener();
        if (sheet != null && listener != null) {
            listener.sheetContentChanged(this, sheet);
        }
    }

    private static String normalize(String text, Set<SearchManager.Option> options) {
        if (options.contains(SearchManager.Option.IGNORE_CASE)) {
            // Locale.ROOT keeps the lowering independent of the device locale.
            text = text.toLowerCase(Locale.ROOT);
        }
        if (options.contains(SearchManager.Option.IGNORE_KANA_TYPE)) {
            StringBuilder builder = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                // カタカナをひらがなに揃える
                builder.append(c >= '\u30A1' && c <= '\u30F6' ? (char) (c - 0x60) : c);
            }
            text = builder.toString();
        }
        return text;
    }

    /** The text of the chapter's document (markup taken out), "" for documents that are not text. */
    private String getText(PaginatedChapter chapter) {
        // "" is cached too, so a document that could not be read is not read again.
        String text = mTexts.get(chapter);
        if (text != null) {
            return text;
        }
        text = "";
        Chapter c = chapter.getLayout().getChapter();
        // Only text documents the WebView can show are read. Images and other types search as "".
        if (AbstractBookEPUB.isWebViewSupportedMediaType(c.getMediaType()) && !c.getMediaType().startsWith("image/")) {
            URI base = c.getURIConverter().absolutize(URI.create(""));
            OCFContainer container = OCFContentProvider.getOCFContainer(String.valueOf(base));
            if (container != null) {
                try {
                    InputStream in = container.openContent(c.getRelativeURI().getPath());
                    try {
                        // Bytes are decoded as UTF-8.
                        text = toPlainText(new String(ByteStreams.toByteArray(in), "UTF-8"));
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.w("cannot read " + c.getRelativeURI() + ": " + e);
                }
            }
        }
        mTexts.put(chapter, text);
        return text;
    }

    private static String toPlainText(String markup) {
        // Elements without body text are dropped whole, content included: head, script, style, and
        // ruby annotations rt and rp. So "漢<rt>かん</rt>" searches as "漢". Remaining tags are then
        // stripped and their content kept.
        String text = markup.replaceAll("(?is)<(head|script|style|rt|rp)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?s)<[^>]*>", "");
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            // An entity is decoded only if its ';' lies within 10 characters. Otherwise the '&' is
            // kept as written.
            if (end > i && end - i <= 10) {
                String entity = text.substring(i + 1, end);
                // Named entities other than these six stay as written. nbsp becomes a plain space
                // so that a typed space matches it.
                String replacement = entity.equals("amp") ? "&" : entity.equals("lt") ? "<" : entity.equals("gt") ? ">"
                        : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : entity.equals("nbsp") ? " " : null;
                try {
                    if (entity.startsWith("#x")) {
                        // "&#x41;" and "&#65;" both give "A". A malformed number or an invalid
                        // code point raises IllegalArgumentException, and the entity is then kept
                        // as written.
                        replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
                    } else if (entity.startsWith("#")) {
                        replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
                    }
                } catch (IllegalArgumentException e) {
                    replacement = null;
                }
                if (replacement != null) {
                    builder.append(replacement);
                    i = end + 1;
                    continue;
                }
            }
            builder.append(c);
            i++;
        }
        return builder.toString();
    }

    /** The page numbers of the sheets; those without advertisements are counted over the chapters that are no advertisement. */
    private final class ContentPageNoManager implements PageNoManager {
        @Override
        public int getMinPageNo() {
            return mSheetList.getMinPageNo();
        }

        @Override
        public int getMaxPageNo() {
            return mSheetList.getMaxPageNo();
        }

        @Override
        public int getPageCount() {
            return mSheetList.getPageCount();
        }

        @Override
        public boolean minPageNoIsFixed() {
            return mSheetList.minPageNoIsFixed();
        }

        @Override
        public boolean maxPageNoIsFixed() {
            return mSheetList.maxPageNoIsFixed();
        }

        @Override
        public boolean pageCountIsFixed() {
            return mSheetList.pageCountIsFixed();
        }

        @Override
        public int getMinHorizontalScrollOffset() {
            return mSheetList.getMinHorizontalScrollOffset();
        }

        @Override
        public int getMaxHorizontalScrollOffset() {
            return mSheetList.getMaxHorizontalScrollOffset();
        }

        @Override
        public int getMinVerticalScrollOffset() {
            return mSheetList.getMinVerticalScrollOffset();
        }

        @Override
        public int getMaxVerticalScrollOffset() {
            return mSheetList.getMaxVerticalScrollOffset();
        }

        @Override
        public int getPageCountWithoutAdvertisement() {
            if (!mUseCustomAdvertisements) {
                return mSheetList.getPageCountWithoutAdvertisement();
            }
            int count = 0;
            // The MIN_VALUE check ends the count when there is no first page. Each step walks all
            // chapters again.
            for (int pageNo = getMinPageNo(); pageNo != Integer.MIN_VALUE && pageNo <= getMaxPageNo(); pageNo++) {
                if (getPageNumberWithoutAdvertisement(pageNo) != Integer.MIN_VALUE) {
                    count++;
                }
            }
            return count;
        }

        /** The number of the page counted without the advertisement pages; Integer.MIN_VALUE for an advertisement. */
        @Override
        public int getPageNumberWithoutAdvertisement(int pageNo) {
            if (!mUseCustomAdvertisements) {
                return mSheetList.getPageNumberWithoutAdvertisement(pageNo);
            }
            // Counts non-advertisement pages from zero. For example, chapter pages 0–1, then an
            // advertisement page 2, then page 3, give 0, 1, MIN_VALUE and 2.
            int number = 0;
            for (PaginatedChapter chapter : mPaginatedChapters) {
                // A whole chapter is an advertisement when its media type is
                // "application/advertisement".
                boolean advertisement = chapter.getLayout().getChapter().getMediaType().equals("application/advertisement");
                for (PaginatedChapter.ChapterPage page : chapter.getPages()) {
                    if (page.getPageNo() == pageNo) {
                        return advertisement ? Integer.MIN_VALUE : number;
                    }
                    if (!advertisement) {
                        number++;
                    }
                }
            }
            // Reached for page numbers that no chapter holds.
            return Integer.MIN_VALUE;
        }
    }
}
