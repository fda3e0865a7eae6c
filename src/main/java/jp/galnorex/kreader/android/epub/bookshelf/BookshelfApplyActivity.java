package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfApplyTask;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDragHandler;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.ThumbnailBinder;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfLinkTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfLoader;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DatabaseInitializer;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ApiHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DensityUtil;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ImageLoadListener;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ProcessChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.galnorex.kreader.android.epub.widget.CustomDrawerLayout;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.DialogHelper;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.cdjapan.ebook.android.R;

public class BookshelfApplyActivity extends BookshelfListActivity
{
    private String shelfId;
    public List<Map<String, String>> items;
    private SimpleAdapter adapter;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private final BookshelfDragHandler dragHandler;
    private ApiHelper receiver;
    private CustomDrawerLayout drawerLayout;
    private LinkedHashMap<String, Map<String, String>> selected;
    public LinkedHashMap<String, Map<String, String>> selections;
    public static final int[] toViewIds;
    public static final String[] fromColumns;
    public MotionEvent touchEvent;
    public Timer timer;
    public static final String EMPTY_TEXT = "";
    private BookshelfListActivity.Mode mode;
    public static ThumbnailBinder viewBinder;
    public Handler uiHandler;
    private EpubStore epubStore;
    private EpubDatabase2 epubDatabase2;
    private EpubDatabase epubDatabase;
    private BookshelfApplyActivity selfActivity;
    
