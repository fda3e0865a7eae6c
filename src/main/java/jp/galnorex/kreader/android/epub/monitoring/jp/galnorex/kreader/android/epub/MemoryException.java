/*
 * Unchecked exception with no members; showDangerDialog catches and ignores it.
 */
package jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub;

public class MemoryException extends RuntimeException { }
