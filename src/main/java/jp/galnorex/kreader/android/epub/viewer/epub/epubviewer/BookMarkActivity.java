package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.PortalStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.BookmarkAdapter;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncException;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncStatus;
import jp.galnorex.kreader.android.epub.widget.HeaderView;
import jp.cdjapan.ebook.android.R;

public class BookMarkActivity extends EpubViewerSubActivity implements BookmarkAdapter.Callback {
    public static final String EMPTY_TEXT_A = "";
    public static final String EMPTY_TEXT_L = "";
    public static final String EMPTY_TEXT_N = "";
    public static final String EMPTY_TEXT_O = "";
    public static final String EMPTY_TEXT_S = "";
    public static final String EMPTY_TEXT_X = "";
    private int sourceId;
    private boolean isReadOnly;
    private String bookId;
    private String stickyName;
    private int sourcePage;
    private Timer syncTimer;
    private boolean isEditable;
    private boolean isSortable;
    private boolean hasSticky;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private PortalStore store;
    private BookmarkAdapter adapter;
    private ExpandableListView listView;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void disableDeleteButton() {
        try {
            this.findViewById(R.id.deleteButton).setEnabled(false);
        } catch (SyncException e) {
        }
    }

    @Override
    public void enableDeleteButton() {
        try {
            this.findViewById(R.id.deleteButton).setEnabled(true);
        } catch (SyncException e) {
        }
    }

    private void initStore() {
        try {
            this.dbHelper = new DatabaseHelper(this.getApplicationContext());
            this.database = this.dbHelper.getWritableDatabase();
            boolean useDao = this.getIntent().getBooleanExtra(StringDecryptor.regionMatches("kleCmlohgucMkd", 158), false);
            if (useDao) {
                this.store = new BookmarkDao(this.database);
            } else {
                this.store = new BookmarkStore(this.database, this.isReadOnly);
            }
        } catch (SyncException e) {
        }
    }

    private void reloadFromStore() {
        try {
            List<ReadingProgress> bookmarks = this.store.loadBookmarks(this.bookId, this.getString(R.string.BOOKMARK_NONE_STICKY));
            this.setupAdapter(bookmarks);
        } catch (SyncException e) {
        }
    }

