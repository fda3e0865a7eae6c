package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

public class ReadException extends RuntimeException {

    public ReadException(){
        super();
    }
}
