package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogCloseException extends RuntimeException {
    public DialogCloseException(){
        super();
    }
}
