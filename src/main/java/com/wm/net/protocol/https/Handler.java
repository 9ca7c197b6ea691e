package com.wm.net.protocol.https;

import com.wm.net.NetException;
import com.wm.net.resources.NetExceptionBundle;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Protocol Handler for the "https" protocol. This handler only generates an exception
 * when the application tries to use it to open a connection.
 */
public class Handler
extends URLStreamHandler
{
  /**
   * Open the connection; not allowed.
   */
  public URLConnection openConnection(URL url)
	throws IOException
  {
	  // Every call ends in this exception.
	  throw new NetException(
			  NetExceptionBundle.class, NetExceptionBundle.ILLEGAL_USE_WEBM_HTTPS, "");
  }
}
