package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * <h1>異常な状態でアクセス時にスローされる例外です。</h1>
 *
 */
public class AbnormalStateException extends RuntimeException
{
}
