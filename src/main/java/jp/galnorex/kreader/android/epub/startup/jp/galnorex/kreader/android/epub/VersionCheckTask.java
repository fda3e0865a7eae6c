/*
 * Decides at startup, on a background thread, which of four Listener callbacks to run. It first
 * initializes the portal if required and checks free space under StorageConstants.STORAGE_PATH. It
 * then loads two version strings, using defaults unless VersionInfoApi supplies others, and checks
 * whether the app's own version name is older than each. The chosen callback is wrapped in a
 * Runnable and posted to the handler, unless the task was cancelled. loadConfig must run before
 * the two usability checks, because they read the fields it fills.
 */
package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.os.Handler;

import java.util.regex.Pattern;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalInitializer;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.VersionInfoApi;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;

/**
 * 起動時に空き容量とバージョンを確認し,
 * 結果に応じたリスナー呼び出しをハンドラへ渡すタスクです.
 */
public class VersionCheckTask extends AsyncTaskWrapper {
    /**
     * コンテキスト.
     */
    private final Context context;
    /**
     * Receives the result Runnable, so listener callbacks run on this handler's thread.
     */
    private final Handler handler;
    /**
     * May be null; every result Runnable checks for null before calling it.
     */
    private final Listener listener;
    /**
     * 一つ目の確認に使うバージョン文字列.
     */
    private String primaryUrl;
    /**
     * 二つ目の確認に使うバージョン文字列.
     */
    private String fallbackUrl;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public VersionCheckTask(Context context, Listener listener, Handler handler) {
        // Only stores references; no checking happens until the task executes.
        this.context = context;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * 匿名クラスから使うリスナーを返します.
     */
    public static Listener getListener(VersionCheckTask task) {
        // Lets the anonymous Runnables read the listener; the result may be null.
        return task.listener;
    }

    /**
     * アプリケーション自身のバージョンが一つ目のバージョンより古いか調べます.
     *
     * @return アプリケーション自身のバージョンの方が古いならtrue, それ以外はfalse
     */
    private boolean isPrimaryUsable() {
        // Starts false, so every early break reports "not usable".
        boolean result = false;
        do {
            if (StringUtils.isEmpty(primaryUrl)) break;

            // If primaryUrl equals this fixed string, no comparison is made and the result stays
            // false.
            if (!SubstringDecryptor.substring(122, "julsn").equals(primaryUrl)) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(StringDecryptor.regionMatches("", 3) + primaryUrl);
                }
                // Only strings matching this pattern reach StartupVersion parsing; others log in
                // debug builds and leave the result false.
                if (!Pattern.compile(SubstringDecryptor.substring(3, "]Xa-[&Un P#Rk;5")).matcher(primaryUrl).find()) {
                    if (AppLog.DEBUG) {
                        AppLog.logError(StringDecryptor.regionMatches("", 399));
                    }
                    break;
                }

                StartupVersion applicationVersion = new StartupVersion(AppVersion.getVersionName(context));
                StartupVersion remoteVersion = new StartupVersion(primaryUrl);
                // True only when the app is strictly older, e.g. app 1,2,3 against remote 1,3,0
                // gives 2 - 3 = -1 < 0.
                result = applicationVersion.compareVersions(remoteVersion) < 0;
            }
        } while (false);
        return result;
    }

    /**
     * アプリケーション自身のバージョンが二つ目のバージョンより古いか調べます.
     *
     * @return アプリケーション自身のバージョンの方が古いならtrue, それ以外はfalse
     */
    private boolean isFallbackUsable() {
        // Same rules as isPrimaryUsable, applied to fallbackUrl with its own fixed string and
        // pattern.
        boolean result = false;
        do {
            if (StringUtils.isEmpty(fallbackUrl)) break;

            if (!SubstringDecryptor.substring(55, "'6)4+").equals(fallbackUrl)) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(StringDecryptor.regionMatches("", -7) + fallbackUrl);
                }
                if (!Pattern.compile(StringDecryptor.regionMatches("ZYb,T'Vo'Q St:6", 4)).matcher(fallbackUrl).find()) {
                    if (AppLog.DEBUG) {
                        AppLog.logError(StringDecryptor.regionMatches("", 343));
                    }
                    break;
                }

                StartupVersion applicationVersion = new StartupVersion(AppVersion.getVersionName(context));
                StartupVersion remoteVersion = new StartupVersion(fallbackUrl);
                result = applicationVersion.compareVersions(remoteVersion) < 0;
            }
        } while (false);
        return result;
    }

    private void loadConfig() {
        // Defaults are set first, so they remain in mode 99, on a non-SUCCESS result, or on
        // DownloadException2.
        primaryUrl = StringDecryptor.regionMatches("4+6)8", 4);
        fallbackUrl = StringDecryptor.regionMatches("vixgz", 102);
        // モード 99 では既定値のまま
        if (EpubApplication.mode == 99) {
            return;
        }
        try {
            VersionInfoApi api = new VersionInfoApi();
            // Both fields are replaced together, and only on SUCCESS.
            if (api.request(context) == ApiResult.ResultCode.SUCCESS) {
                primaryUrl = api.primaryUrl;
                fallbackUrl = api.fallbackUrl;
            }
        } catch (DownloadException2 e) {
            // 既定値のまま
        }
    }

    @Override
    public Object doInBackground(Object[] os) {
        // The returned Runnable is what onPostExecute later receives.
        return createResult((Void[]) os);
    }

    public Runnable createResult(Void... params) {
        if (PortalInitializer.required) {
            PortalInitializer.initialize(context);
        }
        // Runs before loadConfig, so with too little space no version request is made and
        // onFailure is chosen.
        if (!StorageSpaceChecker.hasFreeSpace(1000000L, StorageConstants.STORAGE_PATH, context)) {
            return new Runnable() {
                @Override
                public void run() {
                    Listener listener = getListener(VersionCheckTask.this);
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            };
        }
        loadConfig();
        // The primary check takes precedence; the fallback is only examined when the primary check
        // is false.
        if (isPrimaryUsable()) {
            return new Runnable() {
                @Override
                public void run() {
                    Listener listener = getListener(VersionCheckTask.this);
                    if (null != listener) {
                        listener.onReady();
                    }
                }
            };
        }
        if (isFallbackUsable()) {
            return new Runnable() {
                @Override
                public void run() {
                    Listener listener = getListener(VersionCheckTask.this);
                    if (null != listener) {
                        listener.onFallback();
                    }
                }
            };
        }
        // Reached when both checks are false, e.g. empty strings, pattern mismatches, fixed-string
        // matches, or an app version not older.
        return new Runnable() {
            @Override
            public void run() {
                Listener listener = getListener(VersionCheckTask.this);
                if (null != listener) {
                    listener.onRetry();
                }
            }
        };
    }

    @Override
    public void onPostExecute(Object o) {
        postResult((Runnable) o);
    }

    public void postResult(Runnable result) {
        do {
            // The superclass hook runs before the cancellation check, so it runs even for
            // cancelled tasks.
            super.onPostExecute(result);
            if (isCancelled()) {
                break;
            }
            // Posting queues the callback on the handler's thread instead of running it here.
            handler.post(result);
        } while (false);
    }

    /**
     * At most one method is called for each uncancelled run.
     */
    public interface Listener {
        void onReady();

        void onFailure();

        void onFallback();

        void onRetry();
    }
}
