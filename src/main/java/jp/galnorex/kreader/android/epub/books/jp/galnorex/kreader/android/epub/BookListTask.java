package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiServiceException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRegistration;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DatabaseSyncTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalCheckedException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SyncTask;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.ReflectiveProgressDialog;
import jp.cdjapan.ebook.android.R;

public class BookListTask extends AsyncTaskWrapper {

	public static boolean forceRefresh = false;
	
	static private boolean tokenRefreshed = false;

	static private int archivedCount = 0;

	final public BookRepository database;

	final public EpubDatabase accountStore;
	
	final public Activity activity;

	final private SharedPreferences preferences;

	private final boolean skipArchive;
	
	private ProgressDialog progressDialog;

	private Dialog waitDialog;

	private boolean refreshRequested;

	final private ToastListener toastListener;

	public static interface ToastListener {

		void onToastReady(Toast toast);

	}

	public BookListTask(BookRepository database, EpubDatabase accountStore,
			Activity activity, ToastListener toastListener) {

		this(database, accountStore, activity, toastListener, false);

	}

	public BookListTask(BookRepository database, EpubDatabase accountStore,
			Activity activity, ToastListener toastListener,
			boolean refreshRequested) {

		this.database = database;

		this.accountStore = accountStore;

		this.activity = activity;

		this.toastListener = toastListener;

		this.preferences = activity
				.getApplicationContext()
				.getSharedPreferences(StringDecryptor.regionMatches(" 6'!9%=", -14),
						Context.MODE_PRIVATE);

		this.skipArchive = preferences.getBoolean(StringDecryptor
				.regionMatches("6s@dwawTb{}eyi", -1), false);

		archivedCount = 0;

		this.refreshRequested = refreshRequested;

	}

	@Override
	public void onPreExecute() {

		super.onPreExecute();

		if (!forceRefresh) {

			((EpubApplication) activity.getApplication()).setBookListLoading(true);

			if (!skipArchive) {

				this.waitDialog = createWaitDialog();

				this.waitDialog.setCancelable(false);

				this.waitDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								BookListTask.this.cancel(true);

							}

						});

