package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

// What a KreaderActivity reads its data from.
public interface DataSource {
}
