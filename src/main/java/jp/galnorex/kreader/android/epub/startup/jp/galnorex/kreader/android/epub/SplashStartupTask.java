package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookshelfManager;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.AccountStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubRecordStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PermissionPrompt;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.RecordSyncer;
import jp.galnorex.kreader.android.epub.startup.SplashActivity;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CacheFiles;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.LicenseChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.cdjapan.ebook.android.R;

import org.json.JSONException;

public class SplashStartupTask extends AsyncTaskWrapper
{
    private final SplashActivity activity;
    private final DatabaseHelper dbHelper;
    private Dialog progressDialog;
    private ImageView splashImage;
    private Uri launchUri;
    private boolean firstLaunch;
    public AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
    private boolean storageGranted;

    public SplashStartupTask(SplashActivity paramSplashActivity, Uri paramUri, boolean paramBoolean1, boolean paramBoolean2)
    {
        this.activity = paramSplashActivity;
        this.launchUri = paramUri;
        this.firstLaunch = paramBoolean1;
        this.storageGranted = paramBoolean2;
        this.dbHelper = new DatabaseHelper(paramSplashActivity.getApplicationContext());
    }

    private boolean isDbOpen(DatabaseHelper paramDatabaseHelper)
    {
        return paramDatabaseHelper.isNewDatabase();
    }

    private boolean isAccountChanged(AccountStore paramAccountStore)
    {
        return !paramAccountStore.getVersionName().equals(AppVersion.getVersionName(this.activity.getApplicationContext()));
    }

    private void showPermissionPrompt()
    {
        try
        {
            if (LicenseChecker.isEnabled() && AppPreferences.isPermissionPromptEnabled(this.activity))
                PermissionPrompt.show(this.activity, new SplashStartupTask$5(this));
        }
        catch (SilentException localSilentException)
        {
        }
    }

    private void prepareSchema(SQLiteDatabase paramSQLiteDatabase)
            throws IOException, DownloadException2, JSONException
    {
        if (AppLog.DEBUG)
        {
            AppLog.logInfo(StringDecryptor.regionMatches("", 5));
            BookshelfManager.create(paramSQLiteDatabase, this.activity).initialize();
            return;
        }
        BookshelfManager.create(paramSQLiteDatabase, this.activity).initialize();
    }

    private void upgradeDatabase(SQLiteDatabase paramSQLiteDatabase)
    {
        if (AppLog.DEBUG)
        {
            AppLog.logInfo(SubstringDecryptor.substring(1305, ""));
            BookshelfManager.create(paramSQLiteDatabase, this.activity).migrate();
            return;
        }
        BookshelfManager.create(paramSQLiteDatabase, this.activity).migrate();
    }

    private void runDatabaseMigration(SQLiteDatabase paramSQLiteDatabase)
            throws IOException, DownloadException2, JSONException
    {
        EpubDatabase localEpubDatabase = new EpubDatabase(paramSQLiteDatabase);
        EpubStore localEpubStore = new EpubStore(paramSQLiteDatabase);
        if ((localEpubDatabase.countRows() <= 0) || (localEpubStore.count() <= 0))
        {
            prepareSchema(paramSQLiteDatabase);
            upgradeDatabase(paramSQLiteDatabase);
            EpubDatabase2 localEpubDatabase2 = new EpubDatabase2(this.activity, paramSQLiteDatabase);
            Iterator localIterator = localEpubDatabase2.getBookIds().iterator();
            while (localIterator.hasNext())
            {
                Long localLong = (Long)localIterator.next();
                if (BookRepository.tutorialBookId != localLong)
                    localEpubDatabase2.removeBook(localLong);
            }
        }
    }

    private void prepareDatabase(SQLiteDatabase paramSQLiteDatabase)
            throws IOException, DownloadException2, JSONException
    {
        if (AppLog.DEBUG)
        {
            AppLog.logInfo(StringDecryptor.regionMatches("", 3));
            BookshelfManager.create(paramSQLiteDatabase, this.activity).update();
            return;
        }
        BookshelfManager.create(paramSQLiteDatabase, this.activity).update();
    }

