package com.wm.net;

import java.net.URLStreamHandler;

/**
 * Hands http and https URLs to this package's HTTP client; other protocols keep the JDK's handlers.
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {

    public URLStreamHandler createURLStreamHandler(String protocol) {
        // The match ignores case. Null makes java.net.URL fall back to its built-in handler for
        // that protocol.
        if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
            return new HttpURLStreamHandler();
        return null;
    }
}
