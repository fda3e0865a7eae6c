/*
 * Adapter for a list of download entries: for each row it looks up the book record in one of three
 * databases chosen by the item's kind, then fills in the cover, title, uuid and product type. It
 * then picks one download state from PlaybackQueue, checked in this order: pending (cancelling),
 * current (downloading), queued, and otherwise finished or failed. The adapter keeps the caller's
 * LinkedList itself rather than a copy, so removeItem and clear change that same list. Neither of
 * them calls notifyDataSetChanged.
 */
package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.cdjapan.ebook.android.R;

/**
 * @brief ダウンロードリストを管理するラッパークラス
 */
public class DownloadListAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor, shared with the caller; index positions in getView map
     * straight onto it.
     */
    private LinkedList<DownloadItem> items = null;
    private Context context;
    /**
     * The three record sources are picked per row by item kind: subscription, then rental,
     * otherwise purchase.
     */
    private EpubDatabase2 purchaseSource;
    private BookDatabase rentalSource;
    private BookDatabase2 subscriptionSource;

    /**
     * @brief コンストラクタ
     * @param act アクティビティ
     * @param arrayItems 管理アイテムリスト
     * @param webDb DB接続オブジェクト
     */
    public DownloadListAdapter(Context act, LinkedList<DownloadItem> arrayItems, SQLiteDatabase webDb) {
        // All three sources are built on the same SQLiteDatabase handle, so it must stay open for
        // as long as rows are drawn.
        context = act;
        items = arrayItems;
        purchaseSource = new EpubDatabase2(act, webDb);
        subscriptionSource = new BookDatabase2(act, webDb);
        rentalSource = new BookDatabase(act, webDb);
    }

    /**
     * @brief アイテムをリストから削除する
     * @param item 削除アイテム
     */
    public void removeItem(DownloadItem item) {
        // LinkedList.remove(Object) removes only the first element equal to item; an item not in
        // the list leaves it unchanged.
        try {
            items.remove(item);
        } catch (DialogStateException e) {
        }
    }

    /**
     * @brief リスト全アイテム数を取得する
     * @return アイテム数
     */
    @Override
    public int getCount() {
        // The count is the live size of the shared list, so it changes as soon as the caller or
        // removeItem edits the list.
        try {
            return items.size();
        } catch (DialogStateException e) {
            return 0;
        }
    }

    /**
     * @brief 指定位置の現在アイテムを取得する
     * @param index 位置
     * @return アイテム
     */
    @Override
    public Object getItem(int index) {
        // Delegates to getItemAt so both accessors read the same list.
        try {
            return getItemAt(index);
        } catch (DialogStateException e) {
            return null;
        }
    }

    /**
     * @brief 指定位置のアイテムを取得する
     * @param index 位置
     * @return アイテム
     */
    public DownloadItem getItemAt(int index) {
        try {
            DownloadItem result = null;
            // LinkedList.get walks the list from the nearer end and throws
            // IndexOutOfBoundsException for an index outside 0 to size-1.
            result = items.get(index);
            return result;
        } catch (DialogStateException e) {
            return null;
        }
    }

    /**
     * @brief 位置番号を取得する
     * @param id 位置
     * @return 位置
     */
    @Override
    public long getItemId(int id) {
        // The id is just the position, so ids shift when an earlier item is removed and do not
        // identify a book.
        return id;
    }

    /**
     * @brief ダウンロードリストのアイテムビューを取得する
     * @param index 位置
     * @param view View
     * @param parent プレントViewGroup
     * @return View
     */
    @Override
    public View getView(int index, View view, ViewGroup parent) {

        // Rows are recycled, so every branch below must set the visibility and text of each
        // sub-view it uses; a reused row otherwise keeps the state of the item it last showed.
        View row = view;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.download_status_list, parent, false);
        }

        DownloadItem item = getItemAt(index);
        String uuid = item.getUuid();
        BookFileInfo book = null;
        // Subscription is tested before rental, so an item flagged as both is read from the
        // subscription source; a null record here fails at the first book call below.
        if (item.isSubscription()) {
            book = subscriptionSource.findRecord(uuid);
        } else if (item.isRental()) {
            book = rentalSource.findRecordByKey(uuid);
        } else {
            book = purchaseSource.find(uuid);
        }

        // コーバーイメージ
        ImageView imageView = (ImageView) row.findViewById(R.id.BookImage);
        // The old bitmap is cleared first so that a recycled row never keeps the cover of a
        // different book.
        imageView.setImageBitmap(null);

        // Fixed 150 by 214 bounds passed to the cover loader for the thumbnail.
        Rect rect = new Rect(0, 0,
                150,
                214);

        // This file name is passed to the loader together with the cover URL.
        String coverImageFileName = book.getFileName();

        // Debug log of the cover file name, prefixed with a string from
        // StringDecryptor.regionMatches.
        AppLog.logDebug(StringDecryptor.regionMatches(
                "",
                106) + coverImageFileName
        );

        // Null listener and false flag are passed as the loader's last arguments; the rect above
        // supplies the size.
        CoverImageLoader.loadInto(
                book.getCoverUrl(),
                coverImageFileName,
                imageView,
                context,
                null,
                rect,
                false);

        // 題名
        String tittle = book.getTitle(context);

        // Debug log of the resolved title.
        AppLog.logDebug(StringDecryptor.regionMatches(
                "",
                57) + tittle
        );

        TextView titleView = (TextView) row.findViewById(R.id.BookTitle);
        titleView.setText(tittle);

        // UUID
        TextView uuidView = (TextView) row.findViewById(R.id.BookUuid);
        uuidView.setText(uuid);

        // 商品種類
        if (item.isSubscription()) {
            // The label order is subscription, sample, rental; a sample rental therefore shows the
            // sample label.
            TextView subscriptionView = (TextView) row.findViewById(R.id.BookProductType);
            subscriptionView.setText(R.string.DOWNLOAD_PRODUCT_SUBSCRIPTION);
        } else if (item.isSample()) {
            TextView sampleView = (TextView) row.findViewById(R.id.BookProductType);
            sampleView.setText(R.string.DOWNLOAD_PRODUCT_SAMPLE);
        } else if (item.isRental()) {
            TextView rentalView = (TextView) row.findViewById(R.id.BookProductType);
            rentalView.setText(R.string.DOWNLOAD_PRODUCT_RENTAL);
        } else {
            TextView additionalPurchaseView = (TextView) row.findViewById(R.id.BookProductType);
            // Plain purchases get an empty label, which also clears any label left on a recycled
            // row.
            additionalPurchaseView.setText("");
        }

        // キュー予約・ダウンロード中状態
        if (PlaybackQueue.isLastItem(item.getUuid(), item.getProductId())) {
            row.findViewById(R.id.reserveText).setVisibility(View.VISIBLE);
        } else {
            row.findViewById(R.id.reserveText).setVisibility(View.GONE);
        }
        // A match needs both uuid and product id, so the same book under another product id falls
        // through to the later branches; pending is checked first, so an item that is both pending
        // and current shows as cancelling.
        if (PlaybackQueue.getPendingItem() != null &&
                uuid.equals(PlaybackQueue.getPendingItem().getUuid()) &&
                (item.getProductId().equals(PlaybackQueue.getPendingItem().getProductId()))) {
            // Cancelling state: only the cancel-progress layout is visible, and both buttons and
            // the progress wrapper are hidden.
            row.findViewById(R.id.downloadProgressWrapper).setVisibility(View.INVISIBLE);
            Button cancelButton = (Button) row.findViewById(R.id.BookListCancelButton);
            cancelButton.setVisibility(View.GONE);
            Button downloadButton = (Button) row.findViewById(R.id.BookListDownloadingButton);
            downloadButton.setVisibility(View.GONE);
            LinearLayout cancelProgressLayout = (LinearLayout) row.findViewById(R.id.cancelProgressLayout);
            cancelProgressLayout.setVisibility(View.VISIBLE);
        } else if (PlaybackQueue.getCurrent() != null &&
                uuid.equals(PlaybackQueue.getCurrent().getUuid()) &&
                (item.getProductId().equals(PlaybackQueue.getCurrent().getProductId()))) {
            // Downloading state: the progress wrapper is shown along with exactly one of the two
            // buttons.
            LinearLayout layout = (LinearLayout) row.findViewById(R.id.downloadProgressWrapper);
            layout.setVisibility(View.VISIBLE);
            Button cancelButton;

            // The cancel button is shown for previews, non-downloadable books, or when downloads
            // are turned off in preferences; otherwise the downloading button is shown instead.
            if (book.isPreview() || (!book.isDownloadable()) || !AppPreferences.isDownloadEnabled(context)) {
                cancelButton = (Button) row.findViewById(R.id.BookListCancelButton);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton = (Button) row.findViewById(R.id.BookListDownloadingButton);
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton = (Button) row.findViewById(R.id.BookListDownloadingButton);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton = (Button) row.findViewById(R.id.BookListCancelButton);
                cancelButton.setVisibility(View.GONE);
            }
            LinearLayout cancelProgressLayout = (LinearLayout) row.findViewById(R.id.cancelProgressLayout);
            cancelProgressLayout.setVisibility(View.GONE);

            TextView queueStatusText = (TextView) row.findViewById(R.id.BookListQueueSatatus);
            queueStatusText.setVisibility(View.GONE);

            // プログレスバーを表示
            LinearLayout progressLayout = (LinearLayout) layout.findViewById(R.id.downloadProgress);
            progressLayout.setVisibility(View.VISIBLE);
            // PlaybackQueue hands out a single shared progress bar, and a View can have only one
            // parent, so it is detached from whichever row last held it before being added here;
            // addView would throw IllegalStateException otherwise.
            if (PlaybackQueue.ensureProgressBar(context).getParent() != null) {
                ViewGroup parent2 = (ViewGroup) PlaybackQueue.ensureProgressBar(context).getParent();
                parent2.removeView(PlaybackQueue.ensureProgressBar(context));
            }
            progressLayout.addView(
                    PlaybackQueue.ensureProgressBar(context),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Returns early because the queue status text was already hidden above.
            return row;
        } else if (PlaybackQueue.getQueue() != null &&
                PlaybackQueue.isQueued(uuid, item.getProductId())) {
            // Queued state: the wrapper is shown, but the progress bar is hidden in favour of a
            // grey waiting message.
            row.findViewById(R.id.downloadProgressWrapper).setVisibility(View.VISIBLE);

            // ダウンロード待ち状態
            row.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
            TextView downloadWaitTextView = (TextView) row.findViewById(R.id.waitForDownload);
            downloadWaitTextView.setText(R.string.DOWNLOAD_WAIT_FOR);
            downloadWaitTextView.setTextColor(context.getResources().getColor(R.color.gray));
            downloadWaitTextView.setVisibility(View.VISIBLE);

            // ダウンロード中・キャンセル中ボタンは非表示
            Button cancelButton = (Button) row.findViewById(R.id.BookListCancelButton);
            // A queued item can still be cancelled, so the cancel button stays visible.
            cancelButton.setVisibility(View.VISIBLE);
            Button downloadButton = (Button) row.findViewById(R.id.BookListDownloadingButton);
            downloadButton.setVisibility(View.GONE);
            LinearLayout cancelProgressLayout = (LinearLayout) row.findViewById(R.id.cancelProgressLayout);
            cancelProgressLayout.setVisibility(View.GONE);
        } else {
            // Finished state: a non-null error marks a failed download in red; anything else is
            // reported as completed in black.
            row.findViewById(R.id.downloadProgressWrapper).setVisibility(View.INVISIBLE);

            TextView queueStatusText = (TextView) row.findViewById(R.id.BookListQueueSatatus);

            if (item.getError() != null) {
                queueStatusText.setText(context.getString(R.string.DOWNLOAD_FAILED));
                queueStatusText.setTextColor(context.getResources().getColor(R.color.red));
                queueStatusText.setGravity(Gravity.LEFT);
            } else {
                queueStatusText.setText(R.string.DOWNLOAD_COMPLETED);
                queueStatusText.setTextColor(context.getResources().getColor(R.color.black));
            }

            queueStatusText.setVisibility(View.VISIBLE);
            // Overrides the reserve marker set earlier, since a finished item is not in the queue.
            row.findViewById(R.id.reserveText).setVisibility(View.GONE);

            Button cancelButton = (Button) row.findViewById(R.id.BookListCancelButton);
            cancelButton.setVisibility(View.GONE);
            Button downloadButton = (Button) row.findViewById(R.id.BookListDownloadingButton);
            downloadButton.setVisibility(View.GONE);
            LinearLayout cancelProgressLayout = (LinearLayout) row.findViewById(R.id.cancelProgressLayout);
            cancelProgressLayout.setVisibility(View.GONE);

            return row;
        }

        // Only the queued branch reaches this point, and it hides the status text that the
        // finished branch shows.
        TextView queueStatusText = (TextView) row.findViewById(R.id.BookListQueueSatatus);
        queueStatusText.setVisibility(View.GONE);
        return row;
    }

    /**
     * @brief すべてのアイテムをクリアする。
     */
    public void clear() {
        // Null-guarded, unlike the other accessors.
        if (items != null) {
            items.clear();
        }
    }

}
