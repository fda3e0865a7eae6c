/*
 * Arranges book pages into Sheets held in one ordered list, building the list outward from the
 * first page added in either direction. add() checks that each page number is next to the current
 * range and sends it to prepend or append. There, a verso and the recto that follows it are joined
 * into one two-page sheet. An unpaired recto at the head or verso at the tail waits in a pending
 * field until its partner arrives, or until fixHead()/fixTail() flushes it and closes that end.
 * The rest answers queries: page ranges with or without pending pages, lookup by page number, and,
 * for comic layouts, scroll ranges and sheets near a scroll position, using the gap measured
 * between the first two sheets.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.Size2D;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * SheetList
 * 中身にSheetを保持するListクラス
 */
public final class SheetList<P extends Page> implements PageNoManager, Iterable<Sheet> {

    /** Sheetを格納するList */
    private final LinkedList<Sheet> mSheets = new LinkedList<Sheet>();

    /** まだSheetに並べられていない「頭をSheetの前につなぐと見開きになるRecto」 */
    private P mHeadPendingRecto = null;

    /** まだSheetに並べられていない「尾をSheetの後ろにつなぐと見開きになるVerso」 */
    private P mTailPendingVerso = null;

    /** trueのときはprepend()が呼ばれないことが確定しているので、「まだSheetに並べられていないRecto」は存在せず、
     * 常にmHeadPendingRectoがnullであることが保証される。 */
    private boolean mFinalizedHead = false;

    /** trueのときはappend()が呼ばれないことが確定している状態 */
    private boolean mFinalizedTail = false;

    /**
     * Sheetを生成する工場
     */
    private final SheetFactory<? super P> mFactory;

    /**
     * コミックモードか
     */
    private boolean mIsComicMode = false;
    
    /** 新しいSheetの追加を監視するリスナ */
    public interface NewSheetListener<P extends Page> extends EventListener {
        /** 新しいSheetが追加された際に呼び出される */
        public void newSheetAdded(SheetList<P> sheetList, Sheet newSheet);
    }
    /**
     * Null means nobody is told. Otherwise it is called synchronously from prepend(Sheet) or
     * append(Sheet), right after the sheet is inserted, so the listener already sees it in the
     * list.
     */
    private NewSheetListener<P> mNewSheetListener = null;

    /**
     * Holds the result of the most recent getMaxVerticalScrollOffset() call; the constructor
     * starts it at 0.
     */
    private int mMaxScrollOffsetY;

    /**
     * Holds the result of the most recent getMaxHorizontalScrollOffset() call.
     */
    private int mMaxScrollOffsetX;
    
    /**
     * コンストラクタ
     * @param factory Sheetの生成工場
     * @throws NullPointerException factoryにnullが指定された場合
     */
    public SheetList(SheetFactory<? super P> factory) {
        // Failing here means a missing factory shows up at construction rather than at the first
        // add().
        if (factory == null) {
            throw new NullPointerException();
        }
        mMaxScrollOffsetY = 0;
        mFactory = factory;
    }

