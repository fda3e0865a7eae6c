package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Fixed addresses of the store portal.
 */
public class PortalUrls {

    /** The portal's entry page: the store server itself. */
    public static final String ENTRY_URL = ApiResult.buildUrl("");
}
