package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.epub.AbstractBookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.ZipOCFContainer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteDataStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubAudioPlayer;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReaderState;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub.EncryptedOCFContainer;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.KeyStorage;
import jp.cdjapan.ebook.android.R;

/**
 * The reader: opens the book of the intent (a DRM book through its wrapped content key), shows it
 * page by page in the engine's view, and hosts the viewer menu, its sub-screens, the markings and
 * the audio of the book. At the end of the book it opens the continuations screen.
 */
public class PageViewActivity extends Activity implements PageView.OnPageChangedListener,
        PageView.PageChangeFailureListener, UserEventListener, PageView.SelectionListener,
        PageView.HighlightListener, ExternalMediaPlayerListener, EpubAudioPlayer.PlaybackListener {

    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_ENTRY_ID = "entryId";
    public static final String EXTRA_ENTRY = "entry";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_OPF_INFO = "opfInfo";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_ZK_KEY = "zkKey";
    public static final String EXTRA_OPF = "opf";
    public static final String EXTRA_HAS_VIEWER_OPTIONS = "hasViewerOptions";
    public static final String EXTRA_OPTION_PAGE = "optionPage";
    public static final String EXTRA_OPTION_CHAPTER = "optionChapter";
    public static final String EXTRA_OPTION_OFFSET = "optionOffset";
    public static final String EXTRA_OPTION_LENGTH = "optionLength";
    public static final String EXTRA_OPTION_MODE = "optionMode";
    public static final String EXTRA_READ_FLAG = "readFlag";
    public static final String EXTRA_BOOK_DATA = "bookData";
    public static final String EXTRA_CONVERTED_PATH = "convertedPath";
    public static final String EXTRA_BOOK_INFO = "bookInfo";

    private static final String POSITIONS_PREFS = "reading_positions";
    private static final int REQUEST_MENU = 1;
    private static final int REQUEST_CONTINUATIONS = 2;
    // marking colors, in the order of R.array.marking_colors
    static final int[] MARKING_COLORS = {0x80FFFF00, 0x80FF9999, 0x8099CCFF};

    public static final ReaderState viewerState = ReaderState.getInstance();
    public static PageViewActivity current;
    public static PageViewActivity instance;
    public static PageViewActivity nowShowActivity;

    private ViewerSettings settings;
    private EpubViewerMenu menu;
    private BookEPUB book;
    private BookView bookView;
    private String bookId;
    private String linkBackUri;
    private EpubAudioPlayer audioPlayer;
    private final List<Highlight> markings = new ArrayList<Highlight>();
    private DataStore markingStore;
    private Highlight pendingMarking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        instance = this;
        nowShowActivity = this;
        ReaderState.reset();
        settings = ((EpubApplication) getApplication()).getViewerSettings();
        applyOrientation();
        setContentView(R.layout.page_view);
        menu = (EpubViewerMenu) findViewById(R.id.viewerMenu);
        menu.hideMenu();
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        if (bookId == null) {
            bookId = getIntent().getStringExtra(EXTRA_ENTRY_ID);
        }
        try {
            book = new BookEPUB(this, openContainer());
            if (!book.load()) {
                throw new IOException("no publication");
            }
        } catch (IOException e) {
            showOpenError();
            return;
        } catch (GeneralSecurityException e) {
            showOpenError();
            return;
        }
        setTitle(book.getTitle());
        applySettings();
        bookView = new BookView(this, isPrePaginated(book.getEPUBPublication()));
        bookView.setId(R.id.bookPageView);
        ((ViewGroup) findViewById(R.id.bookViewContainer)).addView(bookView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bookView.setListeners(this, this, this, this, this, this);
        bookView.setContents(book, startReference());
    }

    // the book's file (the intent's data: the EPUB in the book's folder): a DRM book is read with its
    // content key (base64, wrapped with the device's public key), unwrapped by the device's private key
    private OCFContainer openContainer() throws IOException, GeneralSecurityException {
        String convertedPath = getIntent().getStringExtra(EXTRA_CONVERTED_PATH);
        File file = new File(getIntent().getData() != null ? getIntent().getData().getPath() : convertedPath);
        String wrappedKey = getIntent().getStringExtra(EXTRA_ZK_KEY);
        if (TextUtils.isEmpty(wrappedKey)) {
            return new ZipOCFContainer(file);
        }
        PrivateKey privateKey = KeyStorage.loadPrivateKey(this);
        if (privateKey == null) {
            throw new GeneralSecurityException("no device key");
        }
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new EncryptedOCFContainer(file, getIntent().getStringExtra(EXTRA_PRODUCT_ID), cipher.doFinal(Base64.decode(wrappedKey, Base64.DEFAULT)));
    }

    private void showOpenError() {
        new AlertDialog.Builder(this).setMessage(R.string.VIEWER_OPEN_ERROR).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private static boolean isPrePaginated(EPUBPublication publication) {
        EPUBPublication.SpineItemRef[] spine = publication.getSpineList();
        return spine.length > 0 && spine[0].getSpreadLayoutSpec().getGlobalRenditionLayout()
                == SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
    }

    // the page asked for by the intent, else where the book was left: a stored book's bookmark (the one
    // the bookmark screen's sync sends and takes), else the reader's own record
    private Serializable startReference() {
        if (getIntent().getBooleanExtra(EXTRA_HAS_VIEWER_OPTIONS, false)) {
            return Integer.valueOf(getIntent().getIntExtra(EXTRA_OPTION_PAGE, 0));
        }
        String location = bookId == null ? null : getPositions().getString(bookId, null);
        EpubDatabase2 books = getBooks();
        String stored = bookId != null && books.containsBook(bookId) ? books.findValue(bookId) : null;
        if (stored != null) {
            location = stored;
        }
        return location == null ? null : BookView.toReference(location);
    }

    private SharedPreferences getPositions() {
        return getSharedPreferences(POSITIONS_PREFS, Context.MODE_PRIVATE);
    }

    private EpubDatabase2 getBooks() {
        return new EpubDatabase2(new DatabaseHelper(getApplicationContext()).getWritableDatabase());
    }

    private void savePosition() {
        String location = bookView == null ? null : bookView.getLocation();
        if (bookId != null && location != null) {
            getPositions().edit().putString(bookId, location).apply();
            getBooks().saveRemoteValue(bookId, location, System.currentTimeMillis());
        }
    }

    private void applyOrientation() {
        setRequestedOrientation(settings.isScreenOrientationLocked() ? settings.getOrientation()
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void applySettings() {
        book.setFontSize(settings.getFontSize());
        AbstractBookEPUB.MarginSet margins = new AbstractBookEPUB.MarginSet();
        margins.top = settings.getTopMargin();
        margins.bottom = settings.getBottomMargin();
        margins.inside = settings.getLeftRightMargin();
        margins.outside = settings.getLeftRightMargin();
        book.setMargin(margins);
        book.setHeaderDisplayed(settings.isHeadlineEnabled());
        book.setLineHeight(settings.isLineHeightEnabled() ? settings.getLineHeight() / 10f : -1f);
    }

    // lays the pages out again when a setting changed them
    private void applyLayoutChanges() {
        if (viewerState.getLayoutState().isChanged()) {
            viewerState.getLayoutState().setChanged(false);
            refresh();
            menu.initFontSizeSeekBar();
        }
    }

    public void refresh() {
        if (bookView != null) {
            applySettings();
            bookView.invalidatePage(true);
        }
    }

    public void refreshPage() {
        refresh();
    }

    public BookView getBookView() {
        return bookView;
    }

    public String getLinkBackUri() {
        return linkBackUri;
    }

    public void setLinkBackUri(String uri) {
        linkBackUri = uri;
        menu.updateLinkBackButton();
    }

    // keeps the reading position while a menu screen is in front; true if the reader is ending
    public boolean isActivityFinish() {
        savePosition();
        return isFinishing();
    }

    // the book's markings are kept in the DataStore (the syncers drop them with the book's data)
    public List<Highlight> getMarkings() {
        if (markingStore == null) {
            markingStore = new SqliteDataStore(new DatabaseHelper(getApplicationContext()).getWritableDatabase());
            markings.addAll(0, markingStore.listEntries(bookId));
        }
        return markings;
    }

    public void removeMarking(Highlight marking) {
        bookView.removeHighlight(marking.getUuid());
        markings.remove(marking);
        markingStore.replaceEntries(bookId, markings);
    }

    public void openMenuPage(int page) {
        switch (page) {
            case 0:
                openTabMenu(TabMenuActivity.TAB_PAGE_JUMP);
                break;
            case 1:
                new AlertDialog.Builder(this).setItems(R.array.viewer_settings_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Class<?>[] screens = {FontSizeControlActivity.class, LineHeightControlActivity.class, MarginControlActivity.class};
                        startActivity(new Intent(PageViewActivity.this, screens[which]));
                    }
                }).show();
                break;
            case 2:
                openTabMenu(TabMenuActivity.TAB_BOOKMARK);
                break;
            case 4:
                openTabMenu(TabMenuActivity.TAB_MARKING);
                break;
            case 5:
                startActivity(new Intent(this, FontSizeControlActivity.class));
                break;
            case 6:
                settings.setScreenOrientationLocked(!settings.isScreenOrientationLocked());
                menu.initScreenOrientationCheckBox();
                applyOrientation();
                break;
            default:
                break;
        }
    }

    private void openTabMenu(int tab) {
        Intent intent = new Intent(this, TabMenuActivity.class);
        intent.putExtra(TabMenuActivity.KEY_INITIAL_TAB, tab);
        intent.putExtra(TabMenuActivity.KEY_COMIC_FLAG, bookView.isComic());
        intent.putExtra(TabMenuActivity.KEY_STICKY_CONFLICT_FLAG, menu.isStickyConflict());
        intent.putExtra(TabMenuActivity.KEY_MARK_CONFLICT_FLAG, menu.isMarkConflict());
        // the book as the bookmark screen reads it
        intent.putExtra(StringDecryptor.regionMatches("8436\u0017;", -6), bookId);
        // the reader's place, where the bookmark screen's "add" row saves a bookmark
        intent.putExtra(SubstringDecryptor.substring(6, "nf{Z~bofw"), true);
        intent.putExtra(SubstringDecryptor.substring(5, "vrnkbsEm`k"), bookView.getLocation());
        intent.putExtra(SubstringDecryptor.substring(-66, "mp53!&\r!"), bookView.getCurrentPageNo());
        intent.putExtra(StringDecryptor.regionMatches("<?$ 01\u000570=", 79), bookView.getPageNoManager().getPageCount());
        startActivityForResult(intent, REQUEST_MENU);
    }

    private void openMenu() {
        menu.refreshSeekBars();
        menu.updateLinkBackButton();
        menu.setMediaPlayerMenuVisible(audioPlayer == null);
        menu.showMenu();
    }

    public void closeMenu() {
        menu.hideMenu();
        applyLayoutChanges();
        applyOrientation();
    }

    private void openContinuations() {
        // the end-of-book screen is about a book of the purchased list; others (a non-DRM book) have none
        if (getBooks().findBook(bookId) == null) {
            return;
        }
        Intent intent = new Intent(this, ContinuationsPurchaseActivity.class);
        intent.putExtra(StringDecryptor.regionMatches(" 1'?2+\u001b547\u0014:", 1395), bookId);
        startActivityForResult(intent, REQUEST_CONTINUATIONS);
    }

    // the end-of-book screen chose a book to read: it is opened in place of this one
    private void openNextBook(String nextBookId) {
        EpubDatabase2 repository = getBooks();
        BookEntry entry = repository.findBook(nextBookId);
        if (entry == null) {
            return;
        }
        try {
            entry.open(repository, this, false);
            finish();
        } catch (DownloadException2 e) {
            Toast.makeText(this, R.string.VIEWER_OPEN_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_MENU && resultCode == RESULT_OK) {
            // a bookmark was chosen
            String location = data.getStringExtra(SubstringDecryptor.substring(6, "jhkh~bcc"));
            if (location != null) {
                closeMenu();
                bookView.openURI(location);
            }
        } else if (requestCode == REQUEST_CONTINUATIONS && resultCode == ContinuationsPurchaseActivity.REQUEST_CODE_PURCHASE) {
            String nextBookId = data.getStringExtra(SubstringDecryptor.substring(3, "akjmNl"));
            if (nextBookId != null) {
                openNextBook(nextBookId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bookView != null) {
            bookView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
        nowShowActivity = this;
        if (bookView != null) {
            bookView.onResume();
            applyLayoutChanges();
        }
        applyOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bookView != null) {
            bookView.onPause();
            savePosition();
        }
        if (audioPlayer != null) {
            audioPlayer.pausePlayback(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bookView != null) {
            bookView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        closeMediaPlayer();
        if (bookView != null) {
            bookView.finish();
        }
        if (book != null) {
            try {
                book.close();
            } catch (IOException e) {
                // the book's file stays as it is
            }
        }
        if (current == this) {
            current = null;
        }
        if (instance == this) {
            instance = null;
        }
        if (nowShowActivity == this) {
            nowShowActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (menu.isMenuShown()) {
            closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageChanged(int pageNo, boolean isLastPage, boolean isFirstPage) {
        if (menu.isMenuShown()) {
            menu.refreshSeekBars();
        }
    }

    @Override
    public void onPageChangeFailure(LogicalDirection direction) {
        if (direction == LogicalDirection.FORWARD && bookView.isLastPage()) {
            openContinuations();
        }
    }

    @Override
    public void onSingleTapConfirmed(BookContentMotionEvent event) {
        switch (event.getEventType()) {
            case LINK:
                // the content follows the link; the menu can bring the reader back here
                setLinkBackUri(String.valueOf(bookView.getCurrentPageNo()));
                break;
            case NORMAL:
            case CANVAS:
                if (menu.isMenuShown()) {
                    closeMenu();
                } else {
                    openMenu();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionStarted() {
    }

    @Override
    public void onSelectionChanged() {
    }

    // a selected text can be marked in one of the marking colors
    @Override
    public void onSelectionFinished(final String selectedText) {
        if (TextUtils.isEmpty(selectedText)) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.MARKING_ADD_TITLE)
                .setItems(R.array.marking_colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingMarking = new Highlight(selectedText);
                        pendingMarking.setColorIndex(which);
                        pendingMarking.setRanges(bookView.getLocation());
                        bookView.addHighlightFromCurrentSelection("", MARKING_COLORS[which]);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bookView.endSelection();
                    }
                }).show();
    }

    @Override
    public void onHighlightTapped(String highlightId) {
        openMenuPage(4);
    }

    @Override
    public void onHighlightAdded(String highlightId) {
        if (pendingMarking == null) {
            return;
        }
        PageNoManager pages = bookView.getPageNoManager();
        double ratio = Highlight.percentOf(bookView.getCurrentPageNo() - pages.getMinPageNo() + 1, pages.getPageCount());
        Highlight marking = new Highlight(highlightId, pendingMarking.getColorIndex(), pendingMarking.getText(), null,
                pendingMarking.getRanges(), "", ratio, System.currentTimeMillis());
        getMarkings().add(marking);
        markingStore.appendEntries(bookId, Collections.singletonList(marking));
        pendingMarking = null;
    }

    @Override
    public void onHighlightRemoved(String highlightId) {
        for (Highlight marking : new ArrayList<Highlight>(getMarkings())) {
            if (highlightId.equals(marking.getUuid())) {
                markings.remove(marking);
            }
        }
        markingStore.replaceEntries(bookId, markings);
    }

    // the content plays its audio in the reader's player
    @Override
    public void onMediaPlay(int id, final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeMediaPlayer();
                try {
                    audioPlayer = new EpubAudioPlayer(PageViewActivity.this, uri, PageViewActivity.this);
                    menu.setMediaPlayerMenuVisible(false);
                } catch (IOException e) {
                    Toast.makeText(PageViewActivity.this, R.string.VIEWER_AUDIO_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onMediaPause(int id, Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAudio();
            }
        });
    }

    @Override
    public void onMediaSetCurrentTime(int id, final int seconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekAudio(seconds * 1000);
            }
        });
    }

    public void closeMediaPlayer() {
        if (audioPlayer != null) {
            audioPlayer.dispose();
            audioPlayer = null;
        }
        menu.resetAudio();
        menu.setMediaPlayerMenuVisible(true);
    }

    public void playAudio() {
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }

    public void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public void seekAudio(int msec) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(msec);
        }
    }

    @Override
    public void onPlaying(String duration, String position, int durationMs, int positionMs) {
        menu.showPlaying(duration, position, durationMs / 1000, positionMs / 1000);
    }

    @Override
    public void onPaused(String duration, String position, int durationMs, int positionMs) {
        menu.showPaused(duration, position, durationMs / 1000, positionMs / 1000);
    }

    @Override
    public void onCompleted() {
        menu.resetAudio();
    }

    @Override
    public void onSeeked(String time, int positionMs) {
        menu.showAudioTrackTime(time, positionMs / 1000);
    }
}
