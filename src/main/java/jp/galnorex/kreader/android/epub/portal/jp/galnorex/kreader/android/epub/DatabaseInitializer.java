/*
 * Runs start-up work from the constructor and reports through a StateListener. When the
 * init-pending preference is set and the app is in the foreground, an authorized user gets the
 * database opened and a series update started. If the environment check fails, a news update and
 * an optional update check also run, and each ends in an authenticated call. The pending flag is
 * then cleared. In other cases onSuccess is called, but only when the app is not signed. The
 * listener can receive several callbacks, because the series update, the database-disabled path
 * and each startTask report separately.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfState;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubBookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ProcessChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class DatabaseInitializer {

	// true while this object holds a database it opened itself
	private boolean initialized;

	private Context context;

	/**
	 * Created once, on the first openDatabase that builds its own repository. The database field
	 * is obtained together with it.
	 */
	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase database = null;

	/**
	 * Replaced by an EpubDatabase2 in openDatabase when it starts out null or as an
	 * EpubBookDatabase.
	 */
	private BookRepository repository = null;

	private StateListener listener;

	public DatabaseInitializer(Context context,
			BookRepository repository,
			StateListener listener)
	{
		this.initialized = false;

		this.context = context;
		this.repository = repository;

		this.listener = listener;

		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(-74, "") + AppPreferences
					.isInitPending(context));
		}

		// Gates the whole foreground start-up path.
		boolean dbExist = AppPreferences.isInitPending(context);

		if (dbExist) {

			boolean isForeground = ProcessChecker.isAppInForeground(context);

			if (isForeground) {
				AuthClient authClient = new AuthClient(context);
				boolean auth = authClient.isAuthorized();

				if (auth) {

					this.openDatabase();

					boolean isEnableSign = EnvironmentCheck.isEnvironmentOk();

					// The fetch and update tasks run only when isEnvironmentOk returns false.
					if (!isEnableSign) {
						this.fetchAll();

						// The update check also needs three things: the bookshelf must not be
						// busy, the preference must be enabled, and the application must not have
						// marked the check as done.
						if (!BookshelfState.isBusy()
								&& AppPreferences.isUpdateCheckEnabled(context)
								&& !((EpubApplication) context
										.getApplicationContext())
										.isUpdateCheckDone()) {
							this.checkUpdates();
						}
					}
				}

				// Cleared whether or not authorization succeeded. A later construction therefore
				// skips this path and goes to the signed check.
				AppPreferences.setInitPending(context, false);
				return;
			}

		}

		// Reached when the pending flag is unset or the app is in the background.
		boolean isSigned = EnvironmentCheck.isSigned();

		if (!isSigned) {
			this.listener.onSuccess();
		}

	}

	private void fetchData() {
		try {

			NewsUpdater.update(this.context,
					new NewsUpdater.NewsUpdatedListener() {

						@Override
						public void onFinished() {
							// Starts the authenticated call with an empty URL once the news update
							// finishes.
							DatabaseInitializer.this.startTask("");
						}

					});

		} catch (PortalTaskFailure e) {
			// NOP
		}
	}

	private void checkUpdates() {
		try {

			UpdateChecker.check(this.context,
					new UpdateChecker.UpdateCheckListener() {

						@Override
						public void onFinished() {
							DatabaseInitializer.this.startTask("");
						}

					});

		} catch (PortalTaskFailure e) {
			// NOP
		}
	}

	private void fetchAll() {
		this.fetchData();

	}

	private void openDatabase() {

		EpubApplication app = (EpubApplication) this.context
				.getApplicationContext();

		if (app.getConfig()
				.isDatabaseEnabled()) {

			// This object opens its own database only when the repository is null or an
			// EpubBookDatabase. Otherwise the given repository is kept and initialized stays
			// false, so the callback won't close a database this object didn't open.
			if (this.repository == null
					|| this.repository instanceof EpubBookDatabase) {

				if (this.dbHelper == null) {

					this.dbHelper = new DatabaseHelper(
							this.context);

					this.database = this.dbHelper
							.getWritableDatabase();

				}

				this.repository = new EpubDatabase2(
						this.database);

				this.initialized = true;

			} else {

				this.initialized = false;

			}

			// Runs with the current repository and the stored account id. Its callback closes the
			// database only if this object opened it, then calls onFinish.
			SeriesUpdater.update(this.context, this.repository,
					AppPreferences.getAccountId(this.context),
					new SeriesUpdater.SeriesUpdateCheck() {

						@Override
		    		public void onFinished() {
							if (DatabaseInitializer.this.initialized) {
								DatabaseInitializer.this.closeDatabase();
							}

							DatabaseInitializer.this.listener.onFinish();
						}

					});

			return;
		}

		// With the database disabled, onFinish fires at once and no series update runs.
		this.listener.onFinish();

	}

	/**
	 * Calls onFinish when the authenticated call succeeds and onFailure when it fails. A
	 * PortalTaskFailure is ignored, and then neither callback fires.
	 */
	private void startTask(String url) {

		try {

			AuthedApiCaller.call(this.context, url,
					new AuthedApiCallHandler()
					{

						@Override
						public void onFinished() {
							DatabaseInitializer.this.listener.onFinish();
						}

						@Override
		    	  public void onFail() {
							DatabaseInitializer.this.listener.onFailure();
						}

					});

		} catch (PortalTaskFailure e) {
			// NOP
		}
	}

	private void closeDatabase() {

		// Clearing the reference makes a second close do nothing.
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}

	}

	public static interface StateListener {

		public void onFinish();
		public void onSuccess();
		public void onFailure();

	}

}