    private void setupAdapter(List<ReadingProgress> bookmarks) {
        try {
            this.adapter = new BookmarkAdapter(this, this, this.sourcePage, this.isEditable, this.isSortable, this.hasSticky, bookmarks);
            this.listView = (ExpandableListView) this.findViewById(R.id.listView1);
            this.listView.setAdapter(this.adapter);
            this.listView.setGroupIndicator(null);
            this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    return true;
                }
            });

            for (int group = 0; group < this.adapter.getGroupCount(); ++group) {
                this.listView.expandGroup(group);
            }
        } catch (SyncException e) {
        }
    }

    private void reloadList() {
        try {
            this.store.deleteAllBookmarks(this.bookId);
            this.adapter.clearItems();
            List<ReadingProgress> bookmarks = this.store.loadBookmarks(this.bookId, this.getString(R.string.BOOKMARK_NONE_STICKY));
            this.adapter.setItems(bookmarks);
            this.adapter.notifyDataSetChanged();
            this.listView.invalidateViews();
        } catch (SyncException e) {
        }
    }

    private void returnStickyResult(String location) {
        try {
            Intent result = new Intent();
            result.putExtra(SubstringDecryptor.substring(6, "jhkh~bcc"), location);
            result.putExtra(SubstringDecryptor.substring(23, "~kJnr\u007fvg"), true);
            this.getParent().setResult(-1, result);
            this.finish();
        } catch (SyncException e) {
        }
    }

    private void showSyncConflict() {
        try {
            List<ReadingProgress> conflicts = this.store.loadConflictBookmarks(this.bookId);
            this.setupAdapter(conflicts);
            HeaderView header = (HeaderView) this.getParent().findViewById(R.id.headerView1);
            header.reset();
            Toast toast = Toast.makeText(this, String.format(this.getString(R.string.STICKY_SYNC_CONFLICT_DIALOG_DESC), MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.j), Toast.LENGTH_LONG);
            toast.show();
        } catch (SyncException e) {
        }
    }

    @Override
    public boolean isHeaderBusy() {
        try {
            HeaderView header = (HeaderView) this.getParent().findViewById(R.id.headerView1);
            return header.isBusy();
        } catch (SyncException e) {
            return false;
        }
    }

    private void attachHeaderCallback() {
        try {
            HeaderView header = (HeaderView) this.getParent().findViewById(R.id.headerView1);
            header.setListener(new HeaderView.HeaderListener() {
                public void onLinkButton() {
                }

                public void onProgressButton() {
                    BookMarkActivity.this.listView.setVisibility(8);
                    BookMarkActivity.this.findViewById(R.id.waitProgress).setVisibility(0);
                    BookMarkActivity.this.startSyncTask();
                }

                public void onBackButton() {
                    BookMarkActivity.this.finish();
                }
            });
        } catch (SyncException e) {
        }
    }

    private void startSyncTask() {
        try {
            new BookDownloadTask(this, this.bookId, false, new BookDownloadTask.Listener() {
                public void onFinished() {
                    BookMarkActivity.this.findViewById(R.id.waitProgress).setVisibility(8);
                    BookMarkActivity.this.listView.setVisibility(0);
                    BookMarkActivity.this.checkSyncState();
                    // the server's reading position, taken by the sync, goes back to the reader as a tapped bookmark's place
                    EpubDatabase2 books = new EpubDatabase2(BookMarkActivity.this.database);
                    String position = books.containsBook(BookMarkActivity.this.bookId) ? books.findValue(BookMarkActivity.this.bookId) : null;
                    if (position != null && !position.equals(BookMarkActivity.this.stickyName)) {
                        BookMarkActivity.this.getParent().setResult(-1, new Intent().putExtra(SubstringDecryptor.substring(6, "jhkh~bcc"), position));
                    }
                }
            }).executeOnLegacy(new Void[0]);
        } catch (SyncException e) {
        }
    }

    private void startProgressPolling() {
        if (SyncStatus.isSyncing()) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches("", 103));
            }

            this.findViewById(R.id.waitProgress).setVisibility(0);
            HeaderView header = (HeaderView) this.getParent().findViewById(R.id.headerView1);
            header.setLoading(false);
            final Handler handler = new Handler();
            this.syncTimer = new Timer(true);
            // Polls the running sync and updates the views on the UI thread once it has ended
            this.syncTimer.schedule(new TimerTask() {
                public void run() {
                    if (!SyncStatus.isSyncing()) {
                        cancel();
                        handler.post(new Runnable() {
                            public void run() {
                                BookMarkActivity.this.findViewById(R.id.waitProgress).setVisibility(8);
                                ((HeaderView) BookMarkActivity.this.getParent().findViewById(R.id.headerView1)).setLoading(true);
                                BookMarkActivity.this.checkSyncState();
                            }
                        });
                    }
                }
            }, 100L, 100L);
        } else {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(126, ""));
            }
        }
    }

    private void checkSyncState() {
        if (!SyncStatus.isSyncing() && this.store.hasSyncConflict(this.bookId)) {
            this.showSyncConflict();
        } else {
            this.reloadFromStore();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_jump);
        this.isEditable = this.getIntent().getBooleanExtra(SubstringDecryptor.substring(4, "mvCca}ki`h"), true);
        this.isReadOnly = this.getIntent().getBooleanExtra(SubstringDecryptor.substring(69, ",5\u0015-(.\u0004\"!7"), true);
        this.isSortable = this.getIntent().getBooleanExtra(SubstringDecryptor.substring(3, "jwViu|hhgi"), true);
        this.hasSticky = false;
        if (this.getIntent().hasExtra(SubstringDecryptor.substring(6, "nf{Z~bofw"))) {
            this.hasSticky = this.getIntent().getBooleanExtra(StringDecryptor.regionMatches("lduT|`i`u", 4), true);
        }

        this.bookId = this.getIntent().getStringExtra(StringDecryptor.regionMatches("8436\u0017;", -6));
        this.stickyName = this.getIntent().getStringExtra(SubstringDecryptor.substring(5, "vrnkbsEm`k"));
        this.sourceId = this.getIntent().getIntExtra(SubstringDecryptor.substring(-66, "mp53!&\r!"), 0X0);
        this.sourcePage = this.getIntent().getIntExtra(StringDecryptor.regionMatches("<?$ 01\u000570=", 79), 0X0);
        this.initStore();
        this.adjustDialogSize((Configuration) null);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            this.attachHeaderCallback();
            this.checkSyncState();
            this.startProgressPolling();
        } catch (SyncException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.syncTimer != null) {
            this.syncTimer.cancel();
        }

        ((EpubApplication) this.getApplication()).onActivityPaused();
    }

    @Override
    public void onDestroy() {
        if (this.database != null) {
            this.database.close();
        }

        if (this.dbHelper != null) {
            this.dbHelper.close();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            super.onConfigurationChanged(configuration);
            this.adjustDialogSize(configuration);
        } catch (SyncException e) {
        }
    }

    private void adjustDialogSize(Configuration configuration) {
        int screenWidth;
        int screenHeight;
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H) {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        int width = this.getDisplaySize(configuration).x;
        int height = this.getDisplaySize(configuration).y;
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.width = (int) ((double) width * 0.9D);
        attributes.height = (int) ((double) height * 0.9D);
        this.getWindow().setAttributes(attributes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (1 == event.getAction()) {
                Rect hitRect = new Rect();
                this.getWindow().getDecorView().getHitRect(hitRect);
                // A tap outside the window closes the screen
                if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                    this.finish();
                    return true;
                }
            }

            return super.dispatchTouchEvent(event);
        } catch (SyncException e) {
            return false;
        }
    }

    @Override
    public EpubDatabase2 getEpubDatabase() {
        return null;
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncFinished() {
    }

    public void onClickableCellClicked(View view) {
        try {
            final BookmarkAdapter.ItemTag tag = (BookmarkAdapter.ItemTag) view.getTag();
            if (tag != null) {
                DialogInterface.OnClickListener okListener;
                AlertDialog.Builder builder;
                switch (tag.getType()) {
                    case 0:
                        int position = tag.getPosition();
                        if (2 != position) {
                            return;
                        }

                        builder = (new AlertDialog.Builder(this)).setMessage(R.string.BOOKMARK_AND_STICKY_DELETE_FROM_SERVER_DIALOG_DESC).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BookMarkActivity.this.reloadList();
                                BookMarkActivity.this.startSyncTask();
                            }
                        };
                        break;
                    case 1:
                        if (0 == tag.getPosition()) {
                            boolean alreadyAdded = this.store.isStickyAdded(this.bookId, this.stickyName);
                            if (alreadyAdded) {
                                AlertDialog.Builder alreadyAddedBuilder = (new AlertDialog.Builder(this)).setTitle(R.string.STICKY_ADDING_TITLE).setMessage(R.string.STICKY_ALREADY_ADDING);
                                alreadyAddedBuilder.setPositiveButton(R.string.OK, (DialogInterface.OnClickListener) null).show();
                                return;
                            }

                            boolean limitReached = this.store.isStickyLimitReached(this.bookId);
                            if (limitReached) {
                                AlertDialog.Builder limitBuilder = (new AlertDialog.Builder(this)).setTitle(R.string.STICKY_ADDING_TITLE).setMessage(R.string.STICKY_REGISTER_MAXIMUM);
                                limitBuilder.setPositiveButton(R.string.OK, (DialogInterface.OnClickListener) null).show();
                                return;
                            }

                            boolean added = this.store.addSticky(this.bookId, this.stickyName, this.sourceId, this.sourcePage, this);
                            if (added) {
                                new ArrayList<ReadingProgress>();
                                List<ReadingProgress> bookmarks = this.store.loadBookmarks(this.bookId, this.getString(R.string.BOOKMARK_NONE_STICKY));
                                this.adapter.setItems(bookmarks);
                                this.adapter.refreshItems();
                                this.adapter.notifyDataSetChanged();
                                this.listView.invalidateViews();
                                Toast toast = Toast.makeText(this, R.string.STICKY_ADDING_MESSAGE, Toast.LENGTH_SHORT);
                                toast.show();
                            }

                            return;
                        }

                        ReadingProgress child = (ReadingProgress) this.adapter.getChild(tag.getType(), tag.getPosition());
                        String location = child.getLocation();
                        if (location != null) {
                            if (this.isHeaderBusy()) {
                                this.showEditNameDialog(child.getLocation(), tag.getPosition(), child.getName());
                            } else {
                                this.returnStickyResult(child.getLocation());
                            }
                        }

                        return;
                    default:
                        return;
                }

                builder.setPositiveButton(R.string.OK, okListener).show();
            }
        } catch (SyncException e) {
        }
    }

    public void onAllDeleteButton(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.STICKY_DELETE_TITLE).setMessage(R.string.STICKY_ALL_DELETE_MESSAGE).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BookMarkActivity.this.reloadList();
                }
            }).show();
        } catch (SyncException e) {
        }
    }

    public void onDeleteButton(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.STICKY_DELETE_TITLE).setMessage(R.string.STICKY_DELETE_MESSAGE).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BookMarkActivity.this.deleteCheckedBookmarks();
                }
            }).show();
        } catch (SyncException e) {
        }
    }

    private void deleteCheckedBookmarks() {
        try {
            List<ReadingProgress> checkedItems = this.adapter.getCheckedItems();
            List<Integer> ids = new ArrayList<>();
            Iterator<ReadingProgress> iterator = checkedItems.iterator();

            while (iterator.hasNext()) {
                ids.add(iterator.next().getId());
            }

            this.store.deleteBookmarks(ids);
            this.adapter.clearItems();
            List<ReadingProgress> bookmarks = this.store.loadBookmarks(this.bookId, this.getString(R.string.BOOKMARK_NONE_STICKY));
            this.adapter.setItems(bookmarks);
            this.adapter.notifyDataSetChanged();
            this.listView.invalidateViews();
        } catch (SyncException e) {
        }
    }

    private void showEditNameDialog(final String location, final int position, String name) {
        try {
            final EditText nameText = new EditText(this);
            nameText.setSingleLine();
            nameText.setText(name);
            final AlertDialog dialog = (new AlertDialog.Builder(this)).create();
            dialog.setTitle(this.getString(R.string.EDIT_STICKY_NAME_DIALOG_TITLE));
            dialog.setMessage(this.getString(R.string.EDIT_STICKY_NAME_DIALOG_DESC));
            dialog.setView(nameText);
            dialog.setCanceledOnTouchOutside(true);
            nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.setButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    String newName = nameText.getText().toString();
                    BookMarkActivity.this.store.updateStickyName(BookMarkActivity.this.bookId, location, newName);
                    BookMarkActivity.this.checkSyncState();
                }
            });
            dialog.setButton2(this.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Swallows the search key while the dialog is shown
                    return keyCode == 84 ? true : false;
                }
            });
            dialog.show();
        } catch (SyncException e) {
        }
    }
}
