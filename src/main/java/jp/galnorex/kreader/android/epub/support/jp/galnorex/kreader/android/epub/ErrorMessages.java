package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** The codes shown in download error dialogs, telling the failed step apart. */
public class ErrorMessages {
    /**
     * These codes appear in text shown to users, so two steps must never share one.
     */
    public static final String ERROR_FP = "FP";
    public static final String ERROR_E2 = "E2";
    public static final String ERROR_N = "N";
    public static final String ERROR_FO = "FO";
    public static final String ERROR_EH = "EH";
    public static final String ERROR_SV = "SV";
}
