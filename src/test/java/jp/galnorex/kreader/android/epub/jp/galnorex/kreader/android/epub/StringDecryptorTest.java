package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Runs without Robolectric: both decoders are called as plain static methods.
 */
public class StringDecryptorTest {

    @Test
    public void decodesPayloadsOfTheTree() {
        assertEquals("null", StringDecryptor.decode("g\u007fg`", 9));
        assertEquals("", SubstringDecryptor.substring(112, ""));
    }
}
