package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.Time;

import java.util.HashMap;

import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.RequestException;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequest extends BaseRequest {
	private final EpubDatabase2 store;
	private final Context context;
	
	private final String bookId;
	
	public ContentRequest(Context context, EpubDatabase2 store, String bookId) {
		this.context = context;
		this.store = store;
		this.bookId = bookId;
	}
	
	private final int getStatusCode2 (HttpResponse response) {
		// Debug builds may report 408 in place of the real status
		if(AppLog.DEBUG && AppPreferences.isTimeoutForced(context)) {
			return 408;
		}
		
		return response.getStatusLine().getStatusCode();
	}
	
	@Override
	public int getTimeout() {
		return 10000;
	}
	
	@Override
	public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
		String recordId = json.getString(StringDecryptor.regionMatches("')(#\u0000.", 101));
		String optionalValue = null;
		if(!json.isNull(SubstringDecryptor.substring(2223, "m\u007f~y~ug}"))) {
			optionalValue = json.getString(SubstringDecryptor.substring(185, "{utwp\u007fm+"));
		}
		
		Integer optionalInt = JsonHelper.optInt(StringDecryptor.regionMatches("yexeyg`~", 9), -1, json);
		boolean flag = JsonHelper.optBoolean(StringDecryptor.regionMatches("~qr0-'7!!", 189), false, json);
		Long lastReadAt = Long.valueOf(0L);
		
		Time time = new Time();
		if (!json.isNull(SubstringDecryptor.substring(204, " ,=;\u0002437\u00104\"2"))) {
			if(time.parse3339(json.getString(StringDecryptor.regionMatches("q\u007fltSgb`Agsm", 285)))) {
				lastReadAt = Long.valueOf(time.toMillis(true));
				if(AppLog.DEBUG) {
					AppLog.logInfo(StringDecryptor.regionMatches("", 765) + json.getString(SubstringDecryptor.substring(6, "jf{}XnmiJndt")));
				}
				
				Long storedLastReadAt = Long.valueOf(this.store.findId(recordId));
				if(lastReadAt > storedLastReadAt) {

					if(this.store.updateLastRead(recordId, optionalValue, lastReadAt)) {
						this.store.deleteRecordById(recordId);
					}
				} else if(AppLog.DEBUG) {
					AppLog.logInfo(SubstringDecryptor.substring(168, ""));
				}
			}
		}
		
		time = new Time();
		if (!json.isNull(StringDecryptor.regionMatches("edx\u007fk\u007fhoY\u007fke", 21))) {
			if(time.parse3339(json.getString(StringDecryptor.regionMatches("twi`zlyxHlzj", 4)))) {
				Long progressAt = Long.valueOf(time.toMillis(true));
				if(AppLog.DEBUG) {
					AppLog.logInfo(SubstringDecryptor.substring(5, "") + json.getString(SubstringDecryptor.substring(91, "+.29-%21\u0007%1#")));
				}
				
				Long storedProgressAt = Long.valueOf(this.store.findId2(recordId));
				if (progressAt > storedProgressAt) {
					if(!this.store.saveProgress(recordId, optionalValue, lastReadAt.longValue(), optionalInt.intValue(), flag, progressAt.longValue())) {						
						if(AppLog.DEBUG) {
							AppLog.logDebug(SubstringDecryptor.substring(1275, ""));
						}
						
						return ResultCode.SUCCESS;
					}
					
					this.store.deleteRecordById(recordId);
					if(!AppLog.DEBUG) {
						return ResultCode.SUCCESS;
					}
					
					AppLog.logDebug(SubstringDecryptor.substring(4, ""));
					
					return ResultCode.SUCCESS;
				}
				
				if(AppLog.DEBUG) {
					AppLog.logInfo(SubstringDecryptor.substring(207, ""));
				}
			}
		}
		
		return ResultCode.SUCCESS;
	}

	public ResultCode execute() throws ApiException {
		try {
			String path = String.format(ApiResult.resolve(SubstringDecryptor.substring(45, "\"k\u007fessc}:{n7k\u007fzxtpx35#7!jc4")), new Object[]{this.bookId});
			// the device's bookmark goes with the request: the server keeps the newer one and answers its state
			HashMap<String, String> local = new HashMap<String, String>();
			long lastReadAt = this.store.findId(this.bookId);
			if (lastReadAt > 0L) {
				Time time = new Time(Time.TIMEZONE_UTC);
				time.set(lastReadAt);
				local.put(StringDecryptor.regionMatches("akjmji{a", 3), this.store.findValue(this.bookId));
				local.put(SubstringDecryptor.substring(5, "igt|[ojhIo{u"), time.format3339(false));
			}
			return this.post(path, local, this.context);
		} catch (RequestException e) {
			return null;
		}
	}

	@Override
	public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
		try {
			switch (this.getStatusCode2(response)) {
			case HttpStatus.SC_OK:
				return super.handleResponse(response, args);

			case HttpStatus.SC_NOT_FOUND:
				if(AppLog.DEBUG) {
					AppLog.logInfo(StringDecryptor.regionMatches("", 7));
				}
				
				this.store.deleteByPath(this.bookId);
				return ResultCode.NOT_FOUND;

			case 408:
					return ResultCode.TIMEOUT;

			default:
				return ResultCode.HTTP_ERROR;
			}

		} catch (RequestException e) {
			return null;
		}
	}
}
