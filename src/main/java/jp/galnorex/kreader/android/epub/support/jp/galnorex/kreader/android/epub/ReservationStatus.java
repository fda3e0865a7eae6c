package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public enum ReservationStatus {
    /**
     * A device either reserves or does not; there is no third state.
     */
    ENABLED,
    DISABLED
}
