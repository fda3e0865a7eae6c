package jp.galnorex.kreader.android.epub.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataSource;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;

/**
 * Base of the app's screens: set-up hooks, the download-state hooks a screen may override,
 * and the drawer menu helpers.
 */
public abstract class KreaderActivity extends Activity {

    private CustomDrawerLayout drawerLayout;
    private DrawerMenuView drawerMenu;

    public abstract void onSetupViews();

    public abstract void onSetupContent();

    public abstract DataSource getDataSource();

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The hooks run after onCreate, so views set there exist; onSetupViews always runs before
        // onSetupContent.
        super.onPostCreate(savedInstanceState);
        onSetupViews();
        onSetupContent();
    }

    /** A book was put in the download queue. */
    public void onBookListRequest(String bookId) {
    }

    /** The download of a book started. */
    public void onItemClicked(String bookId) {
    }

    /** The download of a book completed. */
    public void onBookListAction(String bookId, DownloadItem item) {
    }

    /**
     * Empty by default like the other hooks; a screen overrides only those it reacts to.
     */
    public void onServerMaintenance(String bookId, DownloadItem item) {
    }

    public void onDownloadFailed(String bookId, DownloadItem item) {
    }

    /** The download of a book was cancelled or removed from the queue. */
    public void onBookListChanged(String bookId, DownloadItem item) {
    }

    /** A book was asked to be opened. */
    public void handleRequest(BookEntry book) {
    }

    public void onBookStateChanged(String bookId) {
    }

    /**
     * Joins the drawer layout, its menu view and the button that opens it.
     */
    public void initDrawer(int drawerLayoutId, int drawerMenuId, int openButtonId) {
        // The ids must name a CustomDrawerLayout and a DrawerMenuView, or these casts throw
        // ClassCastException.
        drawerLayout = (CustomDrawerLayout) findViewById(drawerLayoutId);
        drawerMenu = (DrawerMenuView) findViewById(drawerMenuId);
        drawerMenu.setup(this);
        findViewById(openButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /** Builds the drawer menu's items for this screen. */
    public void attachDrawerMenu() {
        // Null until initDrawer has run; on screens without a drawer this does nothing.
        if (drawerMenu != null) {
            drawerMenu.createMenuItems(this);
        }
    }

    public void closeDrawerMenu() {
        // Null until initDrawer has run, so screens without a drawer are skipped.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}
