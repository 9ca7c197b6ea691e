package com.wm.util;

import com.wm.lang.xml.Node;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class providing methods dealing with URL qualification. IMPORTANT:
 * This class does not check to see if a given url does indeed point to a valid
 * resource.
 */
public class URLUtil {

    /**
     * Qualifies a given URL. If either parameter is null, url is returned as
     * is. If basePath is a URL, url is qualified with Node.qualifyUrl.
     * Otherwise basePath is treated as a local path and a url without a colon
     * is prefixed with the directory part of basePath.
     */
    public static final String qualify(String basePath, String url) {
        if (basePath == null || url == null) {
            return url;
        }

        String qualifiedURL = url;

        if (basePath != null && basePath.length() > 0) {

            try {
                URL val = new URL(basePath);
                // A base that parses as a URL is handed to Node.qualifyUrl. The local branch runs
                // only when parsing fails.
                qualifiedURL = Node.qualifyUrl(basePath, url);
                return qualifiedURL;
            } catch (MalformedURLException x) {
                // not a URL, handled as a local path below
            }

            // Proceed with the "local" handling
            if (qualifiedURL.indexOf(':') < 0) {
                // Is relative.
                int lastSeparator = basePath.lastIndexOf(File.separator);

                if (lastSeparator != -1) {
                    StringBuffer sb = new StringBuffer();
                    // Keeps the trailing separator: base "dir/a.xml" plus "b.xml" gives
                    // "dir/b.xml".
                    sb.append(basePath.substring(0, lastSeparator + File.separator.length()));
                    if (qualifiedURL != null) {
                        sb.append(qualifiedURL);
                    }
                    qualifiedURL = sb.toString();
                }
            }
        }

        return qualifiedURL;
    }

    public static void main(String[] argv) {
    }
}
