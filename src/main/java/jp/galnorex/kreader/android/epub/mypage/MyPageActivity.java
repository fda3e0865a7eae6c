package jp.galnorex.kreader.android.epub.mypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Locale;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;
import jp.galnorex.kreader.android.epub.store.WebBrowserStoreActivity;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.cdjapan.ebook.android.R;

/**
 * An activity to show my-page.
 */
public class MyPageActivity extends WebBrowserStoreActivity {

    public static final String EMPTY_URL = "";

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // fail safe check
        // If session is invalid now, finish activity
        if (AuthSession.isSessionInvalid(getApplicationContext())) {
            super.onCreate(savedInstanceState);
            new AlertDialog.Builder(this)
                    .setMessage(R.string.MY_PAGE_ACTIVITY_1)
                    .setPositiveButton(R.string.OK, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
            return;
        }

        super.onCreate(savedInstanceState);

        // Choose the title.
        String appName;
        if (EnvironmentCheck.isDebugEnvironment())
            appName = SubstringDecryptor.decrypt(62, "][\n 2\"*e#\u0005'&!kd)+-%6{");
        else if (EnvironmentCheck.isSigned())
            appName = StringDecryptor.decrypt("GALfxhd+iOa`{", 4);
        else
            appName = StringDecryptor.decrypt("\u0019\u001f\u0016<.>n!gAkjm", 122);

        setTitle(appName);
        setContentView(R.layout.mypage);

        // My-page is shown on this context.
        FrameLayout webBrowser = (FrameLayout) findViewById(R.id.BrowserFrame);

        // Remove webview from the parent, if exists.
        ViewGroup parent = (ViewGroup) getWebView().getParent();
        if (null != parent) {
            parent.removeView(getWebView());
        }

        webBrowser.addView(getWebView());

        // If not restored,
        if (!hasSavedState(savedInstanceState)) {
            // Set if not restored.
            if (getIntent().hasExtra(SubstringDecryptor.decrypt(385, "hqPqgudz`z\u007feb`"))
                && getIntent().getBooleanExtra(SubstringDecryptor.decrypt(71, ".;\u001a?)?.<& %;<:"), false)) {
                getWebView().loadUrl(UrlBuilder.getPortalPathWithOffset(
                            SubstringDecryptor.decrypt(161, ".oztdab'z\u007fi\u007fn|f`e{|z*zvv~'") + Locale.getDefault().getLanguage(),
                            getApplicationContext()));
            } else {
                getWebView().loadUrl(UrlBuilder.getPortalPathWithOffset(
                            SubstringDecryptor.decrypt(99, "l)<6&/,u'-#)r") + Locale.getDefault().getLanguage(),
                            getApplicationContext()));
            }
        }

        initDrawer(R.id.drawer_layout, R.id.drawermenu, R.id.MenuOpenButton);
    }

    @Override
    public void onStoreLoaded() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Close drawer menu.
                if (!handleKeyBack(keyCode, event)) {
                    return false;
                }
            }
            return super.onKeyDown(keyCode, event);
        } catch (ApiException e) {
            // ignore
        }
        return false;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            closeDrawerMenu();
        } catch (ApiException e) {
            // ignore
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            attachDrawerMenu();
        } catch (ApiException e) {
            // ignore
        }
    }

    /**
     * Call this method to handle the back key event.
     *
     * @param keyCode  The key code of the pressed key.
     * @param event  The {@link KeyEvent} object containing full information about the event.
     * @return  {@code false} if the drawer menu was open and has been closed, otherwise {@code true}.
     */
    public boolean handleKeyBack(int keyCode, KeyEvent event) {
        try {
            // Close drawer menu.
            if (getDrawerLayout().isDrawerOpen()) {
                closeDrawerMenu();

            } else {
                return true;
            }
        } catch (ApiException e) {
            // ignore
        }
        return false;
    }

}
