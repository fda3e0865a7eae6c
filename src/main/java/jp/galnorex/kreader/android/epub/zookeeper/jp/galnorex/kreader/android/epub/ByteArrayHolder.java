package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

public class ByteArrayHolder {
    private byte[] payload;
    private byte[] trailer;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        try {
            this.payload = payload;
        } catch (ZookeeperException e) {
        }
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public void setTrailer(byte[] trailer) {
        try {
            this.trailer = trailer;
        } catch (ZookeeperException e) {
        }
    }
}
