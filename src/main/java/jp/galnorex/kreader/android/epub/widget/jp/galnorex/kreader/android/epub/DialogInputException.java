package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogInputException extends RuntimeException {
    public DialogInputException(){
        super();
    }
}
