/*
 * Unchecked exception with only the default constructor, carrying no message.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

@SuppressWarnings("serial")
public class SessionException extends RuntimeException {

}
