/*
 * Unchecked exception with no members; StringDecryptor.decrypt catches it and then returns null.
 */
package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

public class RegionException extends RuntimeException {}
