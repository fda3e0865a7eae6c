package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RatingDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.PortalLinkOpener;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.RelatedItemsLoader;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SessionChecker;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.LoginChecker;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ValueChecks;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.SnsShareHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.NetworkUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ApiHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerException2;
import jp.galnorex.kreader.android.epub.widget.CustomRatingBar;
import jp.galnorex.kreader.android.epub.widget.HeaderView;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.DialogHelper;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

/**
 * 続刊の購入フロー画面のActivity<br>
 * 
 */
public class ContinuationsPurchaseActivity extends KreaderActivity {

    public static final String EMPTY_STRING_N = "", EMPTY_STRING_Q = "", EMPTY_STRING_O = "", EMPTY_STRING_B = "",
            EMPTY_STRING_X = "";

    public static final int REQUEST_CODE_PURCHASE = 10001;

    public static boolean sIsRunning = false;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    private BookRepository dataSource;
    /**
     * 対象となるシリーズ書籍ID
     */
    private String seriesBookId;
    /**
     * 呼び出し元から渡された書籍のBookId
     */
    private String bookId;
    private ViewerSettings appState;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database2;
    private LoadingDialog headerController;
    /* 評価 */
    private RatingDao ratingDao;

    private boolean isSubscription;

    private ApiHelper refreshReceiver = new ApiHelper(this);

    private boolean shouldRefresh = false;

    public static void retryPurchase(ContinuationsPurchaseActivity activity, BookEntry book) {
        try {
            activity.showPurchaseDialog(book);
        } catch (ViewerException2 e) {
        }
    }

    public static String getBookId(ContinuationsPurchaseActivity continuationsPurchaseActivity) {
        return continuationsPurchaseActivity.bookId;
    }

    public static LoadingDialog setHeaderController(ContinuationsPurchaseActivity activity,
            final LoadingDialog loadingDialog) {
        try {
            activity.headerController = loadingDialog;
            return loadingDialog;
        } catch (ViewerException2 e) {
            return null;
        }
    }

    public static LoadingDialog getHeaderController(ContinuationsPurchaseActivity activity) {
        return activity.headerController;
    }

    public static void retryPurchaseFlow(ContinuationsPurchaseActivity activity, BookEntry book, String itemId) {
        try {
            activity.startPurchaseFlow(book, itemId);
        } catch (ViewerException2 e) {
        }
    }

    public static RatingDao getRatingDao(ContinuationsPurchaseActivity continuationsPurchaseActivity) {
        return continuationsPurchaseActivity.ratingDao;
    }

    public static ViewerSettings getAppState(ContinuationsPurchaseActivity continuationsPurchaseActivity) {
        return continuationsPurchaseActivity.appState;
    }

    public static void requestRefresh(ContinuationsPurchaseActivity activity) {
        activity.sendRefreshBroadcast();
    }

    public static String getSeriesBookId(ContinuationsPurchaseActivity continuationsPurchaseActivity) {
        return continuationsPurchaseActivity.seriesBookId;
    }

    public static void finishActivityWithResult(ContinuationsPurchaseActivity activity, String bookId, int result) {
        try {
            activity.finishWithResult(bookId, result);
        } catch (ViewerException2 e) {
        }
    }

    public static AlertDialog.Builder buildPurchaseDialogFor(ContinuationsPurchaseActivity activity, Context context,
            int messageId, int positiveButtonId, boolean hasNegativeButton, DialogInterface.OnClickListener listener) {
        try {
            return activity.buildPurchaseDialog(context, messageId, positiveButtonId, hasNegativeButton, listener);
        } catch (ViewerException2 e) {
            return null;
        }
    }

    public static BookRepository getRepository(ContinuationsPurchaseActivity activity) {
        return activity.dataSource;
    }

    public static BookEntry lookupPurchaseItem(ContinuationsPurchaseActivity activity, String bookId) {
        try {
            return activity.findPurchaseItem(bookId);
        } catch (ViewerException2 e) {
            return null;
        }
    }

