package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * HTTPの接続遅延時にスローされる例外・エラーの基底クラスです。
 *
 */
public class HttpDelayException extends RuntimeException
{
}
