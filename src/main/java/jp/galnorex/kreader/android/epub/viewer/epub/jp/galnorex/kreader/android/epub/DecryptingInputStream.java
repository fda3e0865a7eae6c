package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an entry through a StreamDecryptor, keeping its key position in a cursor.
 */
public class DecryptingInputStream extends FilterInputStream {
    private final StreamDecryptor decryptor;
    private StreamDecryptor.Cursor2 cursor;

    public DecryptingInputStream(InputStream in, StreamDecryptor decryptor) {
        super(in);
        this.decryptor = decryptor;
    }

    // the first byte of the source is not part of the content
    public void prepare() throws IOException {
        // prepare() must run before any read or skip, because they use the cursor made here.
        in.read();
        cursor = new StreamDecryptor.Cursor2(0, 0);
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the n bytes actually read are decrypted, and the cursor advances by n, so the key
        // position stays in step with the source.
        int n = in.read(b, off, len);
        if (n > 0) {
            decryptor.decrypt(b, off, n, cursor);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes must still advance the cursor, or every later byte is decrypted at the
        // wrong key position.
        long k = in.skip(n);
        if (k > 0) {
            decryptor.skip(k, cursor);
        }
        return k;
    }

    @Override
    public boolean markSupported() {
        // The cursor cannot be rewound, so mark/reset is not offered.
        return false;
    }
}
