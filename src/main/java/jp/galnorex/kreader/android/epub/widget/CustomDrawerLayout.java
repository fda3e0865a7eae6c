package jp.galnorex.kreader.android.epub.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Drawer layout that can be locked shut.
 */
public class CustomDrawerLayout extends DrawerLayout {

    private boolean locked;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            // Locking closes any open drawer; unlocking opens nothing.
            closeDrawers();
        }
    }

    @Override
    public void openDrawer(int gravity) {
        // While locked, the call is ignored.
        if (!locked) {
            super.openDrawer(gravity);
        }
    }

    /**
     * Asks about the start-side drawer only.
     */
    public boolean isDrawerOpen() {
        return isDrawerOpen(Gravity.START);
    }
}
