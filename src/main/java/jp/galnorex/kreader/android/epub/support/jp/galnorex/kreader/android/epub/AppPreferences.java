package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;

/**
 * The app's settings and small states, kept in the app's default preferences (named after the
 * package, where the storage screens keep the chosen book folder too).
 */
public class AppPreferences {
    private static final String SAFE_SEARCH = "safeSearch";
    private static final String SAFE_SEARCH_PASSWORD = "safeSearchPassword";
    private static final String SAFE_SEARCH_MESSAGE = "safeSearchMessage";
    private static final String READY = "ready";
    private static final String USER_ID = "userId";
    private static final String USER_STATUS = "userStatus";
    private static final String ACCOUNT_ID = "accountId";
    private static final String TWITTER_USER_ID = "twitterUserId";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String KEY_NUMBER = "keyNumber";
    private static final String EXEC_DATE = "execDate";
    private static final String NEXT_URL = "nextUrl";
    private static final String LAST_FP = "lastFp";
    private static final String STORED_ID = "storedId";
    private static final String CURRENT_ID = "currentId";
    private static final String SYNC_TIME = "syncTime";
    private static final String SYNC_TOKEN = "syncToken";
    private static final String ERROR_COUNT = "errorCount";
    private static final String RETRY_COUNT = "retryCount";
    private static final String STORE_MESSAGE_COUNT = "storeMessageCount";
    private static final String MESSAGE_SUFFIX = "messageSuffix";
    private static final String SHOWN_MESSAGES = "shownMessageVersions";
    private static final String REVERSE_SORT = "reverseSort";
    private static final String DOWNLOAD_ENABLED = "downloadEnabled";
    private static final String BACKGROUND_DOWNLOAD = "backgroundDownload";
    private static final String DOWNLOAD_ACTIVE = "downloadActive";
    private static final String FORCE_TIMEOUT = "forceTimeout";
    private static final String IN_BACKGROUND = "inBackground";
    private static final String INIT_PENDING = "initPending";
    private static final String UPDATE_CHECK = "updateCheck";
    private static final String MONITORING = "memoryMonitoring";
    private static final String PERMISSION_PROMPT = "permissionPrompt";
    private static final String LAUNCH_COMPLETED = "launchCompleted";
    private static final String LICENSE_CHECKED = "licenseChecked";
    private static final String STORAGE_INITIALIZED = "storageInitialized";
    private static final String STORAGES_INITIALIZED = "storagesInitialized";
    private static final String LEGACY_PATH = "legacyPath";
    private static final String OPENED_FROM_LINK = "openedFromLink";
    private static final String VERSION_NAME = "previousVersionName";
    private static final String REFRESH_REQUIRED = "refreshRequired";
    private static final String SHELF_REFRESH = "shelfRefreshPending";
    private static final String STARTUP_STEP = "startupStep";
    private static final String UPDATE_NOTICE = "updateNoticePending";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean commit(Context context) {
        return prefs(context).edit().commit();
    }

    /** Before a signed-in request: the session value of Prefs' own file goes (the app's settings stay). */
    public static void clearPrefs(Context context) {
        Prefs.clearSessionKey(context);
    }

    // account and session

    public static boolean isLoggedIn(Context context) {
        return AuthSession.getSessionId(context).length() > 0;
    }

    public static boolean isSessionExpired(Context context) {
        return AuthSession.isSessionInvalid(context);
    }

    public static boolean isLoginRequired(Context context) {
        return AuthSession.isSessionInvalid(context);
    }

    public static String getAccessToken(Context context) {
        return AuthSession.getTokenInfo(context).getAccessToken();
    }

    public static String getRefreshToken(Context context) {
        return AuthSession.getTokenInfo(context).getRefreshToken();
    }

    public static int getUserId(Context context) {
        return prefs(context).getInt(USER_ID, -1);
    }

    public static int getStoredUserId(Context context) {
        return getUserId(context);
    }

    public static int getUserStatus(Context context) {
        return prefs(context).getInt(USER_STATUS, -1);
    }

    public static void setUser(Context context, int userId, int status) {
        put(context, USER_ID, userId);
        put(context, USER_STATUS, status);
    }

    public static String getAccountId(Context context) {
        return prefs(context).getString(ACCOUNT_ID, "");
    }

    public static String getTwitterUserId(Context context) {
        return prefs(context).getString(TWITTER_USER_ID, "");
    }

    public static int getDeviceId(Context context) {
        return getDeviceToken(context);
    }

    public static int getDeviceRegistId(Context context) {
        return getDeviceId(context);
    }

    public static void saveToken(Context context, String token) {
        put(context, DEVICE_TOKEN, token);
    }

