/*
 * Reads JSON from streams and pulls typed values out of JSONObject instances. readJsonObject and
 * readJsonArray read a whole stream into one string and parse it. Both wrap read and parse
 * failures in DownloadException2, so callers handle a single error type. Most opt helpers test
 * isNull first, so a missing key and an explicit JSON null both give the caller's fallback or
 * null. getRequiredInt adds a presence check before delegating to optInt.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSONクラスのヘルパ
 */
public class JsonHelper {

    /**
     * 指定「キー」のブール値を取得します。指定「キー」が存在しない場合は指定「デフォルト値」を返します。
     *
     * @param key 取得対象キー
     * @param fallback 指定「キー」が存在しない場合に返すデフォルト値
     * @param source 取得元オブジェクト
     * @return 指定「キー」が存在した場合は対応する値、そうでない場合はデフォルト値
     * @throws JSONException
     */
    public static boolean optBoolean(final String key, final boolean fallback,
                                     final JSONObject source) throws JSONException {
        try {
            // isNull is true both for an absent key and for JSONObject.NULL, so getBoolean only
            // runs when a value is present.
            return source.isNull(key) ? fallback : source.getBoolean(key);
        } catch (final NavigationException e) {
            return false;
        }
    }

    /**
     * {@link InputStream}型からJSONOBJECT型へ変換する
     *
     * @param target
     *      変換対象のデータ
     * @return
     *      変換されたJSONObject
     * @throws DownloadException2
     *      読み込み又は変換に失敗した場合
     */
    public static JSONObject readJsonObject(final InputStream target) throws DownloadException2 {
        // Decodes bytes using the named charset before any line splitting happens.
        final BufferedReader br = new BufferedReader(
                new InputStreamReader(target, Charset.forName(SubstringDecryptor.substring(4, "qq`*0"))));
        final StringBuilder result = new StringBuilder();
        try {
            // readLine strips line terminators, so a body of "{\n\"a\":1\n}" is joined into
            // "{\"a\":1}". This is harmless because JSON treats whitespace between tokens as
            // insignificant.
            for (String line; (line = br.readLine()) != null; ) {
                result.append(line);
            }
            // The full response body reaches the log only when debug logging is enabled.
            if (AppLog.DEBUG) {
                AppLog.logInfo(result.toString());
            }
            return new JSONObject(result.toString());
        } catch (final IOException e) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(3, ""), e);
            }
            // Read failures are wrapped so callers see DownloadException2 instead of IOException.
            throw new DownloadException2(e);
        } catch (final JSONException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(206, ""), e);
            }
            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches("", 4) + result.toString());
            }
            // Parse failures are wrapped the same way. The raw text is logged only in debug
            // builds, to help diagnose malformed responses.
            throw new DownloadException2(e);
        }
    }

    /**
     * 指定「キー」の倍精度値を取得します。指定「キー」が存在しない場合は指定「デフォルト値」を返します。
     * 
     * @param key 取得対象キー
     * @param fallback 指定「キー」の値が存在しない場合に返すデフォルト値
     * @param source 取得元オブジェクト
     * @return 指定「キー」の値が存在した場合は対応する値、そうでない場合はデフォルト値
     * @throws JSONException
     */
    public static double optDouble(final String key, final double fallback,
                                   final JSONObject source) throws JSONException {
        try {
            // Reads the value as text and then converts it, so both 1.5 and "1.5" give 1.5. A
            // string such as "abc" fails in Double.valueOf, and the fallback is returned.
            return source.isNull(key) ? fallback : Double
                    .valueOf(source.getString(key));
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 取得したJSON(List形式)をJSONArray形式に変換する
     *
     * @param target
     *      変換対象のデータ
     * @return
     *      変換されたJSONArray
     * @throws DownloadException2 変換失敗
     */
    public static JSONArray readJsonArray(final InputStream target) throws DownloadException2 {
        // Same flow as readJsonObject, but the joined text must parse as a top-level JSON array.
        final BufferedReader br = new BufferedReader(new InputStreamReader(target, Charset.forName(SubstringDecryptor.substring(31, "jtg/;"))));
        final StringBuilder result = new StringBuilder();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            if (AppLog.DEBUG) {
                AppLog.logInfo(result.toString());
            }
            // Throws JSONException, handled below, when the text is an object or is not valid
            // JSON.
            return new JSONArray(result.toString());
        } catch (final IOException e) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(459, ""), e);
            }
            throw new DownloadException2(e);
        } catch (final JSONException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches("", 9), e);
            }
            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches("", 144) + result.toString());
            }
            throw new DownloadException2(e);
        }
    }

    /**
     * 指定「キー」の長整数値を取得します。指定「キー」が存在しない場合は指定「デフォルト値」を返します。
     * 
     * @param key 取得対象キー
     * @param fallback 指定「キー」の値が存在しない場合に返すデフォルト値
     * @param source 取得元オブジェクト
     * @return 指定「キー」の値が存在した場合は対応する値、そうでない場合はデフォルト値
     * @throws JSONException
     */
    public static long optLong(final String key, final long fallback, final JSONObject source)
            throws JSONException {
        try {
            // For an absent or null key the fallback is returned without calling getLong.
            return source.isNull(key) ? fallback
                    : source.getLong(key);
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * 指定「キー」のデータを変換して取得する。
     * 
     * @param key
     *            取得対象キー
     * @param source
     *            取得元オブジェクト
     * @return
     *            変換されたデータの値
     * @throws JSONException
     *            変換失敗すると返される
     */
    public static Date optDate(final String key, final JSONObject source) throws JSONException {
        try {
            // A new formatter is created on every call because SimpleDateFormat is not thread-safe
            // and must not be shared across threads.
            final SimpleDateFormat format = new SimpleDateFormat(SubstringDecryptor.substring(4, "}|\u007f~%DG&hi.GX+\u007f~.fe"));
            // Returns null when the key is absent or JSON null. Otherwise the string is handed to
            // DateFormatUtils with this pattern.
            return !source.isNull(key) ? DateFormatUtils.parseDate(source.getString(key),
                    format) : null;
        } catch (final NavigationException e) {
            return null;
        }
    }

    /**
     * 指定「キー」の整数値を取得します。指定「キー」が存在しない場合、例外を投げます。
     *
     * @param key
     *      取得対象キー
     * @param source
     *      取得元オブジェクト
     * @return
     *      指定「キー」の値
     * @throws JSONException
     *      指定「キー」が存在しない場合
     */
    public static int getRequiredInt(final String key, final JSONObject source)
            throws JSONException {
        try {
            // has() is true for a key holding JSON null, so {"n":null} passes this check. optInt
            // then returns the 0 fallback, while a missing key throws here.
            if (!source.has(key)) {
                // The exception message is built around the missing key's name.
                throw new JSONException(StringDecryptor.regionMatches("", 5) + key
                        + StringDecryptor.regionMatches("", 969));
            }
            return optInt(key, 0, source);
        } catch (final NavigationException e) {
            return 0;
        }
    }

    /**
     * 指定「キー」の文字列を取得します。
     *
     * @param key
     *      取得対象キー
     * @param source
     *      取得元オブジェクト
     * @return
     *      指定「キー」に対応する文字列
     * @throws JSONException
     */
    public static String optString(final String key, final JSONObject source) throws JSONException {
        try {
            // Missing or null keys give Java null, never the text "null". A non-string value such
            // as 12 comes back from getString as "12".
            return source.isNull(key) ? null : source.getString(key);
        } catch (final NavigationException e) {
            return null;
        }
    }

    /**
     * 指定「キー」の整数値を取得します。指定「キー」が存在しない場合は指定「デフォルト値」を返します。
     * 
     * @param key 取得対象キー
     * @param fallback 指定「キー」の値が存在しない場合に返すデフォルト値
     * @param object 取得元オブジェクト
     * @return 指定「キー」の値が存在した場合は対応する値、そうでない場合はデフォルト値
     * @throws JSONException
     */
    public static int optInt(final String key, final int fallback, final JSONObject object)
            throws JSONException {
        try {
            // A present value goes through getInt, and an absent or null key gives the caller's
            // fallback.
            return object.isNull(key) ? fallback : object.getInt(key);
        } catch (final NavigationException e) {
            return 0;
        }
    }

    /**
     * JSONArrayを取得する
     */
    public static JSONArray optJsonArray(final String key, final JSONObject source) throws JSONException {
        try {
            // Returns null for a missing key. A present value that is not an array makes
            // getJSONArray throw JSONException.
            return source.isNull(key) ? null : source.getJSONArray(key);
        } catch (final NavigationException e) {
            return null;
        }
    }
}
