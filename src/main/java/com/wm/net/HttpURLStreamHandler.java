/*
 * Returns HttpURLConnection.getHttpURLConnection's connection for every URL this handler opens.
 */
package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpURLStreamHandler extends URLStreamHandler {

	protected URLConnection openConnection(
			URL u
	) throws IOException {
		return HttpURLConnection.getHttpURLConnection(u);
	}
}
