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

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringCipher;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringCodec;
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
			endpointFormat = ApiResult.resolve(StringCodec.decode(-45, ""));
		} catch (ServerException e) {
		}
	}

	private static Map<String, String> buildDeviceInfo(Context context) {
		try {
			HashMap<String, String> deviceInfo = new HashMap<String, String>();
			deviceInfo.put(StringCodec.decode(50, ""), Build.BOARD);
			deviceInfo.put(StringCodec.decode(6, ""), Build.BRAND);
			deviceInfo.put(StringCipher.decrypt("", 146), Build.CPU_ABI);
			deviceInfo.put(StringCipher.decrypt("", 6), Build.DEVICE);
			deviceInfo.put(StringCodec.decode(95, ""), Build.DISPLAY);
			deviceInfo.put(StringCipher.decrypt("", 3087), Build.FINGERPRINT);
			deviceInfo.put(StringCodec.decode(59, ""), Build.HOST);
			deviceInfo.put(StringCipher.decrypt("", 4), Build.ID);
			deviceInfo.put(StringCodec.decode(3, ""), Build.MANUFACTURER);
			deviceInfo.put(StringCodec.decode(1645, ""), Build.MODEL);
			deviceInfo.put(StringCipher.decrypt("", -15), Build.PRODUCT);
			deviceInfo.put(StringCodec.decode(-56, ""), Build.TAGS);
			deviceInfo.put(StringCipher.decrypt("", 108), Build.TYPE);
			deviceInfo.put(StringCodec.decode(6, ""), Build.USER);
			deviceInfo.put(StringCodec.decode(86, ""),
					Settings.Secure.getString(context.getContentResolver(), StringCodec.decode(64, "")));
			WifiManager wifi = (WifiManager) context.getSystemService(StringCipher.decrypt("", 82));
			String macAddress = null;
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
					macAddress = wifi.getConnectionInfo().getMacAddress();
			}
			deviceInfo.put(StringCodec.decode(6, ""), macAddress);
			return deviceInfo;
		} catch (ServerException e) {
			return null;
		}
	}

	private static Key createKey() throws ApiException {
		try {
			return KeyGenerator.getInstance(StringCipher.decrypt("", 103)).generateKey();
		} catch (NoSuchAlgorithmException e) {
			if (AppLog.DEBUG && 27 + 197 == 27 + 29 << 2)
				AppLog.logError(StringCipher.decrypt("", 1475));
			throw new ApiException(e);
		}
	}

	public static ApiResult.ResultCode sendSecureRequest(String relativePath, Context context) throws ApiException {
		List<NameValuePair> content = new ArrayList<NameValuePair>();
		JSONObject deviceInfos = new JSONObject(buildDeviceInfo(context));
		if (AppLog.DEBUG)
			AppLog.logDebug(StringCodec.decode(51, "") + deviceInfos.toString());
		Key serviceKey = createKey();
		byte[] publicCrypt = CipherHelper.encrypt(deviceInfos.toString(), serviceKey);
		byte[] serviceCrypt = CipherHelper.wrapKey(serviceKey.getEncoded(), context);

		content.add(new BasicNameValuePair(StringCipher.decrypt("", 1365), CipherHelper.toBase64(publicCrypt)));
		content.add(new BasicNameValuePair(StringCipher.decrypt("", 1075), CipherHelper.toBase64(serviceCrypt)));
		return instance.send(String.format(endpointFormat, relativePath), content, context);
	}
}
