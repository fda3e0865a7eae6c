package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * A plain request sent with the signed-in session's headers.
 */
public class RequestClient extends AuthenticatedRequestHandler {
}
