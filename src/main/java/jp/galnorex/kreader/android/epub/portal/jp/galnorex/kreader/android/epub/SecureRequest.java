package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SecureRequest extends BaseRequest {
	private static String endpointFormat;
	private static SecureRequest instance;

	static {
		try {
			instance = new SecureRequest();
			endpointFormat = ApiResult.resolve(SubstringDecryptor.decode(-45, "|1%#59)3t/8=*2$mf7"));
		} catch (ServerException e) {
		}
	}

	private static Map<String, String> buildDeviceInfo(Context context) {
		try {
			HashMap<String, String> deviceInfo = new HashMap<String, String>();
			deviceInfo.put(SubstringDecryptor.decode(50, "p|ugr"), Build.BOARD);
			deviceInfo.put(SubstringDecryptor.decode(6, "duign"), Build.BRAND);
			deviceInfo.put(StringDecryptor.decrypt("qcaTt~", 146), Build.CPU_ABI);
			deviceInfo.put(StringDecryptor.decrypt("bb~`in", 6), Build.DEVICE);
			deviceInfo.put(SubstringDecryptor.decode(95, ";)22/%<"), Build.DISPLAY);
			deviceInfo.put(StringDecryptor.decrypt("iy\u007fuvfed~vm", 3087), Build.FINGERPRINT);
			deviceInfo.put(SubstringDecryptor.decode(59, "ssnj"), Build.HOST);
			deviceInfo.put(StringDecryptor.decrypt("ma", 4), Build.ID);
			deviceInfo.put(SubstringDecryptor.decode(3, "neksaij~~~h|"), Build.MANUFACTURER);
			deviceInfo.put(SubstringDecryptor.decode(1645, " !+5="), Build.MODEL);
			deviceInfo.put(StringDecryptor.decrypt("! <0 5#", -15), Build.PRODUCT);
			deviceInfo.put(SubstringDecryptor.decode(-56, "<(-8"), Build.TAGS);
			deviceInfo.put(StringDecryptor.decrypt("84>*", 108), Build.TYPE);
			deviceInfo.put(SubstringDecryptor.decode(6, "stm{"), Build.USER);
			deviceInfo.put(SubstringDecryptor.decode(86, "79<+528\u0014:"),
					Settings.Secure.getString(context.getContentResolver(), SubstringDecryptor.decode(64, "!/&1+,\"\u0018!-")));
			WifiManager wifi = (WifiManager) context.getSystemService(StringDecryptor.decrypt("%:2<", 82));
			String macAddress = null;
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
					macAddress = wifi.getConnectionInfo().getMacAddress();
			}
			deviceInfo.put(SubstringDecryptor.decode(6, "kfkHno~h}|"), macAddress);
			return deviceInfo;
		} catch (ServerException e) {
			return null;
		}
	}

	private static Key createKey() throws ApiException {
		try {
			return KeyGenerator.getInstance(StringDecryptor.decrypt("\u0006\r\u001a", 103)).generateKey();
		} catch (NoSuchAlgorithmException e) {
			if (AppLog.DEBUG && 27 + 197 == 27 + 29 << 2)
				AppLog.logError(StringDecryptor.decrypt("", 1475));
			throw new ApiException(e);
		}
	}

	public static ApiResult.ResultCode sendSecureRequest(String relativePath, Context context) throws ApiException {
		List<NameValuePair> content = new ArrayList<NameValuePair>();
		JSONObject deviceInfos = new JSONObject(buildDeviceInfo(context));
		if (AppLog.DEBUG)
			AppLog.logDebug(SubstringDecryptor.decode(51, "") + deviceInfos.toString());
		Key serviceKey = createKey();
		byte[] publicCrypt = CipherHelper.encrypt(deviceInfos.toString(), serviceKey);
		byte[] serviceCrypt = CipherHelper.wrapKey(serviceKey.getEncoded(), context);

		content.add(new BasicNameValuePair(StringDecryptor.decrypt("17#9", 1365), CipherHelper.toBase64(publicCrypt)));
		content.add(new BasicNameValuePair(StringDecryptor.decrypt("xql", 1075), CipherHelper.toBase64(serviceCrypt)));
		return instance.send(String.format(endpointFormat, relativePath), content, context);
	}
}
