package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** The log wrapper under the name some callers use; AppLog holds it. */
public class DebugLog extends AppLog {
}
