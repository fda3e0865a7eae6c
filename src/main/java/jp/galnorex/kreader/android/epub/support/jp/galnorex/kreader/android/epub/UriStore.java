/*
 * Stores one URI string in the app's private SharedPreferences and hands it back once. restoreUri
 * removes the value after reading it, so a later call returns null until saveUri runs again. The
 * preferences file is named after the package. canResolveIntent separately checks whether any
 * activity can handle a given Intent.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;

/**
 * URIの保存・取得とIntentの解決判定
 *
 */
public class UriStore {

    /**
     * 指定のIntentを解釈するアプリが存在するかを判定します。
     *
     * @param context
     * @param uri
     * @return 解釈するアプリが存在する場合true
     */
    public static boolean canResolveIntent(final Context context, final Intent uri) {
        try {
            final List<ResolveInfo> packages = context.getPackageManager()
                    .queryIntentActivities(uri, PackageManager.MATCH_DEFAULT_ONLY);
            return packages.size() > 0;
        } catch (final ContextLookupException e) {
            return false;
        }
    }

    /**
     * URIをSharedPreferencesに保存します。
     *
     * @param context
     *            対象のコンテキスト
     * @param uri
     *            保存対象のURI
     */
    public static void saveUri(final Context context, final Uri uri) {
        // A null URI writes nothing and leaves any earlier saved value in place.
        if (uri == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(StringDecryptor.regionMatches("vvl", 3), uri.toString());
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * 保存されたURIを取得し、保存値を削除します。
     *
     * @param context
     *            対象のコンテキスト
     * @return 保存されているURI
     */
    public static Uri restoreUri(final Context context) {
        try {
            final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            final String target = sp.getString(StringDecryptor.regionMatches("sua", 6), null);
            // A missing or empty value returns null and leaves the store untouched.
            if (StringUtils.isEmpty(target)) {
                return null;
            }
            final Uri result = Uri.parse(target);
            // The stored entry is removed only after a successful parse, which makes the read
            // one-shot.
            final SharedPreferences.Editor editor = sp.edit();
            editor.remove(StringDecryptor.regionMatches("`d~", -75));
            editor.commit();
            return result;
        } catch (final ContextLookupException e) {
            return null;
        }
    }

}
