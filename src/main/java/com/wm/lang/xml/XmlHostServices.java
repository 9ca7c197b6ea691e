package com.wm.lang.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the documents and entities that the parser refers to by name.
 */
public interface XmlHostServices
{
    /**
     * Fails with IOException when the name cannot be opened.
     */
    InputStream getInputStream(String name) throws IOException;
}
