package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogStateException extends RuntimeException {
    public DialogStateException(){
        super();
    }
}
