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
	/* Usual reflection tricks for class identification. */

  /**
   * Open the connection; not allowed.
   */
  public URLConnection openConnection(URL url)
	throws IOException
  {
	  // The bundle class is looked up by name on first use and kept in the static field for later
	  // calls. Two threads racing on the first call each look it up, but both store the same
	  // class. Every call ends in this exception.
	  throw new NetException(
			  NetExceptionBundle.class, NetExceptionBundle.ILLEGAL_USE_WEBM_HTTPS, "");
  }
}
