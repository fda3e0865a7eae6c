package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.res.Configuration;

public class ConnectivityCheck {
    // 0 = not read yet, 1 = small or normal screen layout, 2 = any other layout
    private static int screenSizeClass;

    public ConnectivityCheck() {
    }

    public static boolean isLandscape(Context context) {
        boolean landscape = true;
        if (context.getResources().getConfiguration().orientation == 2) {
        } else {
            landscape = false;
        }
        return landscape;
    }

    // True for small and normal screen layouts; the result is cached after the first call.
    public static boolean isTablet(Context context) {
        if (ConnectivityCheck.screenSizeClass == 0) {
            Configuration configuration = context.getResources().getConfiguration();
            if ((configuration.screenLayout & 15) == 2 || (configuration.screenLayout & 15) == 1) {
                ConnectivityCheck.screenSizeClass = 1;
            } else {
                ConnectivityCheck.screenSizeClass = 2;
            }
        }
        return ConnectivityCheck.screenSizeClass == 1;
    }

    // the cover size follows the screen class (small images on small and normal screens)
    public static boolean isConnected(Context context) {
        return isTablet(context);
    }

    public static boolean isMobileConnection(Context context) {
        return isTablet(context);
    }
}
