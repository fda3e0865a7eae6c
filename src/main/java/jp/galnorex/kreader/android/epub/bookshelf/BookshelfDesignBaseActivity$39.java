/*
 * Builds two static lookup tables that turn enum ordinals into small consecutive case numbers, so
 * a switch over the bookshelf DisplayMode or the pull-to-refresh State can branch on fixed ints
 * rather than on the ordinals themselves. Each array is sized to its enum's values().length and
 * filled once when the class is initialized. Any slot that is not assigned stays 0.
 */
package jp.galnorex.kreader.android.epub.bookshelf;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BookshelfDesignBaseActivity$39 {
    /**
     * Indexed by DisplayMode.ordinal(). NORMAL through SELECT get 1 to 5 in the order listed
     * below, so EDIT maps to 2 wherever EDIT sits in the enum.
     */
    public static final int[] $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode = new int[BookshelfDesignBaseActivity.DisplayMode.values().length];
    /**
     * Assigned in the static block rather than inline, so it is created only after the DisplayMode
     * entries have been filled.
     */
    public static final int[] $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State;

    static {
        // Each entry has its own try so that if the loaded enum lacks that constant, the
        // NoSuchFieldError skips only that entry, leaving its slot 0 and the rest of the table
        // intact.
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode[BookshelfDesignBaseActivity.DisplayMode.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode[BookshelfDesignBaseActivity.DisplayMode.EDIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode[BookshelfDesignBaseActivity.DisplayMode.SORT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode[BookshelfDesignBaseActivity.DisplayMode.SEARCH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$bookshelf$BookshelfDesignBaseActivity$DisplayMode[BookshelfDesignBaseActivity.DisplayMode.SELECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Sized from State.values(), so every ordinal of the loaded State enum is a valid index,
        // including constants not listed below, which read as 0.
        $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State = new int[PullToRefreshBase.State.values().length];
        try {
            // RESET through OVERSCROLLING get 1 to 6 in this order, independent of their ordinals.
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.RESET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.PULL_TO_REFRESH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.RELEASE_TO_REFRESH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.REFRESHING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.MANUAL_REFRESHING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$handmark$pulltorefresh$library$PullToRefreshBase$State[PullToRefreshBase.State.OVERSCROLLING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
