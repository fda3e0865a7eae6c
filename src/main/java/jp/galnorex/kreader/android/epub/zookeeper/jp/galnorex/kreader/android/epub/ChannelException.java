package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

public class ChannelException extends RuntimeException {
    public ChannelException(){
        super();
    }
}
