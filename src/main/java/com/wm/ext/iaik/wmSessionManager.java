/*
 * Installs itself as the default SSL session manager when the class loads, and adds a switch that
 * can turn off session caching for client-mode connections. The switch is read from a system
 * property in the constructor and can be changed later through the setter. Sessions on a non-null
 * server-mode socket always go to the inherited cache.
 */
package com.wm.ext.iaik;

import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionID;
import iaik.security.ssl.SessionManager;

public class wmSessionManager extends DefaultSessionManager {

  static final String CACHE_CLIENT_SESSIONS_PROP = "watt.security.ssl.cacheClientSessions";
  static final boolean CACHE_CLIENT_SESSIONS_DEF = true;

  static final boolean DEBUG = false;

  protected boolean _cacheClientSessions;

  // default sets
  static {
    // Loading the class is enough to replace the default session manager.
    init();
  }


  public static final void init()
  {
    SessionManager.setDefault(new wmSessionManager());
  }

  // constructor
  public wmSessionManager()
  {
    // take properties into account
    initProperties();

  }


  protected void initProperties()
  {
    String s;

    s = System.getProperty(CACHE_CLIENT_SESSIONS_PROP);
    if ((s == null) || (s.length() == 0)) {
      _cacheClientSessions = CACHE_CLIENT_SESSIONS_DEF;
    }
    else {
      // Any non-empty value other than "true", ignoring case, turns client caching off.
      _cacheClientSessions = new Boolean(s).booleanValue();
    }
  }

  public void setCacheClientSessions(boolean cache)
  {
    _cacheClientSessions = cache;
  }

  public boolean getCacheClientSessions()
  {
    return _cacheClientSessions;
  }

  public void cacheSession(SSLTransport socket, Session session)
  {
    if (socket == null) return;
    // When client caching is off, client-mode sessions are not stored here and are never found by
    // getSession.
    if (socket.getUseClientMode() && !_cacheClientSessions) {
      return;
    }
    super.cacheSession(socket, session);
  }

  public Session getSession(SSLTransport socket, SessionID sessionID)
  {
    if (socket == null) {
      return null;
    }

    if (socket.getUseClientMode() && !_cacheClientSessions) {
      return null;
    }

    return super.getSession(socket, sessionID);
  }

  static final void debug(String msg)
  {
    System.out.println("wmSessionManager> " + msg);
  }
}
