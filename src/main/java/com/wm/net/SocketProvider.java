package com.wm.net;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

/**
 * IS internal class for obtaining socket provider methods
 * 
 * <p>The secure socket provider class is read from the following property:
 *    <blockquote><code>watt.net.socketProvider={class name}</code></blockquote>
 *
 * <p>The socket provider class must have the following static methods:
 *    <blockquote><code>Object[] getClientCredentials(Socket sock);</code></blockquote>
 *    <blockquote><code>void startHandshake(Socket sock);</code></blockquote>
 *    
 * <p>For the IAIK and Phaos providers, the matching certificate provider and
 * server socket provider properties are set as well.
 */

public class SocketProvider
{
  static public final int NETSVC0013 = 13;

  static Method gGetCreds;
  static Method gStartHandshake;
  static boolean gProviderAvail = false;

  final static String CERT_PROVIDER_PROP =     "watt.security.certProvider";
  final static String SECURESOCKET_PROVIDER_PROP = "watt.net.socketProvider";
  final static String SECURESERVERSOCKET_PROVIDER_PROP = "watt.net.serverSocketProvider";
    
  final static String IAIK =                   "com.wm.ext.iaik";
  final static String IAIK_CERT_PROVIDER =            IAIK + ".IAIKCert";
  final static String IAIK_SECURESOCKET_PROVIDER =    IAIK + ".IaikSecureSocket";
  final static String IAIK_SECURESERVERSOCKET_PROVIDER=IAIK + ".IaikSecureServerSocket";

  final static String PHAOS =                   "com.wm.ext.phaos";
  final static String PHAOS_CERT_PROVIDER =            PHAOS + ".PhaosCert";
  final static String PHAOS_SECURESOCKET_PROVIDER =    PHAOS + ".PhaosSecureSocket";
  final static String PHAOS_SECURESERVERSOCKET_PROVIDER=PHAOS + ".PhaosSecureServerSocket";


  public final static String DEF_PROVIDER = IAIK_SECURESOCKET_PROVIDER;

  /**
   * Runs at class load so the provider methods are resolved before any static call.
   */
  static
  {
    init();
  }
  
  public static void init()
  {
    // get secure socket provider
    String providerName =
    Config.getProperty (DEF_PROVIDER, SECURESOCKET_PROVIDER_PROP);

    // Set default values for IAIK provider
    if (providerName.indexOf(IAIK) != -1)
    {
        Config.setProperty(CERT_PROVIDER_PROP, IAIK_CERT_PROVIDER);
        Config.setProperty(SECURESERVERSOCKET_PROVIDER_PROP, IAIK_SECURESERVERSOCKET_PROVIDER);
    }
    else if (providerName.indexOf(PHAOS) != -1)
    {
        Config.setProperty(CERT_PROVIDER_PROP, PHAOS_CERT_PROVIDER);
        Config.setProperty(SECURESERVERSOCKET_PROVIDER_PROP, PHAOS_SECURESERVERSOCKET_PROVIDER);
    }

    try
    {
      Class provider = Class.forName (providerName);
      // Both methods are looked up as static methods taking one Socket argument.
      Class params[] = { Class.forName ("java.net.Socket") };


      gGetCreds = provider.getMethod ("getClientCredentials", params);
      gStartHandshake = provider.getMethod ("startHandshake", params);

      // Set as true if it passes here
      gProviderAvail = true;
    }
    catch (ClassNotFoundException e) {
        JournalLogger.logCritical(NETSVC0013, Debug2.FAC_NETSVC, e);
    }
    catch (Exception e) {
        JournalLogger.logCritical(NETSVC0013, Debug2.FAC_NETSVC, e);
    }
  }

  /*
  ** Secure Socket provider is not intended to be instantiated.
  */
  private SocketProvider()
  {
  }

  public static boolean isProviderPresent()
  {
    return gProviderAvail;
  }

  public static Object[] getClientCredentials (Socket sock)
  {
    Object[] params = new Object[1];

    try
    {
      params[0] = sock;
      // Returns null when the call fails, including when the provider was never resolved.
      return (Object[])gGetCreds.invoke (null, params);
    }
    catch (Exception e) {
        JournalLogger.logCritical(NETSVC0013, Debug2.FAC_NETSVC, e);
    }
    return null;
  }

  public static void startHandshake (Socket sock) throws IOException
  {
    Object[] params = new Object[1];

    try
    {
      params[0] = sock;
      gStartHandshake.invoke (null, params);
    }
    catch (IllegalAccessException e) {
        JournalLogger.logCritical(NETSVC0013, Debug2.FAC_NETSVC, e);
    }
    catch (InvocationTargetException e) {
        // Errors thrown by the provider are logged and passed on to the caller as an IOException.
        Throwable t = e.getTargetException();
        JournalLogger.logCritical(NETSVC0013, Debug2.FAC_NETSVC, t);
        if (t instanceof IOException) throw (IOException) t;
        IOException ioe = new IOException(String.valueOf(t));
        ioe.initCause(t);
        throw ioe;
    }
  }
}
