package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

public class DialogSetupException extends RuntimeException {
    public DialogSetupException(){
        super();
    }
}
