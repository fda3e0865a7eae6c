/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub;

public class SyncException extends RuntimeException {
}
