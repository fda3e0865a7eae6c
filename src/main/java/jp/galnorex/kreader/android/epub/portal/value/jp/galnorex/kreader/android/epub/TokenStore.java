package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

/**
 * The sign-in state of the current account as the application hands it to a
 * bookshelf load and gets it back with the result.
 */
public class TokenStore {
}
