package jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.cdjapan.ebook.android.R;

public class PortalWebViewClient extends WebViewClient {
    private PortalUrlListener listener;
    private Activity activity;
    public boolean loadFailed = false;

    //一致した場合はshouldOverrideUrlLoading内でActivityを終了
    public static final Pattern closeUrlPattern = Pattern.compile(StringDecryptor.regionMatches("*&% ;,\"$5#h|{6:8+<w9.2),%3", 72));
    //グループ1をポータルURLに変換してリスナーへ渡す
    public static final Pattern portalPathUrlPattern = Pattern.compile(SubstringDecryptor.substring(5, "gihc~kggh|5?>}cq{;bjuF$ior\"(/(* "));

    //グループ1をそのままリスナーへ渡す
    public static final Pattern targetUrlPattern = Pattern.compile(StringDecryptor.regionMatches("s}|\u007fbw{s|h!326w452mnlb", 49));

    //以下のパターンに一致したURLは読み込まずに処理済みとして扱う
    public static final Pattern ignoredUrlPattern = Pattern.compile(SubstringDecryptor.substring(2, "`lknqfdboy6\"!|d~`v;=8=1="));

    public static final Pattern consumedUrlPattern = Pattern.compile(StringDecryptor.regionMatches("gihc~kggh|5?>ag{gs:qm\u007fvxxj~)-\u001e|lklnl", -91));

    //グループ1のURIでIntentを発行
    public static final Pattern intentUrlPattern = Pattern.compile(StringDecryptor.regionMatches("gihc~kggh|5?>}cq{;yymsmy0|movqfvY9rze7#\"''+", 5));

    public static final Pattern swallowedUrlPattern = Pattern.compile(SubstringDecryptor.substring(6, "dhgb}j`fk}*>=`|zfgqw}6\u007f|lk-mwnt(gclU5#\"''+"));

    public static final Pattern discardedUrlPattern = Pattern.compile(StringDecryptor.regionMatches("wyxsn{wwxl%on2\"61',-d)*!=/&7?\u000el|{|~|", 1845));

    public static final Pattern blockedUrlPattern = Pattern.compile(SubstringDecryptor.substring(17, "s}|\u007fbw{s|h!32nmolmwmjh*d`y\u007f#%UQ?L8:;=8=1="));

    public static final Pattern suppressedUrlPattern = Pattern.compile(SubstringDecryptor.substring(48, "r~}xctz|}k 43n{~2\"*\u001f{mhmam"));


    public interface PortalUrlListener {
        void onUrlSelected(String targetUrl);
    }

    public PortalWebViewClient(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setListener(PortalUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (!loadFailed) {
            // WebkitのCookieを永続ストレージへ同期
            CookieSyncManager.getInstance().sync();
            if (DebugLog.DEBUG) {
                DebugLog.logDebug(SubstringDecryptor.substring(5, "fihc`oFmcohuc2`m{u7%9") + CookieManager.getInstance().getCookie(getActivity().getApplicationContext().getString(R.string.PortalUrlBase) + "/"));
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        //アプリを終了する条件を満たしていた場合、終了
        if (closeUrlPattern.matcher(url).matches()) {
            onCloseRequested();
            activity.finish();
            return true;
        }
        Matcher targetMatcher = targetUrlPattern.matcher(url);
        if (targetMatcher.matches()) {
            String target = targetMatcher.group(1);
            listener.onUrlSelected(target);
            return true;

        }

        Matcher portalPathMatcher = portalPathUrlPattern.matcher(url);
        if (portalPathMatcher.matches()) {
            String internalPath = portalPathMatcher.group(1);
            //ポータルURLを生成
            String convertedUrl = UrlBuilder.getPortalPathUrl(internalPath, activity.getApplicationContext());
            listener.onUrlSelected(convertedUrl);
            return true;
        }


        Matcher ignoredMatcher = ignoredUrlPattern.matcher(url);
        if (ignoredMatcher.matches()) {

            return true;
        }

        Matcher blockedMatcher = blockedUrlPattern.matcher(url);
        if (blockedMatcher.matches()) {
            return true;
        }
        Matcher suppressedMatcher = suppressedUrlPattern.matcher(url);
        if (suppressedMatcher.matches()) {
            return true;
        }
        Matcher consumedMatcher = consumedUrlPattern.matcher(url);
        if (consumedMatcher.matches()) {

            return true;
        }

        Matcher intentMatcher = intentUrlPattern.matcher(url);
        if (intentMatcher.matches()) {
            String uriString = intentMatcher.group(1);
            Intent intent = new Intent(SubstringDecryptor.substring(3, "bjatham$bbykad?sp`|yy6OS^K"), Uri.parse(uriString));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug(e.toString());
                }
            }
            return true;
        }
        Matcher swallowedMatcher = swallowedUrlPattern.matcher(url);
        if (swallowedMatcher.matches()) {

            return true;
        }
        Matcher discardedMatcher = discardedUrlPattern.matcher(url);
        if (discardedMatcher.matches()) {
            return true;
        }

        //いずれも該当しない場合
        return super.shouldOverrideUrlLoading(view, url);
    }

    public void onCloseRequested() {
        // 終了用URLでActivityを閉じる直前に呼ばれる
    }
}
