/*
 * Static helpers for window geometry and system bar visibility. They read the decor view's
 * on-screen visible rectangle, the top of the visible display frame, the default display's
 * rotation, and a status bar height kept in app preferences. They also choose system UI visibility
 * flags from orientation, API level and two support switches. No state is kept between calls;
 * where a method catches ViewAccessException it falls back to null, 0 or doing nothing.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/**
 * Window UI helper.
 */
public class WindowUiHelper {

    /**
     * Decor rect in screen coordinates; empty when not requested.
     */
    public static Rect getDecorVisibleRect(Window window,
                                           boolean isMainDisplay) {
        // Returns an empty Rect when isMainDisplay is false, and null only if ViewAccessException
        // is thrown.
        try {
            Rect result = new Rect();
            if (isMainDisplay) {
                View view = window.getDecorView();
                int[] window_offset = new int[2];
                int[] screen_offset = new int[2];
                int[] offset = new int[2];
                view.getLocationInWindow(window_offset);
                view.getLocationOnScreen(screen_offset);
                // The gap between the decor view's screen position and its window position is
                // where the window itself sits on screen.
                offset[0] = screen_offset[0] - window_offset[0];
                offset[1] = screen_offset[1] - window_offset[1];
                view.getGlobalVisibleRect(result);
                // The global visible rect is relative to the window's root, so adding the offset
                // moves it to screen coordinates; for example, a window at (0, 48) turns (0, 0,
                // 1080, 1800) into (0, 48, 1080, 1848).
                result.offset(offset[0], offset[1]);
            }
            return result;
        } catch (ViewAccessException exp) {
            return null;
        }
    }

    /**
     * Reverse landscape.
     */
    public static boolean isReverseLandscape(Window window) {
        // Below API 25 the result is false whatever the rotation.
        if (Build.VERSION.SDK_INT >= 25) {
            WindowManager wm = window.getWindowManager();
            Display display = wm.getDefaultDisplay();
            // Only a 270 degree rotation counts; 0, 90 and 180 give false.
            if (display.getRotation() == Surface.ROTATION_270) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status bar height.
     */
    public static int getStatusBarHeight(Activity activity) {
        try {
            int result;
            Context context = activity.getApplicationContext();
            // Reads a stored value instead of measuring the window, going through the application
            // context rather than the activity.
            result = AppPreferences.getStatusBarHeight(context);
            return result;
        } catch (ViewAccessException exp) {
            return 0;
        }
    }

    /**
     * Flags.
     */
    public static void applySystemUiFlags(boolean isLandscape,
                                          boolean isReverseLandscape, View view, boolean isForce,
                                          boolean isTranslucentSupport, boolean isOverlapSupport) {
        // Overlap support overrides every other input and leaves the view's current flags
        // untouched.
        if (isOverlapSupport) {
            return;
        }

        int flags = 0;
        // Translucent support clears all flags, which shows both system bars.
        if (isTranslucentSupport) {
            view.setSystemUiVisibility(0);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Landscape with the reverse flag keeps the navigation bar: immersive layout flags
            // only, without HIDE_NAVIGATION.
            if (isLandscape && isReverseLandscape) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                return;
            }
            // Default on KitKat and later, hiding navigation as well. It is applied at the end for
            // portrait without the reverse flag, and for landscape without the reverse flag when
            // isForce is false.
            flags =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (isLandscape && !isReverseLandscape) {
                // isForce keeps the navigation bar visible in normal landscape.
                if (isForce) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    return;
                }
            } else if (!isLandscape && isReverseLandscape) {
                // Portrait with the reverse flag also keeps the navigation bar visible.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                return;
            }
        } else {
            // setSystemUiVisibility does not exist before API 11, so nothing is set there.
            if (Build.VERSION.SDK_INT < 11 || isTranslucentSupport) {
                return;
            }
            // LAYOUT_FULLSCREEN is added only from API 16, so API 11 to 15 start from 0.
            if (Build.VERSION.SDK_INT >= 16) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (!isReverseLandscape) {
                // Without the reverse flag the bars are dimmed with LOW_PROFILE. With it, control
                // falls through and only flags are set, which is 0 below API 16.
                view.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                return;
            }
        }
        view.setSystemUiVisibility(flags);
    }

    /**
     * Flags.
     */
    public static void applySystemUiFlagsSafely(boolean isLandscape,
                                                boolean isReverseLandscape, View view, boolean isForce) {
        try {
            // Both support switches are passed as false, so neither early return applies and the
            // orientation rules decide the flags.
            applySystemUiFlags(isLandscape,
                    isReverseLandscape, view, isForce,
                    false, false);
        } catch (ViewAccessException exp) {
        }
    }

    /**
     * Window visible frame top.
     */
    public static int getWindowVisibleTop(Window window) {
        try {
            Rect win_rect = new Rect();
            // Fills win_rect with the decor view's visible display frame as the framework reports
            // it; only its top is returned, or 0 if ViewAccessException is thrown.
            window.getDecorView().getWindowVisibleDisplayFrame(win_rect);
            return win_rect.top;
        } catch (ViewAccessException exp) {
        }
        return 0;
    }
}
