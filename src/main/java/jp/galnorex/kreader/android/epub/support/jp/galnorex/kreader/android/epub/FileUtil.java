package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** The file helpers under the name some callers use; FileUtils holds them. */
public class FileUtil extends FileUtils {
}
