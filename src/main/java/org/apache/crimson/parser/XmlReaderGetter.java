package org.apache.crimson.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Used internally to get an XmlReader.
 */
public class XmlReaderGetter {
    /**
     * Open a reader to read XML from an input stream,
     * which must have one of the byte streams defined for XML
     * encoding declarations.
     */
    public static Reader createReader(InputStream inputStream) throws IOException {
        // Delegates to XmlReader, which works out the encoding from the leading bytes of the
        // stream.
        return XmlReader.createReader(inputStream);
    }

    /**
     * Open a reader to read XML from an input stream, using
     * a specified encoding for the byte data.
     */
    public static Reader createReader(InputStream inputStream, String encodingName)
        throws IOException
    {
        // Delegates to XmlReader, using the named encoding for the byte data instead of detecting
        // one from the stream.
        return XmlReader.createReader(inputStream, encodingName);
    }
}