    public BookshelfApplyActivity() {
        super();
        this.receiver = new ApiHelper(this);
        this.mode = BookshelfListActivity.Mode.NORMAL;
        this.timer = null;
        this.touchEvent = null;
        this.uiHandler = new Handler();
        this.dragHandler = new BookshelfDragHandler(this);
        this.selfActivity = null;
    }
    
    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
        fromColumns = new String[] { SubstringDecryptor.substring(112, ">0?6"), SubstringDecryptor.substring(3, "j`"), SubstringDecryptor.substring(-46, "1<!;\""),
                StringDecryptor.regionMatches("fcSg}pys", 1551), StringDecryptor.regionMatches("!>\"5;4:51", 245),
                SubstringDecryptor.substring(-34, "-4)/"), StringDecryptor.regionMatches("mvEomjanh", 4) };
        toViewIds = new int[] { R.id.BookshelfName, R.id.BookshelfId, R.id.BookCount, R.id.IsBundle, R.id.ThumbnailImageUrl, R.id.SkinId, R.id.checkBox1 };
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreateBase(bundle);
        this.shelfId = this.getIntent().getStringExtra(SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h, "sjkmMa"));
        this.setTitle(StringDecryptor.regionMatches("Moxej`", 1833));
        this.setContentView(R.layout.bookshelf_apply);
        this.databaseHelper = new DatabaseHelper(this.getApplicationContext());
        this.database = this.databaseHelper.getWritableDatabase();
        this.epubStore = new EpubStore(this.database);
        this.epubDatabase2 = new EpubDatabase2(this, this.database);
        this.epubDatabase = new EpubDatabase(this.database);
        final Intent intent = this.getIntent();
        if (intent.hasExtra(SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y, "usk"))) {
            final String queryParameter = ((Uri)intent.getParcelableExtra(StringDecryptor.regionMatches("}{c", 168))).getQueryParameter(StringDecryptor.regionMatches("l`\u007fza{qyp^|", 142));
            if (!TextUtils.isEmpty((CharSequence)queryParameter)) {
                new BookshelfLinkTask(this, queryParameter, new BookshelfApplyActivity$1(this), new Handler()).executeOnLegacy(new Void[0]);
            }
        }
        final ListView listView = this.getListView();
        listView.setCacheColorHint(0);
        this.items = new LinkedList<Map<String, String>>();
        this.loadBookshelves();
        this.adapter = this.createAdapter(this, this.items, 0L);
        this.setListAdapter(this.adapter);
        this.setSelfActivity(this);
        listView.setOnTouchListener((View.OnTouchListener)null);
        try {
            this.setRequestedOrientation(((this.getViewerSettings().isAutoRotate()) ? -1 : this.getViewerSettings().getOrientation()));
        }
        catch (IllegalStateException ex) {
            // orientation is left unchanged
        }
        this.drawerLayout = (CustomDrawerLayout)this.findViewById(R.id.drawer_layout);
        this.findViewById(R.id.BulkSelectButton).setVisibility(View.VISIBLE);
        this.findViewById(R.id.BulkDeselectButton).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        this.selected = new LinkedHashMap<String, Map<String, String>>();
        this.selections = this.selected;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        this.updateThumbnailButtons();
        new DatabaseInitializer(this, null, new BookshelfApplyActivity$2(this));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (!ProcessChecker.isAppInForeground((Context)this)) {
            AppPreferences.setInBackground((Context)this, Boolean.valueOf(true));
            if (AppLog.enabled) {
                AppLog.debug(StringDecryptor.regionMatches("", 69) + AppPreferences.isInBackground(this));
            }
        }
    }
    
    public SimpleAdapter createAdapter(final Context context, final List<Map<String, String>> list, final Long n) {
        final SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.bookshelf_apply_item, BookshelfApplyActivity.fromColumns, BookshelfApplyActivity.toViewIds);
        BookshelfApplyActivity.viewBinder = new ThumbnailBinder(n, this, this.getApplicationContext()) {
            private String selectedSkin;
            private boolean isBundle;
            private final Context appContext = BookshelfApplyActivity.this.getApplicationContext();
            
            @Override
            public boolean setViewValue(final View view, final Object o, final String s) {
                if (view.getId() == R.id.IsBundle) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.IsBundle)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.ThumbnailImageUrl) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.ThumbnailImageUrl)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.BookshelfId) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.BookshelfId)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.BookshelfId) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.BookshelfId)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.BookshelfName) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.BookshelfName)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.BookCount) {
                    ((TextView)((View)view.getParent()).findViewById(R.id.BookCount)).setText((CharSequence)s);
                }
                if (view.getId() == R.id.checkBox1) {
                    AppLog.debug(SubstringDecryptor.substring(-55, "") + s);
                    AppLog.debug(StringDecryptor.regionMatches("", 315) + Boolean.valueOf(s));
                    final CheckBox checkBox = (CheckBox)((View)view.getParent()).findViewById(R.id.checkBox1);
                    checkBox.setChecked(Boolean.valueOf(s));
                }
                if (view.getId() == R.id.BookshelfId) {
                    final TextView textView2 = (TextView)((View)view.getParent()).findViewById(R.id.BookshelfName);
                    textView2.setMaxLines(1);
                    textView2.setHorizontallyScrolling(true);
                    textView2.setEllipsize(TextUtils.TruncateAt.END);
                    textView2.setVisibility(View.VISIBLE);
                    final View parent = (View)view.getParent();
                    if (parent != null) {
                        if (ViewHelper.isHidden(view)) {
                            parent.setVisibility(View.INVISIBLE);
                        }
                        else {
                            parent.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (view.getId() == R.id.IsBundle) {
                    AppLog.debug(StringDecryptor.regionMatches("", 5) + s);
                    this.isBundle = Boolean.valueOf(s);
                }
                final ImageView imageView = (ImageView)((View)view.getParent()).findViewById(R.id.HiddenthumbnailIconImage);
                if (view.getId() == R.id.SkinId) {
                    AppLog.debug(StringDecryptor.regionMatches("", 1147) + s);
                    this.selectedSkin = s;
                    final boolean booleanValue2 = Boolean.valueOf(String.valueOf(((TextView)((View)view.getParent()).findViewById(R.id.IsBundle)).getText()));
                    final String string = String.valueOf(((TextView)((View)view.getParent()).findViewById(R.id.ThumbnailImageUrl)).getText());
                    if (this.getHost().isThumbnailEnabled() && booleanValue2) {
                        InputStream v = null;
                        boolean loaded = false;
                        try {
                            Bitmap bitmap = (Bitmap)this.getBitmapCache().get(s);
                            if (bitmap == null) {
                                if (AppLog.enabled) {
                                    AppLog.warn(SubstringDecryptor.substring(5, "") + s);
                                }
                                final int width = imageView.getLayoutParams().width;
                                final int height = imageView.getLayoutParams().height;
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                v = this.openSkinImage(this.isBundle, this.selectedSkin);
                                if (options.outHeight > height || options.outWidth > width) {
                                    final double floor = Math.floor(options.outHeight / height);
                                    final double floor2 = Math.floor(options.outWidth / width);
                                    int n;
                                    if (floor > floor2) {
                                        n = (int)floor;
                                    }
                                    else {
                                        n = (int)floor2;
                                    }
                                    final BitmapFactory.Options options2 = new BitmapFactory.Options();
                                    options2.inPurgeable = true;
                                    options2.inSampleSize = n;
                                    options2.inJustDecodeBounds = false;
                                    bitmap = BitmapFactory.decodeStream(v, (Rect)null, options2);
                                }
                                else {
                                    bitmap = BitmapFactory.decodeStream(v);
                                }
                                this.getBitmapCache().put(s, bitmap);
                            }
                            imageView.setImageBitmap(bitmap);
                            loaded = true;
                        }
                        catch (IOException ex) {
                            if (AppLog.enabled) {
                                AppLog.warn(StringDecryptor.regionMatches("", 3));
                            }
                        }
                        catch (Throwable ex) {
                            if (v != null) {
                                try {
                                    v.close();
                                }
                                catch (IOException closeEx) {
                                    if (AppLog.enabled) {
                                        AppLog.error(SubstringDecryptor.substring(9, ""), closeEx);
                                    }
                                }
                            }
                            throw ex;
                        }
                        if (v != null) {
                            try {
                                v.close();
                            }
                            catch (IOException closeEx) {
                                if (AppLog.enabled) {
                                    AppLog.error(loaded ? SubstringDecryptor.substring(-87, "") : StringDecryptor.regionMatches("", 85), closeEx);
                                }
                            }
                        }
                    }
                    else if (this.getHost().isThumbnailEnabled() && !booleanValue2) {
                        final BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
                        imageView.setImageBitmap((Bitmap)null);
                        if (!StrUtil.isEmpty(string)) {
                            this.loadThumbnail((View)view.getParent(), R.id.HiddenthumbnailIconImage, string, null);
                        }
                        else {
                            imageView.setImageResource(R.drawable.downloading);
                        }
                    }
                    else {
                        ((View)view.getParent()).findViewById(R.id.HiddenthumbnailIcon).setVisibility(View.GONE);
                        return true;
                    }
                    ((View)view.getParent()).findViewById(R.id.HiddenthumbnailIcon).setVisibility(View.VISIBLE);
                }
                return true;
            }
            
            private void loadThumbnail(final View view, final int n, final String s, final ImageLoadListener.ImageLoadCallback imageLoadCallback) {
                final ImageView imageView = (ImageView)view.findViewById(n);
                imageView.setImageBitmap((Bitmap)null);
                Rect rect;
                if (ConnectivityCheck.isMobileConnection((Context)this.appContext)) {
                    rect = new Rect(0, 0, 150, 214);
                }
                else {
                    rect = new Rect(0, 0, 326, 414);
                }
                CoverImageLoader.load(s, imageView, this.appContext, imageLoadCallback, rect, false, false);
            }
        };
        adapter.setViewBinder(BookshelfApplyActivity.viewBinder);
        return adapter;
    }
    
    public void onClickListItem(final View view) {
        final String string = ((TextView)view.findViewById(R.id.BookshelfId)).getText().toString();
        for (final Map<String, String> map : this.items) {
            final String s = map.get(SubstringDecryptor.substring(75, "\"("));
            if (string.equals(s)) {
                final boolean b = !Boolean.valueOf(map.get(StringDecryptor.regionMatches("ro^vzcjgg", 155)));
                map.put(StringDecryptor.regionMatches("0)\u001848=4%%", 89), Boolean.toString(b));
                if (b) {
                    this.selected.put(map.get(SubstringDecryptor.substring(91, "28")), map);
                }
                else {
                    this.selected.remove(map.get(SubstringDecryptor.substring(4, "ma")));
                }
                this.refreshList();
                this.updateApplyButton();
                return;
            }
        }
        this.refreshList();
        this.updateApplyButton();
    }
    
    public void onClickCheckBox(final View view) {
        final String string = ((TextView)((View)view.getParent().getParent()).findViewById(R.id.BookshelfId)).getText().toString();
        for (final Map<String, String> map : this.items) {
            final String s = map.get(SubstringDecryptor.substring(4, "ma"));
            if (string.equals(s)) {
                final boolean booleanValue = Boolean.valueOf(map.get(StringDecryptor.regionMatches("\"?\u000e&*3:77", -53)));
                final boolean b = !booleanValue;
                map.put(StringDecryptor.regionMatches("<%\u00140<9099", 85), Boolean.toString(b));
                if (b) {
                    this.selected.put(map.get(StringDecryptor.regionMatches("ft", -81)), map);
                }
                else {
                    this.selected.remove(map.get(SubstringDecryptor.substring(51, "zp")));
                }
                this.refreshList();
                this.updateApplyButton();
                return;
            }
        }
        this.refreshList();
        this.updateApplyButton();
    }
    
    @Override
    public void onResume() {
        super.onResumeBase();
        final IntentFilter filter = new IntentFilter(ApiHelper.ACTION);
        this.registerReceiver(this.receiver, filter);
        final EpubApplication epubApplication = (EpubApplication)this.getApplication();
        if (!epubApplication.isLoggedIn() && !epubApplication.hasSession() && !epubApplication.hasStoredAccount()) {
            if (!epubApplication.hasGuestAccount()) {
                return;
            }
        }
        if (!this.getClass().getName().equals(PageViewActivity.class.getName())) {
            final String z = epubApplication.getLoginUserId();
            final String i = epubApplication.getAccountId();
            final String m = epubApplication.getGuestId();
            final TokenStore x = epubApplication.getTokenStore();
            String s;
            if (!StrUtil.isEmpty(z)) {
                s = z;
            }
            else if (!StrUtil.isEmpty(i)) {
                s = i;
            }
            else {
                s = m;
            }
            BookshelfLoader.load(this.getApplicationContext(), s, x, new BookshelfApplyActivity$3(this, i, z, m, x));
        }
    }
    
    @Override
    public void onDestroy() {
        if (this.databaseHelper != null) {
            this.databaseHelper.close();
        }
        if (!ProcessChecker.isAppInForeground((Context)this)) {
            DialogHelper.dismissAll();
        }
        this.drawerLayout.closeDrawers();
        super.onDestroyBase();
    }
    
    @Override
    public void onPause() {
        super.onPauseBase();
        this.saveThumbnailPref();
        this.dragHandler.endDrag();
        this.drawerLayout.closeDrawers();
        this.unregisterReceiver(this.receiver);
    }
    
    @Override
    public void onRestart() {
        super.onRestartBase();
        this.items.clear();
        this.loadBookshelves();
        this.adapter = this.createAdapter(this, this.items, 0L);
        this.setListAdapter(this.adapter);
    }
    
    public void onBookshelfApplyButton(final View view) {
        EventTracker.sendEvent(this, this.getText(R.string.GA_ACTION_CATEGORY_DESIGN_MODIFY_NAME), this.getClass().getName(), this.getText(R.string.GA_ACTION_SKIN_APPLY_NAME));
        final LinkedHashMap<String, Map<String, String>> clone = (LinkedHashMap<String, Map<String, String>>) this.selected.clone();
        new BookshelfApplyTask(this.database, this, clone, this.shelfId).executeOnLegacy(new Void[0]);
    }
    
    @Override
    public void saveBookshelfOrder() {
        this.database.beginTransaction();
        try {
            for (int i = 0; i < this.items.size(); ++i) {
                final Map<String, String> map = this.items.get(i);
                final String s = map.get(StringDecryptor.regionMatches("ie", MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s));
                final String s2 = map.get(SubstringDecryptor.substring(109, "#/\"5"));
                if (s.startsWith(SubstringDecryptor.substring(1593, "4"))) {
                    this.epubStore.insertWithUuid(map.get(SubstringDecryptor.substring(1537, "ocna")), i, "");
                }
                else {
                    this.epubStore.execInsert(s2, i, s);
                }
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
        this.items.clear();
        this.loadBookshelves();
    }
    
    public void loadBookshelves() {
        for (final EpubStore.Slot slot : this.epubStore.getEntries()) {
            final int countRemaining = this.epubDatabase2.countRemaining(slot.key);
            final String valueById = this.epubStore.getValueById(slot.key);
            final BookshelfDao entry = this.epubDatabase.getShelfEntry(this.getApplicationContext(), valueById);
            final EpubDatabase.BookRecord bookRecord = new EpubDatabase.BookRecord();
            bookRecord.bookId = valueById;
            this.epubDatabase.reloadRecord(bookRecord);
            final HashMap<String, String> value = new HashMap<String, String>();
            value.put(SubstringDecryptor.substring(5, "kgjm"), slot.value);
            value.put(SubstringDecryptor.substring(-32, ")%"), String.valueOf(slot.key));
            value.put(StringDecryptor.regionMatches("gjsi|", 4), this.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, new Object[] { countRemaining, bookRecord.getProgress() }));
            value.put(SubstringDecryptor.substring(6, "ulag"), String.valueOf(entry.getId()));
            value.put(StringDecryptor.regionMatches("wnoi", 4), valueById);
            final EpubDatabase.BookRow bookRow = new EpubDatabase.BookRow();
            bookRow.bookId = valueById;
            this.epubDatabase.refreshRow(bookRow);
            value.put(SubstringDecryptor.substring(3, "wlpkefhcg"), bookRow.coverPath);
            value.put(SubstringDecryptor.substring(67, "*7\u0006.\"+\"//"), String.valueOf(false));
            if (this.selected != null) {
                for (final Map<String, String> map : this.selected.values()) {
                    if (String.valueOf(slot.key).equals(map.get(SubstringDecryptor.substring(-34, "7;")))) {
                        value.put(SubstringDecryptor.substring(171, "b\u007fNfjszww"), String.valueOf(true));
                    }
                }
            }
            this.items.add(value);
        }
    }
    
    /** Reads the shelves again after designs were applied. */
    public void reload() {
        this.items.clear();
        this.loadBookshelves();
    }

    public void onApplyFinished() {
        this.refreshList();
        this.updateApplyButton();
    }

    @Override
    public void closeMenu() {
        this.drawerLayout.closeDrawers();
    }
    
    @Override
    public void stopDrag() {
        this.dragHandler.endDrag();
    }
    
    @Override
    public void onEditBookshelfClicked(final View view) {
        if (PlaybackQueue.isRunning()) {
            DialogHelper.showBusyDialog(this);
            return;
        }
        final Intent intent = new Intent();
        final TextView textView = (TextView)((View)view.getParent().getParent()).findViewById(R.id.BookshelfId);
        final Map<String, String> map = this.items.get(this.findPosition(textView.getText().toString()));
        intent.setClass(this.getApplicationContext(), EditBookshelfActivity.class);
        intent.putExtra(SubstringDecryptor.substring(5, "gihczbn`kGk"), map.get(SubstringDecryptor.substring(6, "oc")));
        intent.putExtra(StringDecryptor.regionMatches("hf", 161), textView.getText().toString());
        this.startActivityForResult(intent, 12);
    }
    
    private void setSelfActivity(final BookshelfApplyActivity selfActivity) {
        this.selfActivity = selfActivity;
    }
    
    private void notifyAdapter() {
        this.adapter.notifyDataSetChanged();
    }
    
    private int findPosition(final String s) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).get(StringDecryptor.regionMatches("ie", 32)).equals(s)) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public void moveItem(int n, int position) {
        if (n < 0 || position < 0) {
            return;
        }
        final Map<String, String> map = this.items.remove(n);
        this.items.add(position, map);
        this.notifyAdapter();
        this.saveBookshelfOrder();
        ((EpubApplication)this.getApplication()).clearBookshelfCache();
        ((EpubApplication)this.getApplication()).setBookshelfChanged(true);
    }
    
    public void onAllSelectButtonClicked(final View view) {
        for (final Map<String, String> map : this.items) {
            map.put(StringDecryptor.regionMatches("fcRzvw~ss", 1551), String.valueOf(true));
            this.selected.put(map.get(SubstringDecryptor.substring(58, "s\u007f")), map);
        }
        this.refreshList();
        this.findViewById(R.id.BulkSelectButton).setVisibility(View.GONE);
        this.findViewById(R.id.BulkDeselectButton).setVisibility(View.VISIBLE);
        this.updateApplyButton();
    }
    
    public void onAllDeselectButtonClicked(final View view) {
        for (final Map<String, String> map : this.items) {
            map.put(StringDecryptor.regionMatches("jwFnbkboo", 3), String.valueOf(false));
            this.selected.remove(map.get(SubstringDecryptor.substring(741, ",\"")));
        }
        this.refreshList();
        this.findViewById(R.id.BulkSelectButton).setVisibility(View.VISIBLE);
        this.findViewById(R.id.BulkDeselectButton).setVisibility(View.GONE);
        this.updateApplyButton();
    }
    
    private void updateApplyButton() {
        boolean enabled = false;
        final Iterator<Map<String, String>> iterator = this.items.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            if (Boolean.valueOf(iterator.next().get(StringDecryptor.regionMatches(",5\u0004 ,) ))", 1125)))) {
                enabled = true;
                break;
            }
        }
        this.findViewById(R.id.BookshelfApplyButton).setEnabled(enabled);
    }
    
    private void saveThumbnailPref() {
        final SharedPreferences.Editor edit = this.getSharedPreferences(this.getPackageName(), 0).edit();
        edit.putBoolean(StringDecryptor.regionMatches("htriK(4/!*$/+", 59), this.isThumbnailEnabled());
        edit.commit();
    }
    
    private void updateThumbnailButtons() {
        final boolean boolean1 = this.getSharedPreferences(this.getPackageName(), 0).getBoolean(StringDecryptor.regionMatches("t`f}_dxcm~p{\u007f", 3591), true);
        if (boolean1) {
            this.findViewById(R.id.ThumbnailOffButton).setVisibility(View.GONE);
            this.findViewById(R.id.ThumbnailOnButton).setVisibility(View.VISIBLE);
        }
        else {
            this.findViewById(R.id.ThumbnailOffButton).setVisibility(View.VISIBLE);
            this.findViewById(R.id.ThumbnailOnButton).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void updateMessageCount() {
        final TextView textView = (TextView)this.findViewById(R.id.Footer_StoreMessageCount);
        final TextView textView2 = (TextView)this.findViewById(R.id.messageCountText);
        final int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        final int maxCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.r;
        if (textView2 != null) {
            final int q = AppPreferences.getStoreMessageCount((Context)this);
            if (q <= 0) {
                textView2.setVisibility(hiddenVisibility);
            }
            else {
                if (maxCount < q) {
                    textView2.setText(R.string.store_message_count_size_over);
                }
                else {
                    textView2.setText((CharSequence)String.valueOf(q));
                }
                textView2.setVisibility(View.VISIBLE);
            }
        }
        if (textView != null) {
            final int q2 = AppPreferences.getStoreMessageCount((Context)this);
            if (q2 > 0) {
                if (maxCount < q2) {
                    textView.setText(R.string.store_message_count_size_over);
                }
                else {
                    textView.setText((CharSequence)String.valueOf(q2));
                }
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(hiddenVisibility);
            }
        }
    }
    
    @Override
    public void refreshList() {
        this.adapter.notifyDataSetChanged();
        this.getListView().invalidateViews();
    }
    
    @Override
    public void onThumbnailOffButtonClicked(final View view) {
        this.refreshList();
        this.findViewById(R.id.ThumbnailOffButton).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
        this.findViewById(R.id.ThumbnailOnButton).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onThumbnailOnButtonClicked(final View view) {
        this.refreshList();
        this.findViewById(R.id.ThumbnailOffButton).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ThumbnailOnButton).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
    }
    
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == 4) {
            if (this.isEditMode()) {
                this.onEditFinishButtonClicked((View)null);
                return true;
            }
            if (this.drawerLayout.isDrawerOpen(3)) {
                this.drawerLayout.closeDrawers();
                return true;
            }
        }
        return super.dispatchKeyEventBase(keyEvent);
    }
    
    @Override
    public void onDownloadStarted(final String s) {
        BookListActivity.notifyDownloadStateChanged();
    }
    
    @Override
    public void onDownloadQueued(final String s) {
    }
    
    @Override
    public void onDownloadCompleted(final String s, final DownloadItem downloadItem) {
        BookListActivity.notifyDownloadStateChanged();
    }
    
    @Override
    public void onDownloadProgress(final String s, final DownloadItem downloadItem) {
        BookListActivity.notifyDownloadStateChanged();
    }
    
    @Override
    public void onDownloadCanceled(final String s) {
        BookListActivity.notifyDownloadStateChanged();
    }
    
    @Override
    public EpubStore getBookshelfDao() {
        return null;
    }
    
    @Override
    public EpubDatabase2 getBookDao() {
        return null;
    }
    
    @Override
    public EpubDatabase getSkinDao() {
        return null;
    }
    
    @Override
    public BookListActivity getBookListActivity() {
        return null;
    }
    
    private ViewerSettings getViewerSettings() {
        return ((EpubApplication)this.getApplication()).getViewerSettings();
    }
    
    @Override
    public BookshelfApplyActivity getBookshelfListActivity() {
        return this.selfActivity;
    }
    
    @Override
    public void openBook(final BookFileInfo bookFileInfo) {
        try {
            bookFileInfo.open(this);
        }
        catch (DownloadException2 downloadException2) {}
    }
    
    @Override
    public BookListAdapter2 getBookListAdapter() {
        return null;
    }
    
    @Override
    public boolean isEditMode() {
        return false;
    }
    
    @Override
    public void onDownloadFailed(final String s, final DownloadItem downloadItem) {
        BookListActivity.notifyDownloadStateChanged();
        Toast.makeText(this, R.string.DOWNLOAD_FAILED_MESSAGE, 0).show();
    }
    
    @Override
    public boolean isThumbnailEnabled() {
        final int visibility = this.findViewById(R.id.ThumbnailOffButton).getVisibility();
        return visibility == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
    }
    
    @Override
    public int getListViewHeight() {
        return this.getListView().getHeight();
    }
    
    @Override
    public int getFirstVisiblePositionUi() {
        return this.getListView().getFirstVisiblePosition();
    }
    
    @Override
    public int getLastVisiblePositionUi() {
        return this.getListView().getLastVisiblePosition();
    }
    
    @Override
    public int getHeaderTabsHeightUi() {
        final FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.BookshelfHeaderTitle);
        if (frameLayout != null) {
            return frameLayout.getHeight();
        }
        return (int)DensityUtil.dpToPx(47.0F, this.getContextUi());
    }
    
    @Override
    public int pointToPositionUi(final int x, int n) {
        if (n < 0) {
            return -1;
        }
        final View childByIndexUi = this.getChildByIndexUi(this.getFirstVisiblePositionUi());
        if (childByIndexUi == null) {
            return -1;
        }
        final int n2 = n - childByIndexUi.getTop();
        final int height = childByIndexUi.getHeight();
        if (height <= 0) {
            return -1;
        }
        if (AppLog.enabled) {
            AppLog.debug(SubstringDecryptor.substring(517, "") + this.getFirstVisiblePositionUi()
                    + SubstringDecryptor.substring(2835, "") + this.getLastVisiblePositionUi()
                    + StringDecryptor.regionMatches("", -58) + height
                    + StringDecryptor.regionMatches("", -21) + n / height);
        }
        return n2 / height + this.getFirstVisiblePositionUi();
    }
    
    @Override
    public int eventToPositionUi(final MotionEvent motionEvent) {
        int pointToPositionUi;
        if (motionEvent == null) {
            pointToPositionUi = -1;
        }
        else {
            pointToPositionUi = this.pointToPositionUi((int)motionEvent.getX(), (int)motionEvent.getY());
        }
        return pointToPositionUi;
    }
    
    @Override
    public void setPointSelectionUi(final int selection) {
        this.getListView().setSelection(selection);
        try {
            Thread.sleep(100L);
            return;
        }
        catch (InterruptedException ex) {
        }
    }
    
    @Override
    public View getChildByIndexUi(final int n) {
        return this.getListView().getChildAt(n - this.getListView().getFirstVisiblePosition());
    }
    
    @Override
    public void setListAdapter(final ListAdapter listAdapter) {
        super.setListAdapter(listAdapter);
    }
    
    @Override
    public Resources getResourcesUi() {
        return this.getResources();
    }
    
    @Override
    public void startActivityForResult(final Intent intent, final int n) {
        super.startActivityForResult(intent, n);
    }
    
    @Override
    public boolean isGroupExpandedUi(final int n) {
        return true;
    }
    
    @Override
    public boolean isThisUiThreadUi() {
        return Thread.currentThread().equals(this.getListView().getContext().getMainLooper().getThread());
    }
    
    @Override
    public Handler getUiHandleUi() {
        return this.uiHandler;
    }
    
    @Override
    public Context getContextUi() {
        return this.getListView().getContext();
    }
    
    @Override
    public WindowManager getWindowManagerUi() {
        return (WindowManager)this.getListView().getContext().getSystemService(StringDecryptor.regionMatches("\"?9<6-", 1269));
    }
    
    @Override
    public void myInvalidateUi() {
        this.getListView().invalidate();
    }
    
    @Override
    public int getStatusBarHeightUi() {
        final Rect rect = new Rect();
        final Window window = ((Activity)this.getContextUi()).getWindow();
        if (window == null) {
            return 0;
        }
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
    
    @Override
    public TextView getBookIdByItemView(final View view) {
        TextView textView;
        if (view == null) {
            textView = null;
        }
        else {
            textView = new TextView(this.getContextUi());
        }
        return textView;
    }
    
    @Override
    public int getListViewTop() {
        return this.getListView().getTop();
    }
}
