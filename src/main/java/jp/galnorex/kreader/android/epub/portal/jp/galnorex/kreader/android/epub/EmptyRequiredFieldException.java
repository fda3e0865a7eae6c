package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * フィールドの必須部分の値が空の状態でアクセス時にスローされる例外・エラーの基底クラスです。
 *
 */
public class EmptyRequiredFieldException extends RuntimeException
{
}