    // Each environment accepts its own set of launch hosts; a first launch is always accepted.
    private boolean isSupportedHost()
    {
        if (EnvironmentCheck.isDebugEnvironment())
        {
            return this.firstLaunch
                    || this.launchUri.getHost().equals(SubstringDecryptor.substring(105, ""))
                    || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 217))
                    || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 265));
        }
        if (EnvironmentCheck.isSigned())
        {
            return this.firstLaunch
                    || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 170))
                    || this.launchUri.getHost().equals(SubstringDecryptor.substring(1, ""))
                    || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 6))
                    || this.launchUri.getHost().equals(SubstringDecryptor.substring(114, ""));
        }
        return this.firstLaunch
                || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 3))
                || this.launchUri.getHost().equals(SubstringDecryptor.substring(158, ""))
                || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 81))
                || this.launchUri.getHost().equals(StringDecryptor.regionMatches("", 61));
    }

    // Rewrites every entry whose stored position no longer matches its order in the cursor.
    private void migrateBookmarks(SQLiteDatabase paramSQLiteDatabase)
    {
        EpubDatabase2 localEpubDatabase2 = new EpubDatabase2(this.activity, paramSQLiteDatabase);
        BookmarkStore localBookmarkStore = new BookmarkStore(paramSQLiteDatabase);
        Iterator localIterator = localEpubDatabase2.getBookIds().iterator();
        while (localIterator.hasNext())
        {
            Long localLong = (Long)localIterator.next();
            ArrayList localArrayList1 = new ArrayList();
            ArrayList localArrayList2 = new ArrayList();
            ArrayList localArrayList3 = new ArrayList();
            Cursor localCursor = localEpubDatabase2.queryPositions(localLong);
            try
            {
                while (localCursor.moveToNext())
                {
                    localArrayList1.add(localCursor.getString(localCursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));
                    localArrayList2.add(Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex(SubstringDecryptor.substring(111, "")))));
                    localArrayList3.add(Boolean.valueOf(StringDecryptor.regionMatches("", 1961).equals(localCursor.getString(localCursor.getColumnIndex(SubstringDecryptor.substring(693, ""))))));
                }
                for (int i = 0; i < localArrayList1.size(); i++)
                {
                    if (((Integer)localArrayList2.get(i)).intValue() == i)
                        continue;
                    if (((Boolean)localArrayList3.get(i)).booleanValue())
                    {
                        localBookmarkStore.updatePosition((String)localArrayList1.get(i), i);
                        continue;
                    }
                    localEpubDatabase2.updatePosition((String)localArrayList1.get(i), i);
                }
            }
            finally
            {
                localCursor.close();
            }
        }
    }

    private void saveSetupPreferences()
    {
        try
        {
            SharedPreferences.Editor localEditor = this.activity.getApplicationContext().getSharedPreferences(StringDecryptor.regionMatches("tb{}eyi", 6), 0).edit();
            localEditor.putBoolean(SubstringDecryptor.substring(-63, "(1\u0002\"1#5\u001a,9?#?+"), true);
            localEditor.putBoolean(SubstringDecryptor.substring(99, "*7\u0015'3+!|~"), true);
            localEditor.commit();
            return;
        }
        catch (SilentException localSilentException)
        {
        }
    }

    private void saveLaunchPreferences()
    {
        try
        {
            SharedPreferences.Editor localEditor = this.activity.getApplicationContext().getSharedPreferences(SubstringDecryptor.substring(6, "tb{}eyi"), 0).edit();
            localEditor.putBoolean(SubstringDecryptor.substring(5, "luFn}oy^h}{\u007fcw"), true);
            localEditor.putBoolean(SubstringDecryptor.substring(92, "5.\u000e>4\"*uq"), true);
            localEditor.commit();
            return;
        }
        catch (SilentException localSilentException)
        {
        }
    }

    private void storeInitialPreference()
    {
        SharedPreferences localSharedPreferences = this.activity.getSharedPreferences(SubstringDecryptor.substring(-112, ""), 0);
        if (!CacheFiles.filesExist(this.activity))
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean(SubstringDecryptor.substring(1265, ""), true);
            localEditor.commit();
        }
    }

    private void finishMigration(SQLiteDatabase paramSQLiteDatabase)
            throws IOException, DownloadException2, JSONException
    {
        if (AppLog.DEBUG)
        {
            AppLog.logInfo(SubstringDecryptor.substring(5, ""));
            BookshelfManager.create(paramSQLiteDatabase, this.activity).refreshPackages();
            return;
        }
        BookshelfManager.create(paramSQLiteDatabase, this.activity).refreshPackages();
    }

    private void launchNextScreen()
    {
        try
        {
            Intent localIntent = new Intent(this.activity, BookshelfViewPagerActivity.class);
            AppPreferences.setOpenedFromLink(this.activity.getApplicationContext(), false);
            if (this.launchUri != null)
            {
                localIntent.putExtra(EnvironmentCheck.isDebugEnvironment() ? SubstringDecryptor.substring(6, "sua") : EnvironmentCheck.isSigned() ? SubstringDecryptor.substring(3, "vvl") : StringDecryptor.regionMatches("oiu", 58), this.launchUri);
                localIntent.putExtra(StringDecryptor.regionMatches("mk!3664", 190), this.firstLaunch);
                if (isSupportedHost())
                {
                    SharedPreferences.Editor localEditor = this.activity.getSharedPreferences(StringDecryptor.regionMatches("", 153), 0).edit();
                    localEditor.putBoolean(StringDecryptor.regionMatches("", 135), true);
                    localEditor.commit();
                    AppPreferences.setOpenedFromLink(this.activity.getApplicationContext(), true);
                }
            }
            this.activity.startActivity(localIntent);
            return;
        }
        catch (SilentException localSilentException)
        {
        }
    }

    private void startLicenseCheck()
    {
        try
        {
            AppPreferences.setLicenseChecked(this.activity.getApplicationContext(), false);
            new LicenseChecker(this.activity, false).check(false, new SplashStartupTask$6(this), new SplashStartupTask$7(this));
        }
        catch (SilentException localSilentException)
        {
        }
    }

    public Exception loadAppData(Void... paramArrayOfVoid)
    {
        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
        SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        AccountStore localAccountStore = new AccountStore(localSQLiteDatabase);
        RecordDao localRecordDao = new RecordDao(localSQLiteDatabase);
        EpubRecordStore localEpubRecordStore = new EpubRecordStore(localSQLiteDatabase);
        String str1 = this.activity.getApplicationContext().getSharedPreferences(this.activity.getPackageName(), 0).getString(SubstringDecryptor.substring(2257, "7;?1\u00057#0"), "");
        if (!str1.endsWith(StringDecryptor.regionMatches("emict", 3)))
            AppPreferences.saveLegacyValue(this.activity.getApplicationContext(), str1);
        showPermissionPrompt();
        try
        {
            if (isDbOpen(this.dbHelper))
            {
                AuthSession.initialize(this.activity, false);
                finishMigration(localSQLiteDatabase);
                localAccountStore.setVersionName(AppVersion.getVersionName(this.activity.getApplicationContext()));
                AppPreferences.setStartupStep(this.activity, 0);
                AppPreferences.setRefreshRequired(false, this.activity.getApplicationContext());
                return null;
            }
            runDatabaseMigration(localSQLiteDatabase);
            new RecordSyncer(this.activity.getApplicationContext()).sync(localRecordDao);
            if (!isAccountChanged(localAccountStore))
                return null;
            if (!AppPreferences.isStorageSetupDone(this.activity.getApplicationContext()))
            {
                int[] arrayOfInt = { 0, 1, 2 };
                for (int i = 0; i < arrayOfInt.length; i++)
                {
                    if (AppPreferences.isStorageInitialized(this.activity.getApplicationContext(), arrayOfInt[i]))
                        continue;
                    int j = BookPaths.setUpStorage(this.activity.getApplicationContext(), arrayOfInt[i], -1, localRecordDao);
                    AppPreferences.markStorageInitialized(this.activity.getApplicationContext(), arrayOfInt[i]);
                    if (EnvironmentCheck.isSigned())
                        localRecordDao.resetStorage(arrayOfInt[i]);
                    else
                        localEpubRecordStore.resetStorage(arrayOfInt[i]);
                    if (AppLog.DEBUG)
                        AppLog.logDebug(StringDecryptor.regionMatches("", 87) + j);
                }
                AppPreferences.setStoragesInitialized(this.activity.getApplicationContext(), true);
            }
            if (!EnvironmentCheck.isSigned())
                storeInitialPreference();
            saveLaunchPreferences();
            saveSetupPreferences();
            prepareDatabase(localSQLiteDatabase);
            String str2 = localAccountStore.getVersionName();
            AppPreferences.setPreviousVersionName(this.activity, str2);
            localAccountStore.setVersionName(AppVersion.getVersionName(this.activity.getApplicationContext()));
            AppPreferences.setStartupStep(this.activity, 0);
            PageViewActivity.viewerState.reset();
            AppPreferences.setUpdateNoticePending(this.activity.getApplicationContext(), true);
            AppPreferences.setShelfRefreshPending(this.activity.getApplicationContext(), true);
            migrateBookmarks(localSQLiteDatabase);
            Version localVersion1 = new Version(AppVersion.getVersionName(this.activity.getApplicationContext()));
            Version localVersion2 = new Version(AppPreferences.getLastVersionName(this.activity.getApplicationContext()));
            if (new Version(StringDecryptor.regionMatches("-3.1p", 60)).compareVersions(localVersion2) == 0)
                if (localVersion1.compareVersions(new Version(StringDecryptor.regionMatches("nnpls", 95))) >= 0)
                {
                    AppPreferences.resetViewerSettings(this.activity.getApplicationContext());
                    AppPreferences.resetLayoutSettings(this.activity.getApplicationContext());
                }
            try
            {
                this.activity.setRequestedOrientation(-1);
                return null;
            }
            catch (IllegalStateException localIllegalStateException)
            {
                return null;
            }
        }
        catch (IOException localIOException)
        {
            if (AppLog.DEBUG)
                AppLog.logException(SubstringDecryptor.substring(273, ""), localIOException);
            return localIOException;
        }
        catch (DownloadException2 localDownloadException)
        {
            if (AppLog.DEBUG)
                AppLog.logException(StringDecryptor.regionMatches("", 779), localDownloadException);
            return localDownloadException;
        }
        catch (JSONException localJSONException)
        {
            if (AppLog.DEBUG)
                AppLog.logException(SubstringDecryptor.substring(5, ""), localJSONException);
            return localJSONException;
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        this.progressDialog = new SplashDialog(this.activity);
        this.splashImage = new ImageView(this.activity);
        if (EnvironmentCheck.isDebugEnvironment())
        {
            this.progressDialog.setContentView(R.layout.splash);
        }
        else
        {
            this.splashImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.splash));
            this.progressDialog.setContentView(this.splashImage);
        }
        this.progressDialog.setOwnerActivity(this.activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.getWindow().setLayout(-1, -1);
        this.progressDialog.show();
    }

    @Override
    public void onPostExecute(Object paramObject)
    {
        try
        {
            handleLoadResult((Exception)paramObject);
            return;
        }
        catch (SilentException localSilentException)
        {
        }
    }

    public void handleLoadResult(Exception paramException)
    {
        this.progressDialog.dismiss();
        this.dbHelper.close();
        try
        {
            Thread.sleep(2000L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
        if (paramException == null)
        {
            if (!this.storageGranted)
            {
                new AlertDialog.Builder(this.activity).setMessage(R.string.STORAGE_PERMISSION_NOT_GRANTED_MESSAGE).setCancelable(false).setPositiveButton(R.string.OK, new SplashStartupTask$1(this)).show();
                return;
            }
            launchNextScreen();
            AppPreferences.setLaunchCompleted(this.activity.getApplicationContext(), Boolean.valueOf(true));
            this.activity.finish();
            return;
        }
        this.progressDialog.dismiss();
        if ((paramException instanceof IOException))
            new AlertDialog.Builder(this.activity).setMessage(R.string.DATA_INITIALIZER_7).setPositiveButton(R.string.OK, new SplashStartupTask$2(this)).show();
        if ((paramException instanceof DownloadException2))
            new AlertDialog.Builder(this.activity).setMessage(R.string.DATA_INITIALIZER_9).setPositiveButton(R.string.OK, new SplashStartupTask$3(this)).show();
        if ((paramException instanceof JSONException))
            new AlertDialog.Builder(this.activity).setMessage(R.string.DATA_INITIALIZER_11).setPositiveButton(R.string.OK, new SplashStartupTask$4(this)).show();
    }

    public static void openMainScreen(SplashStartupTask paramSplashStartupTask)
    {
        paramSplashStartupTask.launchNextScreen();
    }

    public static void performStartup(SplashStartupTask paramSplashStartupTask)
    {
        paramSplashStartupTask.startLicenseCheck();
    }

    @Override
    public Object doInBackground(Object[] paramArrayOfObject)
    {
        try
        {
            return loadAppData((Void[])paramArrayOfObject);
        }
        catch (SilentException localSilentException)
        {
            return null;
        }
    }

    public static SplashActivity getActivity(SplashStartupTask paramSplashStartupTask)
    {
        return paramSplashStartupTask.activity;
    }
}
