package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

import com.talbeza.util.epub.AbstractOCFContainer;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An EPUB file of a DRM book: every entry is stored as EncryptedEntryReader reads it
 * (a leading byte, then the content encrypted with the book's password and XOR-ed with its key).
 */
public class EncryptedOCFContainer extends AbstractOCFContainer {
    private final ZipFile zipFile;
    private final String password;
    private final byte[] key;

    public EncryptedOCFContainer(File file, String password, byte[] key) throws IOException {
        this.zipFile = new ZipFile(file);
        this.password = password;
        this.key = key;
        // If load() fails, no container is returned to close, so the zip file is closed here
        // before the error is passed on.
        try {
            load();
        } catch (IOException e) {
            zipFile.close();
            throw e;
        }
    }

    @Override
    public InputStream openContent(String path) throws IOException {
        ZipEntry entry = zipFile.getEntry(path);
        if (entry == null || entry.isDirectory()) {
            throw new FileNotFoundException(path);
        }
        // A new reader for every call, loaded in full before its stream is opened; the caller owns
        // and must close that stream.
        EncryptedEntryReader reader = new EncryptedEntryReader(zipFile, path, password, key);
        reader.loadFully();
        return reader.openStream();
    }

    // the size of the decrypted content
    @Override
    public long getContentSize(String path) throws IOException {
        // The zip entry's own size is that of the stored form, so the content is read and counted
        // instead; each call reads the whole entry.
        InputStream in = openContent(path);
        try {
            long size = 0;
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                size += n;
            }
            return size;
        } finally {
            in.close();
        }
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
