package com.raltalin.jpm.dB.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads or writes a document of type T as a whole from or to a byte stream.
 */
public interface StreamPersistedDocument<T> {

    /**
     * Loads the Document from an input stream
     *
     * @param inputStream the InputStream to read from
     * @return The loaded document
     * @throws ErrorLoadingDocument
     */

    T load(InputStream inputStream) throws ErrorLoadingDocument;

    /**
     * Saves the document to outputStream
     *
     * @param document
     * @param outputStream
     * @throws ErrorSavingDocument
     */
    void save(T document, OutputStream outputStream) throws ErrorSavingDocument;
}