    /**
     * @param newPage Sheetを構成する一要素として追加されるPage
     * @param side Pageに当てられたLogicalPageSide
     * @throws NullPointerException newPageがnullの場合
     * @throws IllegalArgumentException newPageのPage番号がSheetList中に既に存在する場合
     * @throws IllegalArgumentException newPageのPage番号がSheetList中に存在するPage番号に対して最大値＋1または最小値－1でない場合
     */
    public void add(P newPage, LogicalPageSide side) {
        if (newPage == null) {
            throw new NullPointerException();
        }

        if (side == null) {
            throw new NullPointerException();
        }

        // The range includes pending pages, so the contiguity checks below also cover pages not
        // yet in any sheet. For example, with pending recto 5 and sheets 6-9, the range is 5-9.
        int newPageNo = newPage.getPageNo();
        int minPageNo = getMinPageNoIncludingPending();
        int maxPageNo = getMaxPageNoIncludingPending();

        // MIN_VALUE means neither sheets nor pending pages exist. A first recto waits at the head
        // because its verso partner comes before it. A first verso waits at the tail because its
        // recto comes after it. For example, RECTO 10 is held, then VERSO 9 is below the minimum
        // of 10 and is prepended as the pair (9, 10).
        if (minPageNo == Integer.MIN_VALUE) {
            // 1回もprepend()/append()が呼んでいない場合
            switch (side) {
            case RECTO:
                mHeadPendingRecto = newPage;
                return;

            case VERSO:
                mTailPendingVerso = newPage;
                return;

            case SPREAD:
                // LogicalPageSide.SPREADのSheetは前後のページと見開きになるわけではないので、
                // 保留せずにその場でSheetListに入れることができる。
                prepend(mFactory.createOnePageSheet(newPage));
                return;

            default:
                break;
            }
        }

        // Only the number directly below the minimum is accepted. With a minimum of 10, page 9 is
        // prepended and page 8 throws.
        if (newPageNo < minPageNo) {
            if (newPageNo < minPageNo - 1) {
                throw new IllegalArgumentException("too small page number");
            }
            prepend(newPage, side);
            return;

        } else if (newPageNo > maxPageNo) {
            // Mirrors the head check: with a maximum of 10, page 11 is appended and page 12
            // throws.
            if (newPageNo > maxPageNo + 1) {
                throw new IllegalArgumentException("too large page number");
            }
            append(newPage, side);
            return;
        }

        // A number equal to the minimum is accepted only when that minimum comes from the pending
        // head recto and the new page is a verso. prepend then pairs the two into one sheet.
        if (newPageNo == minPageNo) {
            // 保留中のRectoと対になるVersoの追加
            if (mHeadPendingRecto != null && side == LogicalPageSide.VERSO) {
                // mHeadPendingRectoがnullではないということは、この時点ではまだfixHead()が呼ばれていないということ。
                prepend(newPage, side);
                return;
            }
        }

        if (newPageNo == maxPageNo) {
            // 保留中のVersoと対になるRectoの追加
            if (mTailPendingVerso != null && side == LogicalPageSide.RECTO) {
                // mTailPendingVersoがnullではないということは、この時点ではまだfixTail()が呼ばれていないということ。
                append(newPage, side);
                return;
            }
        }
        // Any other number inside the range duplicates a page already stored or pending.
        throw new IllegalArgumentException("a page already exists that has the same page number");
    }

    /**
     * @param newPage Sheetを構成する一要素として追加されるPage
     * @param side Pageに当てられたLogicalPageSide
     * @throws IllegalStateException fixHead()が呼ばれている場合
     */
    private void prepend(P newPage, LogicalPageSide side) {
        // For RECTO, any recto already waiting can no longer get a verso, because the new page
        // sits in front of it. So it is flushed as a lone sheet before the new one takes its
        // place. For SPREAD, the flush happens before the one-page sheet goes in, so head order
        // stays by page number.
        switch (side) {
        case RECTO:
            forceNewSheetAtHead();
            mHeadPendingRecto = newPage;
            break;

        case VERSO:
            // A verso ends the head side of a sheet. With no waiting recto, its right side is left
            // empty.
            if (mHeadPendingRecto == null) {
                prepend(createTwoPageSheet(newPage, null));
            } else {
                prepend(createTwoPageSheet(newPage, mHeadPendingRecto));
                mHeadPendingRecto = null;
            }
            break;

        case SPREAD:
            forceNewSheetAtHead();
            prepend(mFactory.createOnePageSheet(newPage));
            break;
        }
    }

    /**
     * @param newSheet 新規に生成したSheetの参照
     * @throws IllegalStateException fixHead()が呼ばれている場合
     */
    private void prepend(Sheet newSheet) {
        // Every head insertion passes through here, so this flag is what blocks growth at the head
        // after fixHead().
        if (mFinalizedHead) {
            throw new IllegalStateException("finalizeHead has been called");
        }
        mSheets.addFirst(newSheet);
        if (mNewSheetListener != null) {
            mNewSheetListener.newSheetAdded(this, newSheet);
        }
    }
    
    /**
     * @param newPage Sheetを構成する一要素として追加されるPage
     * @param side Pageに当てられたLogicalPageSide
     * @throws IllegalStateException fixTail()が呼ばれている場合
     */
    private void append(P newPage, LogicalPageSide side) {
        // Mirror of the head logic. A recto completes a waiting verso, or forms a sheet with an
        // empty left side. A verso or spread first flushes any waiting verso as a lone sheet.
        switch (side) {
        case RECTO:
            if (mTailPendingVerso == null) {
                append(createTwoPageSheet(null, newPage));
            } else {
                append(createTwoPageSheet(mTailPendingVerso, newPage));
                mTailPendingVerso = null;
            }
            break;
            
        case VERSO:
            forceNewSheetAtTail();
            mTailPendingVerso = newPage;
            break;
            
        case SPREAD:
            forceNewSheetAtTail();
            append(mFactory.createOnePageSheet(newPage));
            break;
        }      
    }
    
