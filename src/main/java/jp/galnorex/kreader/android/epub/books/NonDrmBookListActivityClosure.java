/*
 * Drawer toggle for NonDrmBookListActivity that forwards each of its four drawer callbacks to
 * ActionBarDrawerToggle and then writes a debug log line. Opening the drawer also refreshes the
 * activity's drawer menu. Each callback catches BookException and drops it, so a throw skips the
 * rest of that callback without notice.
 */
package jp.galnorex.kreader.android.epub.books;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.BookException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

public class NonDrmBookListActivityClosure
extends ActionBarDrawerToggle {
    public final NonDrmBookListActivity this$0;

    public NonDrmBookListActivityClosure(NonDrmBookListActivity nonDrmBookListActivity, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.this$0 = nonDrmBookListActivity;
    }

    @Override
    public void onDrawerClosed(View view) {
        try {
            super.onDrawerClosed(view);
            DebugLog.logDebug(StringDecryptor.decrypt("", 157));
        } catch (BookException ignored) {
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        try {
            super.onDrawerOpened(view);
            // Runs after the superclass call; if update throws BookException, the log line below
            // is skipped.
            NonDrmBookListActivity.getDrawerMenu(this.this$0).update(this.this$0);
            DebugLog.logDebug(StringDecryptor.decrypt("", 100));
        } catch (BookException ignored) {
        }
    }

    @Override
    public void onDrawerSlide(View view, float f) {
        try {
            super.onDrawerSlide(view, f);
            // f is the slide offset from DrawerLayout, 0 when the drawer is closed and 1 when it
            // is fully open.
            DebugLog.logDebug(StringDecryptor.decrypt("", 75) + f);
        } catch (BookException ignored) {
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        try {
            super.onDrawerStateChanged(newState);
            // newState is one of DrawerLayout's STATE_IDLE, STATE_DRAGGING or STATE_SETTLING
            // values.
            DebugLog.logDebug(StringDecryptor.decrypt("", -16) + newState);
        } catch (BookException ignored) {
        }
    }
}
