/*
 * Abstract base for book content that subclasses supply: chapters, an index list, search and
 * page-number managers, and Sheets looked up by page number or scroll offset. It holds one
 * ContentListener, which reports new or changed Sheets, highlight taps, custom view display and
 * the fixed total page count to whoever registered it.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.epub.Chapter;

import java.io.Serializable;
import java.util.List;

// 本の内容へのアクセスを抽象化するクラス。
public abstract class PaginatedContent {
    public interface ContentListener {
        // 新規Sheetが追加された
        void newSheetAdded(PaginatedContent content, Sheet sheet);

        // Sheetの内容が変化した
        void sheetContentChanged(PaginatedContent content, Sheet sheet);

        // ハイライトがタップされた
        void highlightTapped(PaginatedContent content, String highLightTapped);

        // Webkit用カスタムビューの表示または閉じるの通知
        void showCustomView(CustomViewListener.CustomViewContainer customViewContainer);
        void hideCustomView();

        // 総ページ数が確定した
        void pageCountFixed(PaginatedContent content);
    }

    /**
     * Only one listener is held, and setting another replaces it; it stays null until
     * setContentListener is called, so code reading it through getContentListener must allow for
     * null.
     */
    private ContentListener mContentListener;

    public abstract List<Chapter> getChapters();

    public abstract List<Index> getIndexList(
        TaskBroker<?, ?> taskBroker);

    public abstract int getPageNoForReference(Serializable referenceObject);

    /**
     * Empty in this class, so any closing work happens only in a subclass override.
     */
    public void close() {}

    public abstract SearchManager getSearchManager();

    public abstract PageNoManager getPageNoManager();

    public final void setContentListener(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    public final ContentListener getContentListener() {
        return mContentListener;
    }

    public abstract
    Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam);

    public abstract
    Sheet[] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam);

    public abstract
    Sheet getSheetForPageNo(int pageNo);

    public abstract PageProgressionDirection getPageProgressionDirection();
}
