package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * The ciphers under the name the book classes use: see CipherHelper.
 */
public class ZkCipher extends CipherHelper {
}
