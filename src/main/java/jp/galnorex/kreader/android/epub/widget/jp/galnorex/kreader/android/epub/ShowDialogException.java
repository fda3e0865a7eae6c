package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class ShowDialogException extends RuntimeException {
    public ShowDialogException(){
        super();
    }
}
