package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogWriteException extends RuntimeException {
    public DialogWriteException(){
        super();
    }
}
