package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import com.google.android.gms.analytics.Tracker;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;

/** The application declared in the manifest. */
public class EpubApplication extends ReaderApplication {
    /** The run mode of this build: 0 normal, 99 export. */
    public static final int MODE = 0;
    /**
     * mode and runMode hold the same value as MODE under other names; change only MODE.
     */
    public static final int mode = MODE;
    public static final int runMode = MODE;
    public static final boolean useProxy = false;
    public static final boolean overrideProperties = false;

    /** The account state of the running app. */
    public class Session {
        /** Signed in, but the account is not yet known on this device: its books are to be registered. */
        public boolean isRegistrationPending() {
            return isLoggedIn() && !hasStoredAccount();
        }
    }

    private final Session session = new Session();
    private final jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore tokenStore =
            new jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore();
    private ViewerSettings viewerSettings;
    private Tracker tracker;
    private boolean busy;
    private boolean loading;
    private boolean bookListLoading;
    private boolean updateCheckDone;

    /**
     * Made on first use and then kept. Synchronized so two threads cannot each make an instance.
     */
    public synchronized ViewerSettings getViewerSettings() {
        if (viewerSettings == null) {
            viewerSettings = new ViewerSettings(this);
        }
        return viewerSettings;
    }

    public ViewerSettings getSetting() {
        return getViewerSettings();
    }

    /** The settings store each value when set; the pages are laid out again with them. */
    public void saveSetting() {
        // Only marks the layout changed. The flag sits in ReaderState's single instance, so every
        // reader sees it.
        getReaderState().getLayoutState().setChanged(true);
    }

    public ReaderState getReaderState() {
        return ReaderState.getInstance();
    }

    public ReaderState getEpubContext() {
        return getReaderState();
    }

    public Config getConfig() {
        return Config.getDefalutConfig(this, false, false, false);
    }

    public Session getSession() {
        return session;
    }

    /** The sign-in state the bookshelf loads are given. */
    public jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.TokenStore getTokenStore() {
        return tokenStore;
    }

    /**
     * Made on first use and kept, under the same lock rule as getViewerSettings.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setBookListLoading(boolean loading) {
        this.bookListLoading = loading;
    }

    public boolean isUpdateCheckDone() {
        return updateCheckDone;
    }

    /** To be called when the update check of this run is over. */
    public void setUpdateCheckDone(boolean done) {
        this.updateCheckDone = done;
    }

    public void onActivityPaused() {
        // Every pause marks the layout changed, whether or not a setting moved.
        saveSetting();
    }

    public void onActivityPause() {
        onActivityPaused();
    }

    public void refreshBookList() {
        // Only sets the bookshelf-changed flag; nothing is reloaded here.
        refreshBookshelf();
    }

    public void notifyBooksChanged() {
        refreshBookshelf();
    }

    public void clearBookshelfCache() {
        BitmapCache.clearCache();
    }

    public boolean isLoggedIn() {
        return AppPreferences.isLoggedIn(this);
    }

    public boolean hasSession() {
        return !AuthSession.isSessionInvalid(this);
    }

    public boolean hasStoredAccount() {
        return !StringUtils.isEmpty(getAccountId());
    }

    public boolean hasGuestAccount() {
        // A device id of 0 counts as a guest account; only negative ids mean none.
        return AppPreferences.getDeviceId(this) >= 0;
    }

    /** The signed-in user's id ("" when none); Context has a getUserId() of its own. */
    public String getLoginUserId() {
        int userId = AppPreferences.getUserId(this);
        // Negative ids mean no signed-in user and become "", as in getGuestId.
        return userId < 0 ? "" : String.valueOf(userId);
    }

    public String getAccountId() {
        return AppPreferences.getAccountId(this);
    }

    public String getGuestId() {
        int deviceId = AppPreferences.getDeviceId(this);
        return deviceId < 0 ? "" : String.valueOf(deviceId);
    }
}