    /**
     * @param newSheet 新規に生成したSheetの参照
     * @throws IllegalStateException fixTail()が呼ばれている場合
     */
    private void append(Sheet newSheet) {
        // Every tail insertion passes through here, so this flag blocks growth at the tail after
        // fixTail().
        if (mFinalizedTail) {
            throw new IllegalStateException("finalizeTail has been called");
        }
        mSheets.addLast(newSheet);
        if (mNewSheetListener != null) {
            mNewSheetListener.newSheetAdded(this, newSheet);
        }
    }

    /** 先頭に保留中のRectoがあれば単独のSheetにし、先頭を確定する。 */
    public void fixHead() {
        // The flush must come before the flag is set, because prepend(Sheet) throws once
        // mFinalizedHead is true.
        forceNewSheetAtHead();
        mFinalizedHead = true;
    }

    /** 末尾に保留中のVersoがあれば単独のSheetにし、末尾を確定する。 */
    public void fixTail() {
        // Same ordering as fixHead(): flush first, since append(Sheet) throws after the flag is
        // set.
        forceNewSheetAtTail();
        mFinalizedTail = true;
    }

    /** mHeadPendingRectoが登録されている場合、Versoを空けたSheetとして先頭に追加する。 */
    private void forceNewSheetAtHead() {
        if (mHeadPendingRecto != null) {
            prepend(createTwoPageSheet(null, mHeadPendingRecto));
            mHeadPendingRecto = null;
        }
    }

    /** mTailPendingVersoが登録されている場合、Rectoを空けたSheetとして末尾に追加する。 */
    private void forceNewSheetAtTail() {
        if (mTailPendingVerso != null) {
            append(createTwoPageSheet(mTailPendingVerso, null));
            mTailPendingVerso = null;
        }
    }

    /**
     * @return 含まれるSheetのすべてのPageのうち、最小のPage番号、存在しない場合はInteger.MIN_VALUE
     */
    @Override
    public int getMinPageNo() {
        // Pending pages are ignored here. The first sheet holds the lowest numbers, because head
        // sheets are only ever added in front.
        if (mSheets.isEmpty()) {
            return Integer.MIN_VALUE;
        }
        return mSheets.getFirst().getMinPageNo();
    }

    /**
     * @return 含まれるSheetのすべてのPageのうち、最大のPage番号、存在しない場合はInteger.MIN_VALUE
     */
    @Override
    public int getMaxPageNo() {
        // An empty list reports MIN_VALUE even for the maximum, matching the empty marker used by
        // getMinPageNo().
        if (mSheets.isEmpty()) {
            return Integer.MIN_VALUE;
        }
        return mSheets.getLast().getMaxPageNo();
    }

