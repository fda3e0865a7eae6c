package com.talbeza.util.epub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An {@link OCFContainer} in a zip file (an .epub file).
 */
public final class ZipOCFContainer extends AbstractOCFContainer {
    private final ZipFile mZipFile;

    /**
     * Opens the file and reads its publications.
     *
     * @throws IOException if the file is not a readable EPUB container
     */
    public ZipOCFContainer(File file) throws IOException {
        mZipFile = new ZipFile(file);
        // If load fails the zip is closed here, because the caller never gets an object it could
        // close; the same exception is then rethrown.
        try {
            load();
        } catch (IOException e) {
            mZipFile.close();
            throw e;
        }
    }

    /**
     * Directory entries count as missing, so openContent and getContentSize never hand back a
     * directory; both throw FileNotFoundException naming the path.
     */
    private ZipEntry getEntry(String path) throws FileNotFoundException {
        ZipEntry entry = mZipFile.getEntry(path);
        if (entry == null || entry.isDirectory()) {
            throw new FileNotFoundException(path);
        }
        return entry;
    }

    @Override
    public InputStream openContent(String path) throws IOException {
        return mZipFile.getInputStream(getEntry(path));
    }

    @Override
    public long getContentSize(String path) throws IOException {
        // ZipEntry.getSize returns -1 when the size is not known.
        return getEntry(path).getSize();
    }

    @Override
    public void close() throws IOException {
        mZipFile.close();
    }
}
