package com.wm.lang.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Host services used when none are set: a name that parses as a URL is
 * opened through java.net.URL, any other name as a local file.
 */
class DefaultXmlHostServices implements XmlHostServices
{
    public InputStream getInputStream(String name) throws IOException
    {
        URL url;
        try {
            // The name is tried as a URL first. A name with no known protocol throws
            // MalformedURLException and is opened as a file path.
            url = new URL(name);
        }
        catch (MalformedURLException e) {
            // A relative path is resolved against the working directory.
            return new FileInputStream(name);
        }
        return url.openStream();
    }
}
