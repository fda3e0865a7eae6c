package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * HTTPの接続失敗時にスローされる例外・エラーの基底クラスです。
 *
 */
public class HttpConnectionException extends RuntimeException
{
}