    /** The device token the server gave (a number), -1 while there is none. */
    public static int getDeviceToken(Context context) {
        try {
            return Integer.parseInt(prefs(context).getString(DEVICE_TOKEN, ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getKeyNumber(Context context) {
        return prefs(context).getInt(KEY_NUMBER, 0);
    }

    // synchronisation with the store

    public static void storeValue(Context context, String execDate) {
        put(context, EXEC_DATE, execDate);
    }

    public static String readToken(Context context) {
        return prefs(context).getString(EXEC_DATE, null);
    }

    public static String getNextUrl(Context context) {
        return prefs(context).getString(NEXT_URL, "");
    }

    public static void setNextUrl(Context context, String url) {
        put(context, NEXT_URL, url);
    }

    public static String getLastFp(Context context) {
        return prefs(context).getString(LAST_FP, "");
    }

    public static void setLastFp(Context context, String fp) {
        put(context, LAST_FP, fp);
    }

    public static String getStoredId(Context context) {
        return prefs(context).getString(STORED_ID, "");
    }

    public static void setStoredId(Context context, String id) {
        put(context, STORED_ID, id);
    }

    public static String getCurrentId(Context context) {
        return prefs(context).getString(CURRENT_ID, "");
    }

    public static void setCurrentId(Context context, String id) {
        put(context, CURRENT_ID, id);
    }

    public static void setSyncTime(Context context, long millis) {
        prefs(context).edit().putLong(SYNC_TIME, millis).apply();
    }

    /** The last book sync in seconds, null before the first one. */
    public static String getSyncTimestamp(Context context) {
        long millis = prefs(context).getLong(SYNC_TIME, -1L);
        return millis < 0 ? null : String.valueOf(millis / 1000);
    }

    public static void setSyncToken(Context context, String token) {
        put(context, SYNC_TOKEN, token);
    }

    public static boolean isReady(Context context) {
        return prefs(context).getBoolean(READY, true);
    }

    public static void setFlag(boolean ready, Context context) {
        put(context, READY, ready);
    }

    public static void resetStoredData(Context context) {
        prefs(context).edit().remove(EXEC_DATE).remove(NEXT_URL).remove(LAST_FP).remove(SYNC_TIME)
                .remove(SYNC_TOKEN).apply();
    }

    public static void resetStoredFlags(Context context) {
        prefs(context).edit().remove(READY).remove(INIT_PENDING).apply();
    }

    public static int getProgress(Context context) {
        return getDeviceToken(context);
    }

    public static Map<String, String> getPostParams(Context context, String key, BookRecord.ContentKind kind) {
        return Prefs.loadBookInfo(context, key, kind);
    }

    // counters

    public static int getErrorCount(Context activity) {
        return prefs(activity).getInt(ERROR_COUNT, 0);
    }

    public static void setErrorCount(Context activity, int count) {
        put(activity, ERROR_COUNT, count);
    }

    public static int getRetryCount(Context context) {
        return prefs(context).getInt(RETRY_COUNT, 0);
    }

    public static void setRetryCount(Context context, int count) {
        put(context, RETRY_COUNT, count);
    }

    public static int getStoreMessageCount(Context context) {
        return prefs(context).getInt(STORE_MESSAGE_COUNT, 0);
    }

    // server notices

    public static String getMessageSuffix(Context context) {
        return prefs(context).getString(MESSAGE_SUFFIX, "");
    }

    public static HashMap<String, String> getShownMessageVersions(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(SHOWN_MESSAGES, Context.MODE_PRIVATE).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static void setShownMessageVersions(Context context, HashMap<String, String> versions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHOWN_MESSAGES, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    // safe search (content restriction)

    public static boolean isSafeSearchEnabled(Context context) {
        return prefs(context).getBoolean(SAFE_SEARCH, false);
    }

    public static void setSafeSearchEnabled(boolean enabled, Context context) {
        put(context, SAFE_SEARCH, enabled);
    }

    public static boolean isEnabled(Context context) {
        return isSafeSearchEnabled(context);
    }

    public static boolean isRestrictionEnabled(Context context) {
        return isSafeSearchEnabled(context);
    }

    public static boolean isCategoryFilterEnabled(Context context) {
        return isSafeSearchEnabled(context);
    }

    public static String getSafeSearchPassword(Context context) {
        return prefs(context).getString(SAFE_SEARCH_PASSWORD, "");
    }

    public static void setSafeSearchPassword(String password, Context context) {
        put(context, SAFE_SEARCH_PASSWORD, password);
    }

    public static boolean shouldShowSafeSearchMessage(Context context) {
        return prefs(context).getBoolean(SAFE_SEARCH_MESSAGE, true);
    }

    public static void setShowSafeSearchMessage(boolean show, Context context) {
        put(context, SAFE_SEARCH_MESSAGE, show);
    }

    // lists and downloads

    public static boolean isReverseSort(Context context) {
        return prefs(context).getBoolean(REVERSE_SORT, false);
    }

    public static boolean isDownloadEnabled(Context context) {
        return prefs(context).getBoolean(DOWNLOAD_ENABLED, true);
    }

    public static boolean isBackgroundDownloadEnabled(Context context) {
        return prefs(context).getBoolean(BACKGROUND_DOWNLOAD, true);
    }

    /** Records whether the download queue still has work (after it was stopped or cleared). */
    public static void saveState(Context context) {
        put(context, DOWNLOAD_ACTIVE, PlaybackQueue.hasActiveItem());
    }

    // debug: answer downloads as if the request timed out
    public static boolean isTimeoutForced(Context context) {
        return prefs(context).getBoolean(FORCE_TIMEOUT, false);
    }

    public static String getStoragePath(Context context) {
        return prefs(context).getString(SubstringDecryptor.substring(2419, "5=93\u00079-2"), "");
    }

    public static boolean canSendErrorReport(Context context, String errorUrl, String errorDetail) {
        return !StringUtils.isEmpty(errorUrl);
    }

    // app state

    public static boolean isInBackground(Context context) {
        return prefs(context).getBoolean(IN_BACKGROUND, false);
    }

    public static void setInBackground(Context context, Boolean inBackground) {
        put(context, IN_BACKGROUND, inBackground.booleanValue());
    }

    public static boolean isInitPending(Context context) {
        return prefs(context).getBoolean(INIT_PENDING, true);
    }

    public static void setInitPending(Context context, boolean pending) {
        put(context, INIT_PENDING, pending);
    }

    public static boolean isUpdateCheckEnabled(Context context) {
        return prefs(context).getBoolean(UPDATE_CHECK, true);
    }

    public static boolean isMonitoringEnabled(Context context) {
        return prefs(context).getBoolean(MONITORING, true);
    }

    public static void setMonitoringEnabled(Context context, boolean enabled) {
        put(context, MONITORING, enabled);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // start-up

    public static boolean isPermissionPromptEnabled(Context context) {
        return prefs(context).getBoolean(PERMISSION_PROMPT, true);
    }

    public static boolean isLaunchCompleted(Context context) {
        return prefs(context).getBoolean(LAUNCH_COMPLETED, false);
    }

    public static void setLaunchCompleted(Context context, Boolean completed) {
        put(context, LAUNCH_COMPLETED, completed.booleanValue());
    }

    public static void setLicenseChecked(Context context, boolean checked) {
        put(context, LICENSE_CHECKED, checked);
    }

    public static boolean isStorageInitialized(Context context, int storage) {
        return prefs(context).getBoolean(STORAGE_INITIALIZED + storage, false);
    }

    public static void markStorageInitialized(Context context, int storage) {
        put(context, STORAGE_INITIALIZED + storage, true);
    }

    public static boolean isStorageSetupDone(Context context) {
        return prefs(context).getBoolean(STORAGES_INITIALIZED, false);
    }

    public static void setStoragesInitialized(Context context, boolean done) {
        put(context, STORAGES_INITIALIZED, done);
    }

    public static void saveLegacyValue(Context context, String path) {
        put(context, LEGACY_PATH, path);
    }

    public static void setOpenedFromLink(Context context, boolean opened) {
        put(context, OPENED_FROM_LINK, opened);
    }

    public static String getLastVersionName(Context context) {
        return prefs(context).getString(VERSION_NAME, "");
    }

    public static void setPreviousVersionName(Context context, String versionName) {
        put(context, VERSION_NAME, versionName);
    }

    public static void setRefreshRequired(boolean required, Context context) {
        put(context, REFRESH_REQUIRED, required);
    }

    public static void setShelfRefreshPending(Context context, boolean pending) {
        put(context, SHELF_REFRESH, pending);
    }

    public static void setStartupStep(Context context, int step) {
        put(context, STARTUP_STEP, step);
    }

    public static void setUpdateNoticePending(Context context, boolean pending) {
        put(context, UPDATE_NOTICE, pending);
    }

    public static void resetViewerSettings(Context context) {
        context.getSharedPreferences(ViewerSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** The reader lays its pages out again with the settings it has now. */
    public static void resetLayoutSettings(Context context) {
        ReaderState.getInstance().getLayoutState().setChanged(true);
    }
}
