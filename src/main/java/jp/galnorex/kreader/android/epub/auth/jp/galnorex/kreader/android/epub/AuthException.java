/*
 * Unchecked exception that declares nothing itself, so it has only the implicit no-argument
 * constructor.
 */
package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

public class AuthException extends RuntimeException {
}
