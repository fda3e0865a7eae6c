/*
 * Checked image-loading exception whose constructors take a message, a cause, or both.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class ImageLoadException extends Exception 
{
	private static final long serialVersionUID = 1L;
	//※編集するときは serialVersionUID を消さないようにするか、削除して問題ないかを必ず確認する

	public ImageLoadException(String msg)
	{
		super(msg);
	}

	public ImageLoadException(String msg, Throwable e)
	{
		super(msg, e);
	}

	public ImageLoadException(Throwable e)
	{
		super(e);
	}
}
