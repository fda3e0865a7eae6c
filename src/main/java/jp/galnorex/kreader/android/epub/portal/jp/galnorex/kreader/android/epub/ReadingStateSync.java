package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingStateSync extends AuthenticatedRequestHandler {

	// 空文字
	public static final String EMPTY = "";

	public String url = null;

	public int revision = 0;

	/**
	 * コンテキストを注入する
	 */
	private final Context context;

	/**
	 * 永続化ストレージを扱う
	 */
	private final BookRepository dataStore;

	private final String accountId;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param dataStore
	 * @param accountId
	 */
	public ReadingStateSync(final Context context, final BookRepository dataStore, final String accountId) {
		this.context = context;
		this.dataStore = dataStore;
		this.accountId = accountId;
	}

	@Override
	public int getPriority() {
		return 1000;
	}

	@Override
	public ResultCode checkStatus(final HttpResponse response, final Object... context) throws DownloadException2 {
		final int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case 200:
			break;
		case 400:
			return ResultCode.FAILURE;
		case 401:
			// 認証エラーが発生した場合
			return ResultCode.UNAUTHORIZED;
		default:
			if (status > 400) {
				if (status > 499) {
					return ResultCode.FAILURE;
				}
				return ResultCode.CLIENT_ERROR;
			}
			return ResultCode.FAILURE;
		}
		return super.checkStatus(response, context);
	}

	@Override
	public ResultCode applyJson(final JSONObject response, final Object... context) throws JSONException, DownloadException2 {
		if (!response.isNull(StringDecryptor.decrypt("yiljf~vAguasd", 1323))) {
			final JSONArray readingStates = response.getJSONArray(SubstringDecryptor.decrypt(96, "2$#'-+!\u0014<(>.?"));
			if (readingStates != null) {
				final DatabaseHelper helper = new DatabaseHelper(this.context);
				final SQLiteDatabase db1 = helper.getWritableDatabase();
				final EpubDatabase2 dataStore = new EpubDatabase2(db1);
				db1.beginTransaction();
				try {
					for (int i = 0, l = readingStates.length(); i < l; i++) {
						final JSONObject o = (JSONObject) readingStates.get(i);
						final String isbn = o.getString(SubstringDecryptor.decrypt(6, "dhgbCo"));
						final String userId = o.isNull(StringDecryptor.decrypt("l`\u007fz\u007frf~", 14)) ? null : o.getString(StringDecryptor.decrypt("wyxst{iw", 21));
						final Integer step = JsonHelper.optInt(StringDecryptor.decrypt(".03(6*++", 94), -1, o);
						final boolean completed = JsonHelper.optBoolean(SubstringDecryptor.decrypt(93, ">120-'7!!"), false, o);
						// 新規更新日時を元にして既に保持している同期情報とどちらが新しいか判断する
						final Time newTime = new Time();
						long newDate = 0L;
						if (!o.isNull(SubstringDecryptor.decrypt(5, "igt|[ojhIo{u"))) {
							if (newTime.parse3339(o.getString(SubstringDecryptor.decrypt(16, "|pagFpws\\xn~")))) {
								newDate = newTime.toMillis(true);
								if (AppLog.DEBUG) {
									AppLog.logInfo(StringDecryptor.decrypt("", 4) + o.getString(StringDecryptor.decrypt("=3  \u000736<\u001d;/9", -47)));
								}
								// 現在保持している進捗更新日時
								final long oldDate = dataStore.findId(o.getString(SubstringDecryptor.decrypt(3, "akjmNl")));
								if (newDate <= oldDate) {
									if (AppLog.DEBUG) {
										AppLog.logInfo(SubstringDecryptor.decrypt(703, ""));
									}
								} else if (dataStore.save2(isbn, userId, newDate)) {
									// 既にこの時点で保持されている情報より新しい情報が来たと判断する
									dataStore.deleteById(isbn);
								}
							}
						}
						// 現在保持している情報が古い場合のみ新しい情報として保持する
						final Time oldTime = new Time();
						if (!o.isNull(SubstringDecryptor.decrypt(3, "svjaumzyOmyk"))) {
							if (oldTime.parse3339(o.getString(StringDecryptor.decrypt("svjaumzyOmyk", 3)))) {
								final long oldDate = oldTime.toMillis(true);
								if (AppLog.DEBUG) {
									AppLog.logInfo(SubstringDecryptor.decrypt(6, "") + o.getString(SubstringDecryptor.decrypt(3, "svjaumzyOmyk")));
								}
								// 現在保持している進捗更新日時
								final long newDate2 = dataStore.findId2(o.getString(StringDecryptor.decrypt("gihc@n", 5)));
								if (oldDate > newDate2) {
									// 既にこの時点で保持されている情報より新しい情報が来たと判断する
									if (dataStore.saveProgress(isbn, userId, newDate, step, completed, oldDate)) {
										dataStore.deleteById(isbn);
										if (AppLog.DEBUG) {
											AppLog.logDebug(StringDecryptor.decrypt("", 10));
										}
									} else {
										if (AppLog.DEBUG) {
											AppLog.logDebug(StringDecryptor.decrypt("", 23));
										}
									}
								} else {
									if (AppLog.DEBUG) {
										AppLog.logInfo(StringDecryptor.decrypt("", -101));
									}
								}
							}
						}
					}
					db1.setTransactionSuccessful();
				} finally {
					db1.endTransaction();
					// ROLLBACK() do nothing (is done automatically when a transaction is ended while it is still marked as failed)
				}
			}
		}
		if (!response.isNull(SubstringDecryptor.decrypt(-38, "4>$)\u000b-,"))
				&& !StringUtils.isEmpty(response.getString(StringDecryptor.decrypt(":0.#\r+6", -44)))) {
			url = response.getString(SubstringDecryptor.decrypt(30, "pzxuWqh"));
			if (!response.isNull(StringDecryptor.decrypt("wcqazcdb", 5))) {
				revision = response.getInt(SubstringDecryptor.decrypt(3, "qasotafd"));
			}
			return fetchState();
		}
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.decrypt("", -83));
		}
		return ResultCode.SUCCESS;
	}

	/**
	 * サーバ情報を取得する
	 */
	public ResultCode fetchState() throws DownloadException2 {
		try {
			Context context = this.context;
			// ベース取得
			String url = this.url;
			if (url == null) {
				// 同期情報のリビジョン
				final Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(StringDecryptor.decrypt("zl|b\u007fdaa", 40), Integer.toString(revision));
				parameters.put(SubstringDecryptor.decrypt(5, "hg\u007f[`pn"), StringDecryptor.decrypt("(*+", 441));
				parameters.put(StringDecryptor.decrypt("~cbmvjqOc", 1311), accountId);
				url = ApiResult.buildUrl(SubstringDecryptor.decrypt(4, "+`vrjhzb#`w btsw}{qdlxn~3qwlt"));
				return executeRequest(url, parameters, context);
			}
			return executeRequest(url, null, context);
		} catch (final SearchException e) {
			return null;
		}
	}

}
