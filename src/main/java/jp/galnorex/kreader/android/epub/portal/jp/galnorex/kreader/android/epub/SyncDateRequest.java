package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDateRequest extends BaseRequest {
    private Context context;
    private String deviceId;
	private String token;
	private String accountId;
	private Date date;
    private EpubStore database;

    public SyncDateRequest(String deviceId, String token, String accountId, EpubStore database, Context context) {
        this.deviceId = deviceId;
        this.token = token;
        this.accountId = accountId;
        this.database = database;
        this.context = context;
    }

    // Comma-separated list of item names, falling back to the item id when the name is empty
    private final String joinIds(List<EpubStore.Item> items) {
        try {
            StringBuilder sb = new StringBuilder();
            for (EpubStore.Item item : items) {
                if (StringUtils.isEmpty(item.name)) {
                    sb.append(String.valueOf(item.itemId));
                } else {
                    sb.append(item.name);
                }
                sb.append(",");
            }
            return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        } catch (ParseFailureException3 e) {
            return null;
        }
    }

    public Date fetchDate() throws ApiException {
        try {
            String url = ApiResult.buildUrl(StringDecryptor.regionMatches("r;/uccsm*k~'kedg~fj|wav`:beywiz\u007fiwpn.alihos", 125));
            Map<String, String> params = new HashMap<>();
            params.put(SubstringDecryptor.substring(80, "#4&\u001a0"), deviceId);
            params.put(StringDecryptor.regionMatches("szhdBh", 39), token);
            params.put(StringDecryptor.regionMatches("ub|Gkfi", 6), accountId);
            params.put(SubstringDecryptor.substring(1419, "icbe|xt~ugzdc"), joinIds(database.getAllItems()));
            ResultCode result = executeFormRequest(url, params, this.context);
            if (ResultCode.SUCCESS.equals(result)) {
                return date;
            }
            throw new ApiException(SubstringDecryptor.substring(3, "eeljbl)~ymc}nse{|z5sy|"), result);
        } catch (ParseFailureException3 e) {
            return null;
        }
    }

	@Override
	public ResultCode parseJson(JSONObject objects, Object... args) throws JSONException, ApiException {
		try {
			date = JsonHelper.optDate(SubstringDecryptor.substring(164, "w`rRxmk\u007fiYgbu"), objects);
		} catch (ParseFailureException3 e) {
			return null;
		}

		return ResultCode.SUCCESS;
	}

	@Override
	public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
		try {
			switch (response.getStatusLine().getStatusCode()) {
				case 200: {
					return super.handleResponse(response, args);
				}
				case 400: {
					return super.handleResponse(response, args);
				}
				case 409: {
					throw new ApiException(StringDecryptor.regionMatches("3=<?&>24?\t>(}::,$6& ", 1617), ResultCode.CONFLICT);
				}
				default: {
					throw new ApiException(StringDecryptor.regionMatches("%'&!8$(\")\u00034&s00:2,<>", 103), ResultCode.FAILURE);
				}
			}
		} catch (ParseFailureException3 e) {
			return null;
		}
	}
}
