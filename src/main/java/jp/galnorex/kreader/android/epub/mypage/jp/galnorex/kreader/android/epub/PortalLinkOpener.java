/*
 * Sends the user to My Page, either in an outside app via a view intent on the URL from UrlBuilder
 * or in the app's own MyPageActivity. Both methods are stateless and take any Context.
 */
package jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.mypage.MyPageActivity;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;

public class PortalLinkOpener {
    public static void openPortalUrl(Context context) {
        String urlString = UrlBuilder.getMypageUrl(context);
        Uri uri = Uri.parse(urlString);
        // If parsing gives no Uri, nothing is launched.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(SubstringDecryptor.substring(903, "ffmxdei f~ew}`;wtlpuu2KWZW"), uri);
        try {
            // When no installed app handles the intent, the exception is swallowed and the call
            // just does nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Opens My Page in the app's own browser screen. */
    public static void openMyPage(Context context) {
        context.startActivity(new Intent(context, MyPageActivity.class));
    }
}
