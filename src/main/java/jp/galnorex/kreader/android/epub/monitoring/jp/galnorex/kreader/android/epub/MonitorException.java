/*
 * Declares an unchecked exception with no members of its own.
 */
package jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub;

public class MonitorException extends RuntimeException {}
