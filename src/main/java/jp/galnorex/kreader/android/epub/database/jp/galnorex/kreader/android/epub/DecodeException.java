package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

// BookRepository under the name some callers use.
public interface DecodeException extends BookRepository {
}
