package com.wm.app.b2b.client;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpURLConnection;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.security.InvalidKeyException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.Locale;

/**
 Abstract Base Class.

 BaseContext is the Abstract Base Class for the Local and Remote Service Context
 implementations.
 */
public abstract class BaseContext
{
	public static final int CONTXT0001 = 1;
	public static final int CONTXT0002 = 2;

  // binary type
	public static final int RPC_BIN = 1;

  // extensible XML type
	public static final int RPC_XML = 2;

   // IData binary type
	public static final int RPC_IDAT = 3;

  //SSL constants
  public static final int NO_SSL = 0;
  public static final int SSL_128 = 1;
  public static final int SSL_40 = 2;

    // constants for gAllowRedir
  public static final int NO_REDIR    = 0;
  public static final int ONE_REDIR   = 1;
  public static final int ALLOW_REDIR = 2;

    // Config var for SSL support:
  protected static int   gSSLSupport    = NO_SSL;
    // flag to make sure we call setProtocolPath() once
  protected static boolean  handlerSet = false;
    // which RPC protocol we're using for the remote case
  protected int     rpc_type;
    // the version number for extensible protocol
  protected int     rpc2Ver;
  protected int     binVer;
  protected boolean   secure = false;

    // true while a session with the server is open
  protected boolean   connected = false;
    // The machine and port local server is running on
  protected String    server = null;
  protected String    basicAuth = null;
    // Used when the application wants to send invokes from within the
    // previous session but to a different URL. Useful for when a client desires
    // to use a proxy server to send the invokes instead of connecting to a server
    // directly.
    // Valid only when fixedUri is not null. Initialized to null
  protected String    fixedUri = null;

   // for clustered environments
  protected Values  gServers = null;
  protected int     gMaxTries;
  protected int     gNumHosts;
  protected String[]  gHosts = null;
  protected Values  gErrorVal = null;
  protected int     gAllowRedir;
  protected boolean   gNoLB = false;
	protected String gRetryServer = null;
  protected boolean   gClientLB = false;
  protected int     gCurrentSvrIndex = 0;
  protected Object  gSSLCredentials = null;
  protected String  locale;
  protected int gStickyWait = 0;

	public BaseContext() {
		this(com.wm.app.b2b.client.BaseContext.RPC_BIN);
	}

  protected BaseContext(int rpcType)
  {
    setRPCType(rpcType);
    initVars();
  }

  private void initVars()
  {
    gMaxTries = 10;
	  // -1 marks that setServers has never been called.
	  gNumHosts = -1;
    gHosts = null;
    gServers = null;
    gAllowRedir = ALLOW_REDIR;
    gRetryServer = null;
    gClientLB = false;
    gCurrentSvrIndex = 0;
    rpc2Ver = RPCBinCoder2.getHighestVersionSupported();
    binVer = IDataBinCoder.getHighestVersionSupported();
    // The default is 10000 ms. A non-numeric property makes the constructor throw
    // NumberFormatException.
    gStickyWait = Integer.parseInt(Config.getProperty("10000","watt.server.cluster.stickyWait"));
  }

  /**
   * Only values above the supported maximum are clamped. Lower values are stored as given.
   */
  public void setRpc2Ver(int v){
    int highest = RPCBinCoder2.getHighestVersionSupported();
    if( v > highest ){
      rpc2Ver = highest;
    }
    else{
      rpc2Ver = v;
    }
  }

  public void setBinVer(int v){
    int highest = IDataBinCoder.getHighestVersionSupported();
    if( v > highest ){
      binVer = highest;
    }
    else{
      binVer = v;
    }
  }


  /**
   * Add cluster servers to this object
   * @param Values - for example:
   * (hosts --> (0 --> (host --> http://host1:5555) (port --> 5555)) (1...))
   * ( noLoadBal --> false)
   */
  public synchronized void setServers(Values servers) {
    gServers = servers;
    if (gServers == null) {
	    // Null turns clustering off. 0 here and the initial -1 both make isClusteredEnv false.
	    gNumHosts = 0;
	    return;
	  }
    try {
	    Values[] hosts = (Values[])servers.get("hosts");
	    // At most gMaxTries hosts are kept. With the default of 10, a list of 12 keeps the first
	    // 10.
	    gNumHosts = (hosts.length > gMaxTries) ? gMaxTries : hosts.length;
      gHosts = new String[gNumHosts];

	    for (int j = 0; j < gNumHosts; j++) {
        gHosts[j] = (String)hosts[j].get("host");
	    }

      gNoLB = Boolean.valueOf((String)servers.get("noLoadBal")).booleanValue();
    } catch (Exception e) {
	    // Any malformed servers structure, such as a missing hosts array or wrong types, leaves
	    // clustering off.
	    gNumHosts = 0;
	  }

  }

