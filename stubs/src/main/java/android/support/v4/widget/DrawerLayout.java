/*
 * Stand-in for the Android support library's DrawerLayout, which the served support-v4:r7 jar
 * does not have. A frame whose second child is a drawer that is shown or hidden; listeners hear
 * each opening and closing. Only the members that the app calls.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private boolean open;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = getDrawer();
        if (drawer != null) {
            drawer.setVisibility(open ? VISIBLE : GONE);
        }
    }

    private View getDrawer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Gravity is ignored here; the real layout acts on the drawer with that gravity.
     */
    public void openDrawer(int gravity) {
        setOpen(true);
    }

    public void closeDrawer(int gravity) {
        setOpen(false);
    }

    public void closeDrawers() {
        setOpen(false);
    }

    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    private void setOpen(boolean value) {
        if (open == value) {
            return;
        }
        open = value;
        View drawer = getDrawer();
        if (drawer != null) {
            drawer.setVisibility(value ? VISIBLE : GONE);
        }
        if (listener != null) {
            // No animation: one slide straight to the end, unlike the real layout's gradual
            // offsets.
            listener.onDrawerSlide(drawer, value ? 1f : 0f);
            if (value) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
            listener.onDrawerStateChanged(0);
        }
    }
}
