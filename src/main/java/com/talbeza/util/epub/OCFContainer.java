package com.talbeza.util.epub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * As a Closeable, the container should be closed once its publications and content are no longer
 * needed.
 */
public interface OCFContainer extends Closeable {
    String[] getIDList();
    EPUBPublication[] getEPUBPublications();
    /**
     * Returns the default rendition of this OCFContainer.
     */
    EPUBPublication getEPUBPublication();
    EPUBPublication getEPUBPublication(String id);
    /**
     * Opens an InputStream which reads from the file that corresponds to the passed path.
     */
    InputStream openContent(String path) throws IOException;
    /**
     * Returns the size of the file corresponding to the specified path.
     *
     * @throws IOException if the file can't be read.
     */
    long getContentSize(String path) throws IOException;
}
