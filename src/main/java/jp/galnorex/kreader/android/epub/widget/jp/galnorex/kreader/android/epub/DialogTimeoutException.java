package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogTimeoutException extends RuntimeException {
    public DialogTimeoutException(){
        super();
    }
}