				this.waitDialog.show();

			} else {

				progressDialog = createProgressDialog();

				progressDialog.setIndeterminate(false);

				progressDialog
						.setTitle(R.string.BOOK_LIST_PROGRESS_DIALOG_TITLE);

				progressDialog.setMessage(activity
						.getString(R.string.BOOK_LIST_PROGRESS_DIALOG_MESSAGE));

				progressDialog.setMax(database.getBookCount());

				progressDialog.setCancelable(false);

				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				progressDialog.show();

			}

		}

		forceRefresh = false;

		if (activity instanceof BookListActivity) {

			handler = new Handler();

		}

	}

	public ProgressDialog createProgressDialog() {

		return new ReflectiveProgressDialog(activity);

	}

	public Dialog createWaitDialog() {

		return new LoadingDialog(activity);

	}

	private Handler handler;

	private boolean hasStoredTokens() {

		final String accessToken = AppPreferences
				.getAccessToken(activity.getApplicationContext());

		final String refreshToken = AppPreferences
				.getRefreshToken(activity.getApplicationContext());

		return StringUtils.isNotEmpty(accessToken)
				&& StringUtils.isNotEmpty(refreshToken);

	}

	public static void addArchivedCount(int additionalCount) {

		archivedCount += additionalCount;

	}

	public static void markForceRefresh() {
		BookListTask.forceRefresh = true;
	}

	public static class LoadException extends Exception {

		public LoadException() {
			super();
		}

		public LoadException(String message) {
			super(message);
		}

		public LoadException(String message, int code) {
			super(message);
		}

		public LoadException(String message, Throwable throwable) {
			super(message, throwable);
		}

		public LoadException(Throwable throwable) {
			super(throwable);
		}

	}

	public Exception loadBooks(Void... params) {

		Exception result = null;

        boolean isAuthorized = new AuthClient(activity).isAuthorized();
        if(isAuthorized) {
            try {
                ApiResult.ResultCode resultCode = ApiResult.ResultCode.SUCCESS;

                if (database != null) {

                    SyncTask v2SyncTask = new SyncTask(
                            activity.getApplicationContext(), database, progressDialog);

                    SharedPreferences.Editor editor = preferences.edit();

                    resultCode = v2SyncTask.sync(skipArchive);

                    if (ApiResult.ResultCode.SUCCESS == resultCode) {

                        editor.putBoolean(SubstringDecryptor.substring(2655, "63\u0000$7!7\u0014\";=%9)"), false);
                        editor.putBoolean(SubstringDecryptor.substring(141, "d}_qeq{\" "), false);
                        editor.commit();

                        if (skipArchive) {

                            if (AppLog.DEBUG) {

                                AppLog.logDebug(SubstringDecryptor.substring(22, "")
                                        + skipArchive);

                            }

                            tokenRefreshed = true;
                        }

                        int errorCount = AppPreferences.getErrorCount(activity);
                        AppPreferences.setErrorCount(activity, errorCount + 1);
                    }
                }

                if (accountStore != null && ApiResult.ResultCode.SUCCESS == resultCode) {

                    resultCode = DatabaseSyncTask.fetch(activity, accountStore);

                }

                if (ApiResult.ResultCode.TOKEN_ERROR == resultCode) {
                    result = new ApiServiceException();

                } else if (ApiResult.ResultCode.SUCCESS != resultCode) {
                    result = new LoadException();

                }
            } catch (DownloadException2 e) {
                result = e;

                if (AppLog.DEBUG) {

                    AppLog.logError(StringDecryptor.regionMatches("", -24) + e);

                }

            }
        } else {
            if (AppPreferences.isLoggedIn(activity.getApplicationContext())) {
                result = new ApiServiceException();
            }
            AppPreferences.setErrorCount(activity, 0);
        }

		if (!isCancelled()) {
			if (activity instanceof BookListActivity) {
				final Runnable r = new Runnable() {

					@Override
					public void run() {
						((BookListActivity) activity).refreshBookList();

					}

				};

				handler.post(r);

			}

		}

		return result;

	}

	@Override
	public Object doInBackground(Object... params) {

		return loadBooks();

	}

	@Override
	public void onPostExecute(Object result) {

		showResult((Exception) result);

	}

	public void showResult(Exception result) {

		if (waitDialog != null) {

			waitDialog.dismiss();
        }

		if (progressDialog != null) {

			progressDialog.dismiss();
        }

		final Toast toast;

		if (archivedCount > 0) {

			toast = Toast.makeText(activity.getApplicationContext(), activity
					.getApplicationContext().getString(
							R.string.ARCHIVE_BOOKS_COUNT_MESSAGE,
							archivedCount), Toast.LENGTH_SHORT);

		} else {

			toast = null;

		}

		BookListNotifier.notifyLoaded(activity.getApplicationContext(), true,
				this.refreshRequested);

		((EpubApplication) activity.getApplication()).setBookListLoading(false);

		toastListener.onToastReady(toast);

		if (result instanceof ApiServiceException) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)

					.setTitle(R.string.TOKEN_REFRESH_ERROR_TITLE)

					.setMessage(R.string.TOKEN_REFRESH_ERROR)

					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									BookListTask.markForceRefresh();

									activity.finish();

								}

							}).setNegativeButton(R.string.CANCEL, null);

			builder.show();

		} else if (hasStoredTokens() && (result instanceof DownloadException2)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)

					.setMessage(R.string.NETWORK_ERROR)

					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									activity.finish();

								}

							});

			builder.show();

		} else if (result instanceof PortalCheckedException) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)

					.setMessage(R.string.NETWORK_ERROR)

					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									activity.finish();

								}

							});

			builder.show();

		}

		if (!tokenRefreshed
				&& AppPreferences.getErrorCount(activity) != 1) {

			return;

		}

		if (tokenRefreshed) {

			tokenRefreshed = false;

			if (AppLog.DEBUG) {

				AppLog.logDebug(StringDecryptor.regionMatches("", 4));

			}

		}

		if (((EpubApplication) activity.getApplicationContext()).getSession()
				.isRegistrationPending()) {

			if (AppLog.DEBUG) {

				AppLog.logDebug(StringDecryptor.regionMatches("", 152));

			}

            BookRegistration.register(activity, (EpubDatabase2) this.database, "",
                    new  BookRegistration.BookRegisterCallback() {
                        @Override
                        public void complete(final boolean isEmptyResult) {}
                    });
        }

	}

}
