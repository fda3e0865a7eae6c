package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * UUIDが複数回生成された時にスローされる例外です。
 *
 */
public class DuplicateUuidException extends RuntimeException
{
}