    private void sendRefreshBroadcast() {
        if (AppLog.DEBUG) {
            AppLog.logDebug(SubstringDecryptor.substring(3, EMPTY_STRING_O));
        }
        Intent intent2 = new Intent(SubstringDecryptor.substring(4, "nu(`iedd~hv!{cwrppd9yw~istz1eqwa*desafd%OB@[Y_GR@\\YYK"));
        intent2.putExtra(StringDecryptor.regionMatches("dhgbCo", 6), bookId);
        intent2.putExtra(StringDecryptor.regionMatches("luFlm^dNbadcyw\u007fr", 5), appState.isAddToBookshelf());

        LocalBroadcastManager.getInstance(ContinuationsPurchaseActivity.this).sendBroadcast(
                intent2);
    }

    private final void setDownloadStatus(String bookId, ViewGroup parentView) {
        try {
            TextView statusView = (TextView) parentView.findViewById(R.id.DownloadStatus);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                BookEntry book = findPurchaseItem(bookId);
                if (book == null) {
                    statusView.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
                    return;
                }

                boolean isDownload = book.isDownloaded(ContinuationsPurchaseActivity.this);
                if (isDownload) {
                    statusView.setText(R.string.DOWNLOADED);
                    statusView.setTextColor(getResources().getColor(R.color.black));
                } else {
                    statusView.setText(R.string.UNDOWNLOADED);
                    statusView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        } catch (ViewerException2 e) {
        }
    }

    private void setupHeaderView() {
        try {
            ((HeaderView) findViewById(R.id.headerView1)).setTitle(R.string.CONTINUATIONS_PURCHASE_ACTIVITY_TITLE);
            ((HeaderView) findViewById(R.id.headerView1)).setBackListener(new ContinuationsPurchaseActivity$6(this));
            ((HeaderView) findViewById(R.id.headerView1)).showRearrangeButton();
            ((HeaderView) findViewById(R.id.headerView1)).findViewById(R.id.book_finish_rearrange_button).setOnClickListener(
                    new ContinuationsPurchaseActivity$7(this));
            ((HeaderView) findViewById(R.id.headerView1)).hideBookshelfButton();
            ((HeaderView) findViewById(R.id.headerView1)).setAccountListener(new ContinuationsPurchaseActivity$8(this));
        } catch (ViewerException2 e) {
        }
    }

    private final void setupBookmarkCheckBox() {
        try {
            CheckBox chk = (CheckBox) findViewById(R.id.bookMarkSaveChk);
            chk.setOnCheckedChangeListener(null);
            chk.setChecked(((EpubApplication) getApplicationContext()).getViewerSettings().isAddToBookshelf());
            chk.setOnCheckedChangeListener(new ContinuationsPurchaseActivity$16(this));
        } catch (ViewerException2 e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // 対象となるシリーズのBookIdを取得
        this.seriesBookId = intent.getStringExtra(StringDecryptor.regionMatches(" 1'?2+\u001b547\u0014:", 1395));
        this.bookId = intent.getStringExtra(SubstringDecryptor.substring(178, "p|{~_s"));
        this.isSubscription = intent.getBooleanExtra(StringDecryptor.regionMatches("jwVse{jxb|yg`~", 3), false);

        setContentView(R.layout.continuations_purchase_activity);

        final EpubApplication state = (EpubApplication) this.getApplication();
        this.appState = state.getViewerSettings();

        //本棚に振り分けチェックボックス
        setupBookmarkCheckBox();

        if (!EnvironmentCheck.isAppLocked() && !EnvironmentCheck.isMaintenance()) {
            if (-1 != AppPreferences.getUserStatus(ContinuationsPurchaseActivity.this)) {
                LoginChecker.check(ContinuationsPurchaseActivity.this, new ContinuationsPurchaseActivity$1(this));
            } else {
                SessionChecker.check(getApplicationContext(), new ContinuationsPurchaseActivity$2(this));
            }
        }

        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        database2 = databaseHelper.getWritableDatabase();

        if (this.isSubscription) {
            this.dataSource = new BookDatabase2(database2);
        } else {
            this.dataSource = new EpubDatabase2(database2);
        }

        setupHeaderView();

        ContinuationsPurchaseActivity$3 callback = null;

        if (!EnvironmentCheck.isAppLocked() && !EnvironmentCheck.isMaintenance()) {
            callback = new ContinuationsPurchaseActivity$3(this);
        }

        if (intent.getBooleanExtra(SubstringDecryptor.substring(225, "(1\u0010%(6+-"), false)) {
            findViewById(R.id.ContinueItemPart).setVisibility(View.GONE);
            findViewById(R.id.RelatedItemPart).setVisibility(View.GONE);
            findViewById(R.id.RatingPart).setVisibility(View.GONE);
        } else if (this.isSubscription) {
            findViewById(R.id.ContinueItemPart).setVisibility(View.GONE);
            findViewById(R.id.RatingPart).setVisibility(View.GONE);

            // 自分の所持しているブックの冊数を取得
            int maxBookCount = ((BookDatabase2) dataSource).getBookCount();
            // フッタ生成
            ((TextView) findViewById(R.id.myPageTextView)).setText(getString(R.string.SUBSCRIPTION_BOOK_LIST_MY_PAGE, Integer.valueOf(maxBookCount), Integer.valueOf(50)));
            findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);

            PurchaseTask task = new PurchaseTask(ContinuationsPurchaseActivity.this, seriesBookId, null, callback);
            task.executeOnLegacy(new Void[0]);
        } else {
            if (!EnvironmentCheck.isAppLocked() && !EnvironmentCheck.isMaintenance()) {
                PurchaseTask task = new PurchaseTask(this, this.seriesBookId, dataSource, callback);
                task.executeOnLegacy(new Void[0]);
            } else {
                findViewById(R.id.ContinueItemPart).setVisibility(View.GONE);
                findViewById(R.id.RelatedItemPart).setVisibility(View.GONE);
            }

            //評価付き
            this.ratingDao = new RatingDao(this.database2);
            CustomRatingBar ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar1);

            int rating = this.ratingDao.getRating(this.seriesBookId);
            if (rating >= 0) {
                ratingBar.setRating(rating);
            }
            ratingBar.setOnRatingBarChangeListener(new ContinuationsPurchaseActivity$4(this));

            // 関連商品パーツをセットアップ
            RelatedItemsLoader.load(this, this.seriesBookId, new ContinuationsPurchaseActivity$5(this, ratingBar));
        }

        //SNS
        boolean hideShare = intent.getBooleanExtra(StringDecryptor.regionMatches("-/#-\u001a\"*>(", 197), false);
        if (!hideShare && !dataSource.findBook(seriesBookId).isLocalOnly()
                && !ValueChecks.isUnshareableCategory(dataSource.findBook(seriesBookId).getCategory())) {
            return;
        }
        findViewById(R.id.SharePart).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        sendRefreshBroadcast();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            AppPreferences.commit(ContinuationsPurchaseActivity.this);
        } catch (ViewerException2 e) {
        }
    }

    @Override
    public void onBookListRequest(String itemId) {
        if (!PlaybackQueue.isQueued(itemId, BookRecord.ContentKind.BOOK)) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);
        setDownloadIndicatorVisibility(continuedItems, itemId, View.VISIBLE);
        setDownloadStatusVisibility(continuedItems, itemId, View.VISIBLE);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadIndicatorVisibility(relatedItems, itemId, View.VISIBLE);
        setDownloadStatusVisibility(relatedItems, itemId, View.VISIBLE);
    }

    // ダウンロード中
    @Override
    public void onItemClicked(String itemId) {
        if (!PlaybackQueue.isDownloading(itemId, BookRecord.ContentKind.BOOK)) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);

        setDownloadProgressVisibility(continuedItems, itemId, View.VISIBLE);
        setDownloadIndicatorVisibility(continuedItems, itemId, View.VISIBLE);
        setDownloadStatusVisibility(continuedItems, itemId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadProgressVisibility(relatedItems, itemId, View.VISIBLE);
        setDownloadIndicatorVisibility(relatedItems, itemId, View.VISIBLE);
        setDownloadStatusVisibility(relatedItems, itemId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
    }

    // ダウンロード完了
    @Override
    public void onBookListAction(String bookId, DownloadItem item) {
        if (item == null) {
            return;
        }

        if (!bookId.equals(item.getBookId())) {
            return;
        }

        if (BookRecord.ContentKind.BOOK != item.getKind()) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);
        setDownloadProgressVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(continuedItems, bookId, View.VISIBLE);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadProgressVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(relatedItems, bookId, View.VISIBLE);
    }

    @Override
    public void onServerMaintenance(String bookId, DownloadItem item) {
        super.onServerMaintenance(bookId, item);

        if (item == null) {
            return;
        }

        if (!bookId.equals(item.getBookId())) {
            return;
        }

        if (BookRecord.ContentKind.BOOK != item.getKind()) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);
        setDownloadProgressVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(continuedItems, bookId, View.VISIBLE);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadProgressVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(relatedItems, bookId, View.VISIBLE);
    }

    @Override
    public void onDownloadFailed(String bookId, DownloadItem item) {
        super.onDownloadFailed(bookId, item);

        if (item == null) {
            return;
        }

        if (!bookId.equals(item.getBookId())) {
            return;
        }

        if (BookRecord.ContentKind.BOOK != item.getKind()) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);
        setDownloadProgressVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(continuedItems, bookId, View.VISIBLE);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadProgressVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(relatedItems, bookId, View.VISIBLE);
    }

    @Override
    public void onBookListChanged(String bookId, DownloadItem item) {
        super.onBookListChanged(bookId, item);

        if (item == null) {
            return;
        }

        if (!bookId.equals(item.getBookId())) {
            return;
        }

        if (BookRecord.ContentKind.BOOK != item.getKind()) {
            return;
        }

        ViewGroup continuedItems = (ViewGroup) findViewById(R.id.ContinuedItemsLayout);
        setDownloadProgressVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(continuedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(continuedItems, bookId, View.VISIBLE);

        LinearLayout relatedItems = (LinearLayout) findViewById(R.id.RelatedItemsLayout);
        setDownloadProgressVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadIndicatorVisibility(relatedItems, bookId, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        setDownloadStatusVisibility(relatedItems, bookId, View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ApiHelper.ACTION);
        this.registerReceiver(this.refreshReceiver, intentFilter);
        if (this.shouldRefresh) {
            this.shouldRefresh = false;
            Intent intent = new Intent(StringDecryptor.regionMatches(":!|45988*<\"u7/;>$$0m%+\"5' .e)=;-~01'=:8y\u001b\u0016\u0014\u000f\u0015\u0013\u000b\u001eTHMMW", -48));
            intent.putExtra(StringDecryptor.regionMatches("2/\u001c:;Tn@lknuomel", -5), appState.isAddToBookshelf());
            intent.putExtra(SubstringDecryptor.substring(221, "8(:.5"), StringDecryptor.regionMatches("o{l5,'", 189));
            intent.putExtra(StringDecryptor.regionMatches("akjmNl", 3), bookId);
            LocalBroadcastManager.getInstance(ContinuationsPurchaseActivity.this).sendBroadcast(
                    intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterReceiver(this.refreshReceiver);
        // 画面が終了していなければ（＝遷移の場合）更新をかける
        if (!this.isFinishing()) {
            this.shouldRefresh = true;
            Intent intent2 = new Intent(SubstringDecryptor.substring(3, "it+afdgeyiu dbtswqg8vv}htuy0zpt`-efrngg$HCCZF^DSG]ZXD"));
            intent2.putExtra(StringDecryptor.regionMatches("luFlm^dNbadcyw\u007fr", 5), appState.isAddToBookshelf());
            intent2.putExtra(StringDecryptor.regionMatches("|l~ri", 25), StringDecryptor.regionMatches("8(?8)", -24));
            intent2.putExtra(StringDecryptor.regionMatches(", ?:\u001b7", 110), bookId);
            LocalBroadcastManager.getInstance(ContinuationsPurchaseActivity.this).sendBroadcast(
                    intent2);

        }
    }

    private final BookEntry findPurchaseItem(String bookId) {
        try {
            if (this.isSubscription) {
                return ((BookDatabase2) dataSource).findSubscriptionBook(bookId);

            } else {
                return dataSource.findBook(bookId);
            }
        } catch (ViewerException2 e) {
            return null;
        }
    }

    private final void setDownloadIndicatorVisibility(ViewGroup parentView, String bookId, int isVisible) {
        ProgressBar downloadProgress = (ProgressBar) findItemChildView(parentView, bookId, R.id.downloadIndicator);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(isVisible);
        }
    }

    private final void setDownloadStatusVisibility(ViewGroup parentView, String bookId, int isVisible) {
        final View statusView = findItemChildView(parentView, bookId, R.id.DownloadStatus);
        if (dataSource.containsBook(bookId)) {
            if (statusView != null) {
                statusView.setVisibility(isVisible);
                if (isVisible == View.VISIBLE) {
                    TextView tv = ((TextView) statusView);
                    BookEntry e = findPurchaseItem(bookId);
                    if (e == null) {
                        statusView.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
                        return;
                    }

                    boolean isDownload = e.isDownloaded(ContinuationsPurchaseActivity.this);
                    if (isDownload) {
                        tv.setText(R.string.DOWNLOADED);
                        tv.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        tv.setText(R.string.UNDOWNLOADED);
                        tv.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }
        } else {
            statusView.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        }
    }

    private final void setDownloadProgressVisibility(ViewGroup parentView, String bookId, int isVisible) {
        LinearLayout downloadProgress = (LinearLayout) findItemChildView(parentView, bookId, R.id.downloadProgress);
        if (downloadProgress != null) {
            if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E != isVisible) {
                // 共有のプログレスビューを現在の親から外して付け替える
                if (PlaybackQueue.getProgressView(this).getParent() != null) {
                    ((ViewGroup) PlaybackQueue.getProgressView(this).getParent()).removeAllViews();
                }

                downloadProgress.addView(PlaybackQueue.getProgressView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            downloadProgress.setVisibility(isVisible);
        }
    }

    private final View findItemChildView(ViewGroup parentView, String bookId, int childId) {
        for (int i = 0, count = parentView.getChildCount(); i < count; ++i) {
            View child = parentView.getChildAt(i);
            if (R.id.RelatedItem == child.getId()) {
                boolean theSame = bookId.equals(((TextView) child.findViewById(R.id.BookId)).getText().toString());
                if (theSame) {
                    return child.findViewById(childId);
                }
            }
        }
        return null;
    }

    private final void startPurchaseFlow(BookEntry book, String bookId) {
        if (book == null || book.isUnavailable()) {
            return;
        }
        // 既にダウンロード済みの場合は、取得せずに購入の後続フローを実行
        if (book.isDownloaded(ContinuationsPurchaseActivity.this)) {
            finishWithResult(bookId, REQUEST_CODE_PURCHASE);
        } else if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.ERROR_DIALOG_FACTORY_1, Toast.LENGTH_SHORT).show();
        } else if (!book.isPurchaseRequired()) {
            TokenStore store = new TokenStore(ContinuationsPurchaseActivity.this);
            EpubDatabase2 db = new EpubDatabase2(database2);
            store.requestDownload(db, book, true, new ContinuationsPurchaseActivity$14(this, bookId));
        } else if (!AppPreferences.isLoggedIn(ContinuationsPurchaseActivity.this)) {
            TokenStore store = new TokenStore(ContinuationsPurchaseActivity.this);
            EpubDatabase2 db = new EpubDatabase2(database2);
            store.requestDownload(db, book, true, new ContinuationsPurchaseActivity$15(this, bookId));
        } else {
            Intent intent2 = new Intent(SubstringDecryptor.substring(4, "nu(`iedd~hv!{cwrppd9yw~istz1eqwa*desafd%OB@[Y_GR@\\YYK"));
            intent2.putExtra(SubstringDecryptor.substring(15, "m\u007f~yZp"), this.bookId);
            intent2.putExtra(StringDecryptor.regionMatches("piZxyJp\u0002.-(7-#+.", 1849), appState.isAddToBookshelf());
            intent2.putExtra(StringDecryptor.regionMatches("4$6:!", -47), SubstringDecryptor.substring(71, "7=;)#->+"));
            intent2.putExtra(StringDecryptor.regionMatches("mvJhonooEc", 4), true);
            intent2.putExtra(StringDecryptor.regionMatches(",(,<( 1&\u0006*),\u0001-", -36), bookId);

            LocalBroadcastManager.getInstance(ContinuationsPurchaseActivity.this).sendBroadcast(
                    intent2);
            finish();
        }
    }

    public void onMyPageTextViewClicked(View view) {
        try {
            EventTracker.sendEvent(ContinuationsPurchaseActivity.this, getText(R.string.GA_ACTION_CATEGORY_SUBSCRIPTION_FOOTER_NAME), getClass().getName(),
                    getText(R.string.GA_ACTION_SUBSCRIPTION_FOOTER_MYPAGE_NAME));

            // マイページのURLを開く
            PortalLinkOpener.openMyPage(ContinuationsPurchaseActivity.this);
        } catch (ViewerException2 e) {
        }
    }

    @Override
    public BookRepository getDataSource() {
        return this.dataSource;
    }

    private final void finishWithResult(final String bookId, final int result) {
        try {
            final Intent intent = new Intent();
            intent.putExtra(SubstringDecryptor.substring(3, "akjmNl"), bookId);
            setResult(result, intent);
            finish();
        } catch (ViewerException2 e) {
        }
    }

    private final void showPurchaseDialog(final BookEntry book) {
        try {
            DialogHelper.showPurchaseConfirm(this, new ContinuationsPurchaseActivity$12(this, book));
        } catch (ViewerException2 e) {
        }
    }

    @Override
    public void handleRequest(BookEntry book) {
        try {
            finishWithResult(book.getBookId(), REQUEST_CODE_PURCHASE);
        } catch (ViewerException2 e) {
        }
    }

    @Override
    public void onBookStateChanged(String bookId) {
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    public void onClickBookMarkSaveRow(View v) {
        try {
            CheckBox chk = (CheckBox) v.findViewById(R.id.bookMarkSaveChk);
            chk.setChecked(!chk.isChecked());
        } catch (ViewerException2 e) {
        }
    }

    private AlertDialog.Builder buildPurchaseDialog(Context context, int messageId, int positiveButtonId, boolean hasNegativeButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(messageId);
        if (hasNegativeButton) {
            alertDialog.setNegativeButton(R.string.CANCEL, new ContinuationsPurchaseActivity$9(this));
        }
        alertDialog.setPositiveButton(positiveButtonId, listener);
        return alertDialog;
    }

    public void showErrorMessage(String message) {
        try {
            View errorView = findViewById(R.id.ErrorMessageView);
            errorView.setVisibility(View.VISIBLE);
            ((TextView) errorView.findViewById(R.id.ErrorMessage)).setText(message);
        } catch (ViewerException2 e) {
        }
    }

    //自前で作成した関連アイテムリスト表示用
    public void populateItemList(final List<BookItem> list, final int listLayoutId) {
        LinearLayout parent = (LinearLayout) findViewById(listLayoutId);
        for (BookItem item : list) {
            BookEntry book = dataSource.findBook(item.getBookId());
            if (book != null && AppPreferences.isCategoryFilterEnabled(ContinuationsPurchaseActivity.this)
                    && ValueChecks.isHiddenCategory(book.getCategory())) {
                continue;
            }

            final ViewGroup child = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.continuations_purchase_item, null);

            setTextOrHide(child, R.id.BookTitle, item.getTitle());
            setTextOrHide(child, R.id.AuthorNames, item.getAuthors());
            setTextOrHide(child, R.id.Price, item.getPriceText(ContinuationsPurchaseActivity.this));
            setTextOrHide(child, R.id.BookId, item.getBookId());

            final ImageView bookImage = (ImageView) child.findViewById(
                    R.id.BookImage);
            final Rect imageArea = new Rect(
                    0, 0, bookImage.getLayoutParams().width, bookImage.getLayoutParams().height);

            CoverImageLoader.load(item.getImageUrl(),
                    bookImage, ContinuationsPurchaseActivity.this, imageArea, false, false);
            parent.addView(child);

            if (dataSource.containsBook(item.getBookId())) {
                child.findViewById(R.id.Price).setVisibility(View.GONE);
                setDownloadStatus(item.getBookId(), child);

                if (PlaybackQueue.isDownloading(item.getBookId(),
                        BookRecord.ContentKind.BOOK)) {
                    final View progressBar = child.findViewById(R.id.downloadProgress);
                    if (null != progressBar) {
                        child.findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
                        if (PlaybackQueue.getProgressView(this).getParent() != null) {
                            ((ViewGroup) PlaybackQueue.getProgressView(this).getParent()).removeAllViews();
                        }
                        ((LinearLayout) child.findViewById(R.id.downloadProgress)).addView(PlaybackQueue.getProgressView(this), new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    final View indicator = child.findViewById(R.id.downloadIndicator);
                    if (null != indicator) {
                        child.findViewById(R.id.downloadIndicator).setVisibility(View.VISIBLE);
                    }

                    final View statusView = child.findViewById(R.id.DownloadStatus);
                    if (null != statusView) {
                        child.findViewById(R.id.DownloadStatus).setVisibility(View.GONE);
                    }

                } else if (PlaybackQueue.isQueued(item.getBookId(),
                        BookRecord.ContentKind.BOOK)) {
                    final View indicator = child.findViewById(R.id.downloadIndicator);
                    if (null != indicator) {
                        child.findViewById(R.id.downloadIndicator).setVisibility(View.VISIBLE);
                    }
                    final View statusView = child.findViewById(R.id.DownloadStatus);
                    if (null != statusView) {
                        child.findViewById(R.id.DownloadStatus).setVisibility(View.GONE);
                    }
                }

            } else {
                child.findViewById(R.id.Price).setVisibility(View.VISIBLE);
                child.findViewById(R.id.DownloadStatus).setVisibility(View.GONE);
            }

            child.setOnClickListener(new ContinuationsPurchaseActivity$10(this, item, listLayoutId));
            child.setOnTouchListener(new ContinuationsPurchaseActivity$11(this, child));
        }

    }

    private final void setTextOrHide(ViewGroup view, int viewId, String value) {
        final TextView textView = (TextView) view.findViewById(viewId);
        if (!StringUtils.isEmpty(value)) {
            textView.setText(value);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    public void onSNSCooperationClicked(View v) {
        sendRefreshBroadcast();
        String productDetailUrl = EMPTY_STRING_O;
        String snsAuthor = this.dataSource.findBook(seriesBookId).getAuthorText(this);
        boolean isLocalOnly = this.dataSource.findBook(seriesBookId).isLocalOnly();
        int rate = 0;

        if (!isLocalOnly) {
            productDetailUrl = getString(R.string.PcStore_Product_Detail_Path, seriesBookId);
            if (!isSubscription) {
                rate = ratingDao.getRating(seriesBookId);
            }
            String twitterUserId = AppPreferences.getTwitterUserId(this);
            if (!StringUtils.isEmpty(twitterUserId)) {
                productDetailUrl += StringDecryptor.regionMatches(EMPTY_STRING_Q, 32) + twitterUserId;
            }
        }
        if (EnvironmentCheck.isAppLocked() || EnvironmentCheck.isMaintenance()) {
            SnsShareHelper.share(this, seriesBookId, EMPTY_STRING_O, snsAuthor, rate, null, null, null);
        } else {
            SnsShareHelper.share(this, seriesBookId, productDetailUrl, snsAuthor, rate, null, null, null);
        }
    }
}