  /**
   * Return cluster servers
   */
  public synchronized Values getServers() {
    return gServers;
  }


  public String getConnectedServer() {
    return server;
  }

	/**
	 * Get the number of hosts in the servers
	 */
	public synchronized int getNumHosts() {
		return gNumHosts;
	}

	public boolean isClusteredEnv() {
    return (getNumHosts() > 0) ? true : false;
  }

	/**
	 * Permit redirection of requests to the server nodes.
     * True sets redirection level to ALLOW_REDIR.
     * False sets redirection level to NO_REDIR.
	 */
	public void setAllowRedir(boolean val) {
		gAllowRedir = val? ALLOW_REDIR : NO_REDIR;
	}

	public void setRetryServer(String retryServer) {
		gRetryServer = retryServer;
	}

	/**
	 * Set connection redirection level.
	 */
	public void setAllowRedir(int level) {
		gAllowRedir = level;
	}


	public void setAllowClientLB(boolean val) {
		gClientLB = val;
	}


    protected void loadWmHandler()
    {
  		// A JVM accepts only one URL stream handler factory. If one is already set, the Throwable
  		// is swallowed and handlerSet stays false.
  		if (Config.getProperty("false", "watt.net.useURLFactory").equalsIgnoreCase("true")) {
  			try {
  				Class c = Class.forName("com.wm.net.URLStreamHandlerFactory");
  				if (c != null) {
            URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) c.newInstance());
            handlerSet = true;
  				}
        }
        catch(Throwable t) {
        }
      }
      else {
				Config.setProtocolPath();
				handlerSet = true;
      }
    }
  
    protected synchronized void checkConnection() throws ServiceException
    {
      if (connected == false)
          throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CON_TO_SERVER, "");
    }


    /**
     * Only a port part that is present is checked. Null, empty, "host" and "host:" all pass, while
     * "proxy:abc" fails.
     */
    protected boolean isProxyValid(String hostport)
    {
      if (hostport == null || hostport.length() == 0)
        return true;

      int pos = hostport.indexOf(':');
      if (pos >= 0 && pos != hostport.length() - 1)
      {
        try
        {
          int port = Integer.parseInt(hostport.substring(pos + 1, hostport.length()));
        }
        catch (Exception e)
        {
          return false;
        }
      }
      return true;
    }


    protected String getHost(String hostport)
    {
      if (hostport == null || hostport.length() == 0)
        return null;

      int pos = hostport.indexOf(':');
      if (pos < 0)
        return hostport;

      return hostport.substring(0, pos);
    }


    /**
     * Null gives "" rather than defPort. The port text is returned unparsed, so a non-numeric port
     * passes through.
     */
    protected String getPort(String hostport, String defPort)
    {
      if (hostport == null)
			  return "";

      int pos = hostport.indexOf(':');
    	if (pos < 0 || pos == hostport.length() - 1)
    	  return defPort;

      try
      {
        return hostport.substring(pos + 1);
      }
      catch (NumberFormatException e)
      {
        return defPort;
      }
    }


    protected void cleanupSession()
    {
      connected = false;
      fixedUri = null;
    }


  /**
   * Protocol specific function -- call the compression/uncompression
   * used by protocol.
   */
    protected Object getCoder()
    {
      
      switch(rpc_type)
      {
      case  RPC_XML:
        return new XMLCoder(true);
      case RPC_IDAT:
        IDataBinCoder idb = new IDataBinCoder();
        idb.setVersion(binVer);
        return idb;
      default:  // RPC_BIN
        return new RPCBinCoder2(rpc2Ver);
      }
    }


    protected URLConnection getURLConnection(String ifc, String svc) throws ServiceException, IOException
    {
      String directive = Config.getProperty("invoke", "watt.server.invokeDirective");

      // Build URL
      try
      {
        String loggedUri = Strings.cat(
            (secure ? "https://" : "http://"),
            getHost(this.server),
            ":",
            getPort(this.server, "5555"),
            this.fixedUri == null ?
              Strings.cat(("/" + directive + "/"), ifc, "/", svc) :
              Strings.cat(this.fixedUri, "?ifc=", ifc, "&svc=", svc)
          );
        // Auth is added to the query only for fixed URIs.
        URL uri = new URL(
          (this.fixedUri != null && this.basicAuth != null) ? loggedUri + "&auth=" + this.basicAuth : loggedUri
        );
        
        JournalLogger.logDebugPlus(1, CONTXT0001, Debug2.FAC_CONTEXT, loggedUri);
       
        URLConnection uc = HttpURLConnection.getHttpURLConnection(uri);
        // Needed so the request body can be written on this connection.
        uc.setDoOutput(true);
        return uc;
      }
      catch (MalformedURLException e)
      {
        JournalLogger.logError(CONTXT0002, Debug2.FAC_CONTEXT, e);
        throw new ServiceException(e);
      }
    }


  // Needs to be called before connection is made
  public void setSecure(boolean sec) {
    secure = sec;
  }

  public boolean isSecure() {
    return secure;
  }

  public boolean isConnected() {
    return connected;
  }

  /**
    This is useful for communicating with servers behind some proxy.  Instead
    of using a dynamic url (i.e a url in the format http://server:5555) we use
    a fixed url such as http://proxy.example/invoke.  This is
    useful to communicate through firewall to execute services.
   */
  public void setFixedUri(String uri) {
    fixedUri = uri;
  }

  /**
   * Set RPC type.  Possible values are RPC_BIN (1), RPC_XML (2), RPC_IDAT (3).
   */
  public void setRPCType(int type) {
    rpc_type = type;
  }


  /**
   * Set proxy host:port, user and password.
   */
  public void setProxy(String host, String user, String pass)
  {
    // A proxy with a non-numeric port is ignored silently and earlier settings stay in place.
    if (isProxyValid(host) == false)
      return;

    // Clearing stores empty strings, unlike setSecureProxy, which removes the keys. A null user or
    // pass leaves any earlier value in place.
    if (host == null || host.length() == 0 || host.equals(":"))
    {
			System.getProperties().put("watt.net.proxyHost", "");
			System.getProperties().put("watt.net.proxyPort", "");
			System.getProperties().put("watt.net.proxyUser", "");
			System.getProperties().put("watt.net.proxyPass", "");
    }
    else
    {
			System.getProperties().put("watt.net.proxyHost", getHost(host));
			System.getProperties().put("watt.net.proxyPort", getPort(host, "80"));
			if (user != null)
				System.getProperties().put("watt.net.proxyUser", user);
			if (pass != null)
				System.getProperties().put("watt.net.proxyPass", pass);
    }
  }



  /**
    Specify a proxy that is accepting secure connections.
    To clear the value set this to null.
   */
  public void setSecureProxy(String host, String user, String pass)
  {
    if (host == null || host.length() == 0 || host.equals(":"))
    {
			System.getProperties().remove("watt.net.secureProxyHost");
			System.getProperties().remove("watt.net.secureProxyPort");
			System.getProperties().remove("watt.net.secureProxyUser");
			System.getProperties().remove("watt.net.secureProxyPass");
    }
    else
    {
			System.getProperties().put("watt.net.secureProxyHost", getHost(host));
			// Without an explicit port, the secure proxy also defaults to 80.
			System.getProperties().put("watt.net.secureProxyPort", getPort(host, "80"));
			if (user != null)
				System.getProperties().put("watt.net.secureProxyUser", user);
			if (pass != null)
				System.getProperties().put("watt.net.secureProxyPass", pass);
    }
  }

  public void setAuthentication(String user, String pass)
  {
    // The value is the Base64 of "user:pass", or of "user:" when pass is null. A null or empty
    // user clears authentication.
    if (user != null && user.length() > 0)
			basicAuth = (pass != null) ? com.wm.util.Base64.encode(Strings.cat(user, ":", pass)) : com.wm.util.Base64.encode(Strings.cat(user, ":"));
    else
			basicAuth = null;
  }

  public void setLocale(Locale locale)
  {
    // A null locale throws NullPointerException.
    this.locale = locale.toString();
  }

  public byte[] getCertificate(String certPath) throws ServiceException
  {
      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
  }

  /**
   * Used for SSL client authentication.  Call this before any client to
   * server messages are sent (i.e. before any connection calls).
   */
    public void setSSLCertificates(String cert, String privKey, String cacert)
    {
      try
      {
          // The client certificate goes first and the CA certificate second. Failures are only
          // logged at debug level.
          String[] cacerts = new String[2];
          cacerts[0] = cert;
          cacerts[1] = cacert;
          setSSLCertificates(privKey, cacerts);
      }
      catch (Exception e)
      {
          JournalLogger.logDebugPlus(1, CONTXT0002, Debug2.FAC_CONTEXT, e.getMessage());
      }
    }

    /**
     * Loads the private key and certificate chain and uses them as SSL credentials.
     * @param privkey the private key
     * @param certChain the certificate chain
     * @throws CertificateException If a certificate cannot be read
     */
    public void setSSLCertificates(String privkey, String[] certChain) 
		throws CertificateException, IOException, InvalidKeyException
    {
        Object kac = com.wm.security.TrustManager.loadKeyAndChain(privkey, certChain);
        // A null result leaves the earlier credentials unchanged.
        if (kac != null)
        {
            gSSLCredentials = kac;
            com.wm.security.TrustManager.setKeyAndChain(kac);
        }
    }


  /**
   * Specify a directive other than the default setting for the invoke directive.
   * @param directive the invoke directive.  Pass null to use the default value.
   */
  public void setInvokeDirective(String directive)
  {
  	// Null and empty are both stored as null. getURLConnection reads this property with "invoke"
  	// as its default.
  	if (directive == null || directive.length() == 0)
	    Config.setProperty("watt.server.invokeDirective", null);
  	else
      Config.setProperty("watt.server.invokeDirective", directive);
  }

	protected boolean isPipeBroken(String ifc, String svc) {
		// With load balancing off, the pipe is always reported broken. Otherwise any failure to
		// connect counts as broken.
		if (gNoLB) return true;
		try	{
			URLConnection uc = getURLConnection(ifc, svc);
			uc.connect();
			return false;
        } catch (Exception e)	{
			return true;
		}
    }


  protected final String getServerToInvoke() {
    // A null result means the caller keeps its current server. Only client-side load balancing
    // over plain HTTP with a known host list picks a host here.
    if ((gAllowRedir == NO_REDIR) && (!gNoLB)) {
      return null;
    }
    if (gNoLB || (!gClientLB)) {
			return null;
		}
    if ((isSecure()) || (gNumHosts <= 0) || (gServers == null)){
      return null;
    }
    int index = 0;
    Values [] hosts = null;
    synchronized(gServers){
      // Round-robin under the gServers lock. With gNumHosts 3, successive calls pick 0, 1, 2, 0.
      index = gCurrentSvrIndex++;
      if (index >= gNumHosts) {
        gCurrentSvrIndex = 0;
        index = 0;
      }
      hosts = (Values[]) gServers.get("hosts");
    }

    if (hosts != null){
      Values host = hosts[index];
      if (host != null){
        String svr = (String) host.get("host");
        Integer port = null;
        if (isSecure()){
          port = (Integer) host.get("sport");
        }
        else{
          port = (Integer) host.get("port");
        }
        StringBuffer sb = new StringBuffer(svr);
        // The port of the connected server wins, and the host entry's port is used only when
        // server has none. For example, server "a:5555" and host "b" with port 6000 give "b:5555".
        return sb.append(":").append(getPort(this.server, port.toString())).toString();
      }
    }
    return null;
  }

  protected abstract Values clusterSvcInvoke(String iface, String svc, Values data) throws Exception;
  protected abstract IData clusterSvcInvoke(String iface, String svc, IData data) throws Exception;
  protected abstract int clusterConnect(String server, byte[] cert, String b64Auth, String existSess);
  protected abstract void clusterCleanupConnection();
  protected abstract void clusterDisconnect();
  protected abstract void clusterAbort() throws Exception;

  protected final Values clusterInvoke(Values clusterServers, String curSessionID, String curServer, int maxtries, String iface, String svc, Values data) throws Exception{
    IData in = null;
    if (data != null){
      in = data.getIData();
    }
    IData res = clusterInvoke(clusterServers,curSessionID, curServer, maxtries, iface, svc, in);
    // Values results are returned as they are. Other IData is wrapped.
    if (res == null || (res instanceof Values)){
      return (Values)res;
    }
    return Values.use(res);
  }

  protected final IData clusterInvoke(Values clusterServers, String curSessionID, String curServer, int maxtries, String iface, String svc, IData data) throws Exception
  {
      Hashtable hRedirected = new Hashtable(10);
      String redirectedServer = null;
      boolean redirected = false;
      int result;
      String curSrv = curServer;
      String curPort = null;
      String redirectingServer = null;
      boolean succeeded = false;
      IData outVal = null;
      // Saved so that every attempt reconnects with the credentials in effect when the call began.
      String cbasicAuth = basicAuth;
      String[] hosts = null;
      int numHosts = gNumHosts;
      byte[] cert = null;

      if (curServer ==  null) {
          curServer = server;
          curSrv = curServer;
      }

      // The port is the text after the first colon, for example "host1:5555" gives "5555". With no
      // colon, indexOf returns -1, so the whole string is used.
      curPort = curServer.substring(1+curServer.indexOf(":"));

      if (gHosts != null){
          // The loop works on a copy taken at entry, so a concurrent setServers cannot change the
          // host list mid-loop.
          hosts = gHosts.clone();
      }



      hRedirected.clear();
      if ((curSrv != null) && (curSrv.length()>0)){
          hRedirected.put(curSrv, curSrv);
      }

      // The loop makes one attempt on the current server (i == 0) and then one per cluster host,
      // reading hosts[i-1]. If setServers was never called, numHosts is -1, so the loop never
      // runs, clusterAbort is called and null is returned.
      for (int i = 0; i <= numHosts; i++){
          if ((i == 0) && (!redirected)){
              //first attempt goes to the current server
          }
          else{
              // Every distinct server tried counts against maxtries, including the starting
              // server. With maxtries 2, the loop stops once a third server has been added.
              if (hRedirected.size() > maxtries){
                  break;
              }
              if (!redirected){
                  clusterCleanupConnection();
                  String host = hosts[i-1];
                  if ((host == null) || (curPort == null)){
                      continue;
                  }
                  else{
                      if (gNoLB){
                          curSrv = curServer;
                      }
                      else{
                          curSrv = Strings.cat(host, ":", curPort);
                      }
                  }
              }
              else{
                  if (isSecure() || (!isConnected())){
                    clusterCleanupConnection();
                  }
                  redirectingServer = curSrv;
                  curSrv = redirectedServer;
                  redirected = false;
              }
              // If the redirect points at a server already tried and this is the last pass, the
              // call falls back to the server that sent the redirect and limits further redirects
              // to one.
              if ((hRedirected.get(curSrv) != null) && (redirectingServer !=null)){
                  if (i == numHosts){
                      curSrv = redirectingServer;
                      redirectingServer = null;
                      setAllowRedir(ONE_REDIR);
                  }
              }
              hRedirected.put(curSrv, curSrv);
              //secondly, create URL connection
              basicAuth = cbasicAuth;
              // A plain-HTTP context that is still connected only repoints server, because
              // getURLConnection builds each URL from it. A secure or disconnected context needs a
              // full clusterConnect.
              if ((!isSecure()) && isConnected()){
                  server = curSrv;
              }
              else{
                  result = clusterConnect(curSrv, cert, basicAuth, curSessionID);
                  if (result == CLUSTER_CONNECT_FAILED)
                      continue;
              }
          }

          outVal = clusterSvcInvoke(iface, svc, data);
          // A null reply is fatal for the whole call and is not retried on another host.
          if(outVal == null) {
              throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_FAILED_INVOKE, "");
          }

          IDataCursor dc = outVal.getCursor();
          // A reply without cmresult counts as success. FAILED throws at once with no failover.
          // RETRY and any unknown code move on to the next host.
          if(dc.first("cmresult")) {
              result = Integer.parseInt( (String) dc.getValue());
              switch(result) {
              case CLUSTER_INVOKE_SUCCESS:
                  break;
              case CLUSTER_INVOKE_FAILED:
                  throw new ServiceException(ValuesEmulator.getString(outVal,"cmresultStr"));
              case CLUSTER_INVOKE_RETRY:
                  // The wait applies only with load balancing off, so the same server is retried
                  // after gStickyWait milliseconds.
                  if ((gNoLB) && (gStickyWait > 0)){
                    Thread.sleep(gStickyWait);
                  }
                  continue;
              case CLUSTER_INVOKE_REDIRECT:
                  redirectedServer = ValuesEmulator.getString(outVal,"cmresultStr");
                  redirected = true;
                  setAllowRedir(ONE_REDIR);
                  // Stepping i back means a redirect uses no host slot. The next pass takes the
                  // redirected branch and goes to redirectedServer, not to the next host.
                  i--;
                  continue;
              }
              // any other cluster result moves on to the next host
              if (result != CLUSTER_INVOKE_SUCCESS)
                  continue;
          }
          succeeded = true;
          break;
      }
      // After all attempts fail, clusterAbort runs and the last reply, possibly a non-success one,
      // is still returned.
      if (!succeeded)
          clusterAbort();
      return outVal;
  	}

  	protected final Values clusterInvoke(Values clusterServers, int maxtries, String iface, String svc, Values data) throws Exception {
  		return clusterInvoke(clusterServers, null, null, maxtries,  iface, svc, data);
  	}

  	protected final IData clusterInvoke(Values clusterServers, int maxtries, String iface, String svc, IData data) throws Exception {
  		return clusterInvoke(clusterServers, null, null, maxtries, iface, svc, data);
  	}

  /**
   * Given service result check to see if it made an error.  This is necessary
   * because if a remote service throws an exception, it will be sent as a
   * result.
   */
  public static void throwIfError(Values data) throws ServiceException
  {
      throwIfError(data.getIData());
  }

  /**
   * Given service result check to see if it made an error.  This is necessary
   * because if a remote service throws an exception, it will be sent as a
   * result.
   */
  public static void throwIfError(IData data) throws ServiceException
  {
    if (data == null)
      return;

    IDataCursor dc = data.getCursor();

    // $errorInfo takes precedence and the whole result becomes the exception. The cursor is
    // destroyed before each throw.
    if (dc.first("$errorInfo"))
    {
        dc.destroy();
        throw new ServiceException(Values.use(data));
    }

    // Only $errorType is required. The other error fields are optional and stay null when absent.
    if (dc.first("$errorType"))
    {
        String errorType = (String)dc.getValue();

        String error = null;
        if (dc.first("$error"))
            error = (String)dc.getValue();

        String locError = null;
        if (dc.first("$localizedError"))
            locError = (String)dc.getValue();

        String dump = null;
        if (dc.first("$errorDump"))
            dump = (String)dc.getValue();

        String redir = null;
        if (dc.first("$redirected"))
            redir = (String)dc.getValue();

        dc.destroy();
        throw new ServiceException(error, locError, errorType, dump, redir);
    }

    dc.destroy();
  }

  public static int getSSLSupport()
    {
        return gSSLSupport;
    }

    /**
     * These codes are compared with the integer parsed from the cmresult entry of a cluster reply.
     */
    public final int CLUSTER_INVOKE_SUCCESS = 1;
    public final int CLUSTER_INVOKE_FAILED = 2;
    public final int CLUSTER_INVOKE_RETRY = 3;
    public final int CLUSTER_INVOKE_REDIRECT = 4;

    public final int CLUSTER_CONNECT_SUCCESS = 1;
    public final int CLUSTER_CONNECT_FAILED = 2;

    public final String RESULT_KEY     = "cmresult";
    public final String RESULT_MSG_KEY = "cmresultStr";

  static
  {
      
    // Each provider is added only if none with the same name is registered yet.
    if (Security.getProvider((new Entrust()).getName()) == null) {
    Security.addProvider(new Entrust());
    }
    
    if (Security.getProvider((new IAIK()).getName()) == null) {
		Security.addProvider(new IAIK());
    }
      
		Util.setEncoding("ISO8859_1");
		try
		{
      // SSL_128 is set only if the configured socket provider class loads. Any failure leaves
      // NO_SSL.
      Class.forName(Config.getProperty("com.wm.ext.iaik.IaikSecureSocket","watt.net.socketProvider"));
      gSSLSupport = SSL_128;
		} 
		catch (ClassNotFoundException e)
		{
		  gSSLSupport = NO_SSL;
		}
		catch (Exception e)
		{
			gSSLSupport = NO_SSL;
		}
    }
}
