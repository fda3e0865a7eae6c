/*
 * Unchecked exception type that carries no message or cause.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class CacheException3 extends RuntimeException {
    public CacheException3() {
    }
}
