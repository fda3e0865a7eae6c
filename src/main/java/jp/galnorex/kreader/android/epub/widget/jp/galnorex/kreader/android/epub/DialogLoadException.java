package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogLoadException extends RuntimeException {
    public DialogLoadException(){
        super();
    }
}