    /**
     * @return 含まれるSheetのすべてのPageのうち、最大のPage番号
     *      または、まだSheetに並べられていないPageのうち、最大のPage番号
     *      それらも存在しない場合はInteger.MIN_VALUE
     */
    public int getMaxPageNoIncludingPending() {
        // A pending tail verso always lies after every sheet, so it wins. A pending head recto
        // only counts when no sheets exist, for example a lone first recto 10 gives 10.
        if (mTailPendingVerso != null) {
            return mTailPendingVerso.getPageNo();
        }
        if (!mSheets.isEmpty()) {
            return mSheets.getLast().getMaxPageNo();
        }
        if (mHeadPendingRecto != null) {
            return mHeadPendingRecto.getPageNo();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * @return 含まれるSheetのすべてのPageのうち、最小のPage番号
     *      または、まだSheetに並べられていないPageのうち、最小のPage番号
     *      それらも存在しない場合はInteger.MIN_VALUE
     */
    public int getMinPageNoIncludingPending() {
        // Mirror of the maximum. A pending tail verso counts only when there are no sheets and no
        // head recto.
        if (mHeadPendingRecto != null) {
            return mHeadPendingRecto.getPageNo();
        }
        if (!mSheets.isEmpty()) {
            return mSheets.getFirst().getMinPageNo();
        }
        if (mTailPendingVerso != null) {
            return mTailPendingVerso.getPageNo();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * @return 先頭と末尾の両方が確定しているか
     */
    @Override
    public boolean pageCountIsFixed() {
        return (minPageNoIsFixed() && maxPageNoIsFixed());
    }

    /**
     * Adds zero, one or two pending pages to the count derived from the sheets.
     */
    public int getPageCountIncludingPending() {
        int pageCount = getPageCount();
        if (mHeadPendingRecto != null) {
            ++pageCount;
        }
        if (mTailPendingVerso != null) {
            ++pageCount;
        }
        return pageCount;
    }

    @Override
    public int getMaxHorizontalScrollOffset() {
        // MIN_VALUE marks an empty list, as with the page-number queries.
        if(mSheets.isEmpty()) {
            return Integer.MIN_VALUE;
        }

        // Outside comic mode nothing scrolls, so the range is 0 whenever sheets exist.
        if(! mIsComicMode){
            // スクロールされないモードなので、スクロール範囲は0
            mMaxScrollOffsetX = 0;
            return mMaxScrollOffsetX;
        }

        //-------------------- コミックモードの処理-----------------------------------------

        mMaxScrollOffsetX = 0;
        // The end is the last sheet's start offset plus its width. For example, a start of 3000
        // and width of 800 give 3800. The inter-sheet gap is not added.
        Sheet lastSheet = mSheets.getLast();
        mMaxScrollOffsetX = lastSheet.getHorizontalScrollOffset() +
            lastSheet.getSize().toSize2D().getWidth();
        Log.d("getMaxScrollOffset() = "+ mMaxScrollOffsetX);

        return mMaxScrollOffsetX;
    }

    @Override
    public int getMaxVerticalScrollOffset() {
        if(mSheets.isEmpty()) {
            return Integer.MIN_VALUE;
        }

        if(! mIsComicMode){
            // スクロールされないモードなので、スクロール範囲は0
            mMaxScrollOffsetY = 0;
            return mMaxScrollOffsetY;
        }

        //-------------------- コミックモードの処理-----------------------------------------

        mMaxScrollOffsetY = 0;
        // Vertical counterpart: the last sheet's vertical start plus its height.
        Sheet lastSheet = mSheets.getLast();
        mMaxScrollOffsetY = lastSheet.getVerticalScrollOffset()
            + lastSheet.getSize().toSize2D().getHeight();
        Log.d("getMaxScrollOffset() = "+ mMaxScrollOffsetY);

        return mMaxScrollOffsetY;
    }

    @Override
    public int getMinHorizontalScrollOffset() {
        // Any non-empty list starts its horizontal range at 0.
        return (mSheets.isEmpty() ? Integer.MIN_VALUE : 0);
    }

    @Override
    public int getMinVerticalScrollOffset() {
        // Any non-empty list starts its vertical range at 0.
        return (mSheets.isEmpty() ? Integer.MIN_VALUE : 0);
    }

    @Override
    public int getPageCount() {
        // The count is derived from the number span, not by counting pages. For example, a first
        // sheet starting at 3 and a last sheet ending at 10 give 8. Pending pages are excluded.
        return (mSheets.isEmpty() ? 0 : (getMaxPageNo() - getMinPageNo() + 1));
    }

    @Override
    public int getPageCountWithoutAdvertisement() {
        // Always returns 0.
        return 0;
    }

    @Override
    public int getPageNumberWithoutAdvertisement(int pageNo) {
        // Always returns 0, whatever pageNo is passed.
        return 0;
    }

    /**
     * @return headの位置がFixされているか
     */
    @Override
    public boolean minPageNoIsFixed() {
        return mFinalizedHead;
    }

    /**
     * @return tailの位置がFixされているか
     */
    @Override
    public boolean maxPageNoIsFixed() {
        return mFinalizedTail;
    }

    @Override
    public Iterator<Sheet> iterator() {
        // Iterates the internal list from the lowest pages to the highest. Adding sheets during
        // the iteration makes the LinkedList iterator fail with ConcurrentModificationException.
        return mSheets.iterator();
    }

    /**
     * @param pageNo 取得するPageのPage番号
     * @return 指定されたpageNoを含むSheetの参照、見つからない場合はnull
     */
    public Sheet getSheetForPageNo(final int pageNo) {
        // MIN_VALUE is the "no page" value the min/max queries return for an empty list, so it is
        // answered with null.
        if (pageNo == Integer.MIN_VALUE) {
            return null;
        }

        // 中央より前のPage番号なら先頭から、後ろなら末尾から探す
        int minPageNo = getMinPageNo();
        int maxPageNo = getMaxPageNo();
        // The search direction is picked by the midpoint. With pages 1-100 the middle is 50, so
        // page 30 is scanned from the head and page 70 from the tail. On an empty list neither
        // loop runs and null results.
        final int middlePageNo = (minPageNo + maxPageNo) / 2;

        if(pageNo <= middlePageNo) {
            for (ListIterator<Sheet> i = mSheets.listIterator(); i.hasNext();) {
                Sheet sheet = i.next();
                maxPageNo = sheet.getMaxPageNo();

                // The first sheet whose maximum reaches pageNo either contains it, or pageNo falls
                // in a gap. For example, with sheets (1,2) and (3,4), page 3 skips the first sheet
                // and matches the second.
                if( pageNo > maxPageNo ) {
                    continue;
                }

                minPageNo = sheet.getMinPageNo();

                if(pageNo < minPageNo ) {
                    return null;
                }

                return sheet;
            }
        } else {
            // The backward scan mirrors the forward one. The first sheet whose minimum is at or
            // below pageNo either contains it, or the result is null.
            for (ListIterator<Sheet> i = mSheets.listIterator(mSheets.size()); i.hasPrevious();) {
                Sheet sheet = i.previous();
                minPageNo = sheet.getMinPageNo();

                if(pageNo < minPageNo ) {
                    continue;
                }

                maxPageNo = sheet.getMaxPageNo();

                if( pageNo > maxPageNo ) {
                    return null;
                }

                return sheet;
            }
        }

        return null;
    }

    /**
     * @param left 含まれるTwoPageSheetのVersoとするページ（nullの場合は空き）
     * @param right 含まれるTwoPageSheetのRectoとするページ（nullの場合は空き）
     * @return 生成されたTwoPageSheetのインスタンス
     */
    private Sheet createTwoPageSheet(P left, P right) {
        // left becomes the verso and right the recto; null leaves that side blank.
        return mFactory.createTwoPageSheet(left, right);
    }

    public NewSheetListener<P> getNewSheetListener() {
        return mNewSheetListener;
    }

    /**
     * 新しいSheetの追加を監視するリスナを設定する
     */
    public void setNewSheetListener(NewSheetListener<P> newSheetListener) {
        this.mNewSheetListener = newSheetListener;
    }

    /**
     *
     * @param param このSheetListのmSheetsの列から、Sheetをさがすためのスクロール座標
     * @return スクロール座標を含むSheet、見つからない場合はnull
     */
    public Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        Log.d("getSheetForScrollOffset()");
        // Only the axis being scrolled is searched. The other coordinate is passed as 0, so a
        // match also needs a sheet whose range on that axis covers 0.
        if(param.isVertical()){
            return getSheetScrollOffset(0, param.mScrollY);
        }else{
            return getSheetScrollOffset(param.mScrollX, 0);
        }
    }
    private Sheet getSheetScrollOffset(int scrollX, int scrollY) {
        // このメソッドの戻り値は、isComicModeによらず同じになる。

        int x = Math.min(mSheets.getLast().getHorizontalScrollOffset(), scrollX);
        // Both coordinates are clamped to the last sheet's start, so a position past the end maps
        // to the last sheet. For example, with the last start at 4000, a scroll of 5000 becomes
        // 4000. An empty list makes getLast() throw NoSuchElementException.
        int y = Math.min(mSheets.getLast().getVerticalScrollOffset(), scrollY);

        // Each sheet's hit rectangle is widened by the gap measured between the first two sheets,
        // so positions inside a gap still land on the sheet before it.
        int interPageSpaceHorizontal = getInterPageSpaceHorizontal();
        int interPageSpaceVertical = getInterPageSpaceVertical();

        for (Iterator<Sheet> i = mSheets.iterator(); i.hasNext();) {
            Sheet sheet = i.next();
            boolean containedInRect = false;
            int width = 0;
            int height = 0;
            Size2D size = null;
            size = sheet.getSize().toSize2D();
            width = size.getWidth();
            height = size.getHeight();
            width += interPageSpaceHorizontal;
            height += interPageSpaceVertical;

            // Sheetの表示範囲内にscrollOffsetが含まれている場合は、
            // そのSheetをリターンする
            Rect r = new Rect(
                    sheet.getHorizontalScrollOffset(),
                    sheet.getVerticalScrollOffset(),
                    sheet.getHorizontalScrollOffset() + width,
                    sheet.getVerticalScrollOffset() + height);
            // Rect.contains counts the left and top edges but not the right and bottom. So a point
            // on the boundary belongs to the next sheet.
            containedInRect = r.contains(x, y);
            if(!containedInRect){
                continue;
            }
            return sheet;
        }
        return null;
    }

    /*
     * 表示範囲の周辺にある、読み込むべきSheetを返す。
     */
    private Sheet[] getSheetsForHorizontalScrollOffset(int scrollOffset, Size2D viewSize) {
        // The scroll position is clamped to the last sheet's start, as in getSheetScrollOffset.
        // The load window is twice the larger of the view width and the first sheet's width. For
        // example, a view of 1080 and sheet of 800 give a window of 2160.
        final int viewOrgX = Math.min(mSheets.getLast().getHorizontalScrollOffset(), scrollOffset);
        final Sheet firstSheet = mSheets.getFirst();
        final int preferDrawWidth  = Math.max(viewSize.getWidth(),  firstSheet.getSize().toSize2D().getWidth());
        final int loadPageWidth = preferDrawWidth * 2;
        // scrollOffset を中心にした表示範囲の開始位置
        int viewStartX = viewOrgX - (viewSize.getWidth()/2);
        // Centering the view on the offset can push its start below 0, so it is pinned to the
        // list's start.
        if (viewStartX < 0) {
            viewStartX = 0;
        }
        int viewEndX    = viewStartX + viewSize.getWidth();
        int loadEndX    = viewStartX + loadPageWidth;

        int sheetStartX = 0;
        int sheetWidth  = 0;
        Size2D size = null;

        int widthHalf;
        int dif;
        int limit;
        ArrayList<Sheet> arr = new ArrayList<Sheet>();
        Sheet sheet = null;
        int interPageSpace = getInterPageSpaceHorizontal();

        for (Iterator<Sheet> i = mSheets.iterator(); i.hasNext();) {
            sheet = i.next();
            size = sheet.getSize().toSize2D();
            // The gap is added so each sheet's span reaches the next sheet's start.
            sheetWidth = size.getWidth() + interPageSpace;

            sheetStartX = sheet.getHorizontalScrollOffset();
            widthHalf = sheetWidth/2;
            // Sheetの中心と表示範囲の終端との距離が、読み込み範囲に収まるか否か
            dif = Math.abs(viewEndX-(sheetStartX+widthHalf));
            // A sheet is taken when its center is within half the window plus half its own width
            // of viewEndX. With viewEnd 1080, window 2160 and a sheet at 0 with width 800: the
            // center is 400, dif is 680, limit is 1480, so it is taken. A sheet at 2400 has dif
            // 1720 and is skipped.
            limit = loadPageWidth/2+widthHalf;
            if (dif < limit) {
                arr.add(sheet);
            }

            sheetStartX = sheet.getHorizontalScrollOffset();

            // The scan stops at the first sheet starting past loadEndX, after that sheet has been
            // tested. This relies on sheets being stored in scroll order.
            boolean isOver = loadEndX < sheetStartX;
            if (isOver) {
                break;
            }
        }
        // Returns null rather than an empty array when no sheet is near the view.
        if (arr.isEmpty()) {
            Log.e("getSheetsForScrollOffset() invalid  scrollOffset " + viewStartX);
            return null;
        }

        Log.d("getSheetsForScrollOffset() page " + arr.get(0).getMinPageNo() + "-" + arr.get(arr.size()-1).getMaxPageNo());
        return arr.toArray(new Sheet[0]);
    }

    /*
     * 表示範囲の周辺にある、読み込むべきSheetを返す。
     */
    private Sheet[] getSheetsForVerticalScrollOffset(int scrollOffset, Size2D viewSize) {
        // Vertical counterpart of the horizontal loader. Here loadPageWidth holds twice the larger
        // of the view height and the first sheet's height.
        final int viewOrgY = Math.min(mSheets.getLast().getVerticalScrollOffset(), scrollOffset);
        final Sheet firstSheet = mSheets.getFirst();
        final int preferDrawHeight  = Math.max(viewSize.getHeight(),  firstSheet.getSize().toSize2D().getHeight());
        final int loadPageWidth = preferDrawHeight * 2;
        // 引数scrollOffsetを中心にした表示範囲の開始位置
        int viewStartY = viewOrgY - (viewSize.getHeight()/2);
        // Pins the centered view start to 0, as in the horizontal version.
        viewStartY =  (viewStartY < 0)? 0:viewStartY;


        int viewEndY   = viewStartY + viewSize.getHeight();
        int loadEndY   = viewStartY + loadPageWidth;

        int widthHalf;
        int dif;
        int limit;
        ArrayList<Sheet> arr = new ArrayList<Sheet>();
        Sheet sheet = null;
        int sheetStartY = 0;
        int sheetHeight = 0;
        int interPageSpace = getInterPageSpaceVertical();
        Size2D size = null;

        for (Iterator<Sheet> i = mSheets.iterator(); i.hasNext();) {
            sheet = i.next();
            size = sheet.getSize().toSize2D();
            sheetHeight = size.getHeight() + interPageSpace;
            sheetStartY = sheet.getVerticalScrollOffset();
            widthHalf = sheetHeight/2;
            // Sheetの中心と表示範囲の終端との距離が、読み込み範囲に収まるか否か
            dif = Math.abs(viewEndY-(sheetStartY+widthHalf));
            limit = loadPageWidth/2+widthHalf;
            if (dif < limit) {
                arr.add(sheet);
            }

            sheetStartY = sheet.getVerticalScrollOffset();
            // Stops at the first sheet starting past the load window, after testing it.
            boolean isOver = loadEndY < sheetStartY;
            if (isOver) {
                break;
            }
        }
        if (arr.isEmpty()) {
            Log.e("getSheetsForScrollOffset() invalid  scrollOffset " + viewStartY);
            return null;
        }

        Log.d("getSheetsForScrollOffset() page " + arr.get(0).getMinPageNo() + "-" + arr.get(arr.size()-1).getMaxPageNo());
        return arr.toArray(new Sheet[0]);
    }
    
    public Sheet [] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        // Picks the axis from param and passes only that axis's scroll value plus the view size.
        if(param.isVertical()){
            return getSheetsForVerticalScrollOffset(param.mScrollY, param.mViewSize);
        }else{
            return getSheetsForHorizontalScrollOffset(param.mScrollX, param.mViewSize);
        }
    }
    
    // 先頭2つのSheetの位置の差からページ間スペースを求める
    private int getInterPageSpaceHorizontal(){
        int interPageSpace = 0;
        // With fewer than two sheets there is nothing to measure, so the gap is 0.
        if(mSheets.size()<=1){
            return interPageSpace;
        }
        Sheet prevSheet = mSheets.get(0);
        Sheet sheet = mSheets.get(1);
        int prevScrollX = prevSheet.getHorizontalScrollOffset();
        int currentScrollX = sheet.getHorizontalScrollOffset();
        // Equal starts mean the sheets are laid out along the other axis, so there is no gap on
        // this one.
        if(prevScrollX == currentScrollX){
            return interPageSpace;
        }
        // The gap is the second sheet's start minus the first sheet's end. For example, a first
        // sheet at 0 with width 800 and a second at 820 give 20. Callers apply this one value to
        // every sheet.
        interPageSpace = currentScrollX - (prevScrollX + prevSheet.getSize().toSize2D().getWidth());
        return interPageSpace;
    }
    // 先頭2つのSheetの位置の差からページ間スペースを求める
    private int getInterPageSpaceVertical(){
        int interPageSpace = 0;
        if(mSheets.size()<=1){
            return interPageSpace;
        }
        Sheet prevSheet = mSheets.get(0);
        Sheet sheet = mSheets.get(1);
        int prevScrollY = prevSheet.getVerticalScrollOffset();
        int currentScrollY = sheet.getVerticalScrollOffset();
        if(prevScrollY == currentScrollY){
            return interPageSpace;
        }
        // Vertical counterpart, using the first sheet's height.
        interPageSpace = currentScrollY - (prevScrollY + prevSheet.getSize().toSize2D().getHeight());
        return interPageSpace;
    }

    /**
     * The flag only changes getMaxHorizontalScrollOffset and getMaxVerticalScrollOffset. The
     * scroll-offset lookups ignore it.
     */
    public void enableComicMode(boolean isEnable){
        mIsComicMode = isEnable;
    }

}

//EOF
