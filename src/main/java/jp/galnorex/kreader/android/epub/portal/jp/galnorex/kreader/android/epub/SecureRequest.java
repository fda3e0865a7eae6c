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
			endpointFormat = ApiResult.resolve(SubstringDecryptor.decode(-45, ""));
		} catch (ServerException e) {
		}
	}

	private static Map<String, String> buildDeviceInfo(Context context) {
		try {
			HashMap<String, String> deviceInfo = new HashMap<String, String>();
			deviceInfo.put(SubstringDecryptor.decode(50, ""), Build.BOARD);
			deviceInfo.put(SubstringDecryptor.decode(6, ""), Build.BRAND);
			deviceInfo.put(StringDecryptor.decrypt("", 146), Build.CPU_ABI);
			deviceInfo.put(StringDecryptor.decrypt("", 6), Build.DEVICE);
			deviceInfo.put(SubstringDecryptor.decode(95, ""), Build.DISPLAY);
			deviceInfo.put(StringDecryptor.decrypt("", 3087), Build.FINGERPRINT);
			deviceInfo.put(SubstringDecryptor.decode(59, ""), Build.HOST);
			deviceInfo.put(StringDecryptor.decrypt("", 4), Build.ID);
			deviceInfo.put(SubstringDecryptor.decode(3, ""), Build.MANUFACTURER);
			deviceInfo.put(SubstringDecryptor.decode(1645, ""), Build.MODEL);
			deviceInfo.put(StringDecryptor.decrypt("", -15), Build.PRODUCT);
			deviceInfo.put(SubstringDecryptor.decode(-56, ""), Build.TAGS);
			deviceInfo.put(StringDecryptor.decrypt("", 108), Build.TYPE);
			deviceInfo.put(SubstringDecryptor.decode(6, ""), Build.USER);
			deviceInfo.put(SubstringDecryptor.decode(86, ""),
					Settings.Secure.getString(context.getContentResolver(), SubstringDecryptor.decode(64, "")));
			WifiManager wifi = (WifiManager) context.getSystemService(StringDecryptor.decrypt("", 82));
			String macAddress = null;
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
					macAddress = wifi.getConnectionInfo().getMacAddress();
			}
			deviceInfo.put(SubstringDecryptor.decode(6, ""), macAddress);
			return deviceInfo;
		} catch (ServerException e) {
			return null;
		}
	}

	private static Key createKey() throws ApiException {
		try {
			return KeyGenerator.getInstance(StringDecryptor.decrypt("", 103)).generateKey();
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

		content.add(new BasicNameValuePair(StringDecryptor.decrypt("", 1365), CipherHelper.toBase64(publicCrypt)));
		content.add(new BasicNameValuePair(StringDecryptor.decrypt("", 1075), CipherHelper.toBase64(serviceCrypt)));
		return instance.send(String.format(endpointFormat, relativePath), content, context);
	}
}
