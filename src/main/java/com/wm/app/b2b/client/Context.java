package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.AccessExceptionBundle;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.app.b2b.util.KeyInfo;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.net.NetURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCoder;

import java.applet.Applet;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Locale;

/**
 * 'Context' represents the context in which an application or applet
 * connects to a server. Any transaction with a server is initiated
 * via a call into the methods of the interface that is bound to a
 * Context object.
 * <P>
 */

public class Context extends BaseContext {
	private static final boolean	debug = false;
	public final static int		CONTXT0003 = 9;
	public final static int		CONTXT0004 = 10;
	public final static int		CONTXT0005 = 11;
	public final static int		CONTXT0006 = 12;
	public final static int		CONTXT0007 = 13;
	public final static int		CONTXT0008 = 14;
	public final static int		CONTXT0009 = 15;
	
	final static int MAX_BIND_FAILURES = 3;
	protected Pinger pinger;
	protected boolean isApplet; // true if we are in an applet
	protected boolean needPing = true; // only ping server if needed
	protected String sessionId;
	protected Query query;  // returned by getQuery()
	private String partner = System.getProperty("watt.server.partner", "");
	private double serverVersion;

	public Context() {
		this(1);
	}

	public Context(int rpcType) {
		super(rpcType);
		// Keeps only the host part of watt.server.partner, so "host:5555" becomes "host" and
		// compares against a server name stripped the same way.
		int colon = partner.indexOf(":");
		if (colon != -1) {
			partner = partner.substring(0, colon);
		}
	}

	/**
	 * When using the console client from an applet, the applet should
	 * pass itself to the client.
	 *
	 * @param applet An applet hosted by a standard web browser.
	 * @throws ServiceException An object containing exception information.
	 */
	public Context(Applet applet) throws ServiceException {
		this();
		appletSetup(applet);
	}

	/**
	 * For use under an applet container.
	 * @param applet The applet to set up under.
	 * @throws ServiceException
	 */
	public void appletSetup(Applet applet) throws ServiceException {
		// Marking the handler as set stops invoke from calling loadWmHandler, so the applet's own
		// URL handling stays in place.
		isApplet = true;
		handlerSet = true;

		setFixedUri(applet.getParameter("FIXEDURI"));

		String secure = applet.getParameter("SECURE");
		if (secure != null) {
			// Only "true" in any case or exactly "1" turns security on; any other present value
			// turns it off, and a missing parameter leaves the current setting alone.
			setSecure(secure.equalsIgnoreCase("true") || secure.equals("1"));
		}

		String server = applet.getParameter("SERVER");
		String suser = applet.getParameter("SERVERUSER");
		String spass = applet.getParameter("SERVERPASS");
		// Without a SERVER parameter the applet is only configured, not connected, and no login is
		// tried.
		if (server != null) {
			connect(server, suser, spass);
		}
	}

	/**
	 * Returns a Namespace that represents the contents of the Server
	 * namespace, which includes all service names.
	 * @return Namespace
	 */
	public Namespace getNamespace() {
		return getQuery().getNamespace();
	}

	/**
	 * Returns the Query for this context, creating it on first use.
	 * @return Query
	 */
	public Query getQuery() {
		if (query == null) {
			query = new Query(this);
		}
		return query;
	}

	/**
	 * Set the context to 'connected'.
	 * <P>
	 * May be used as an alternative to the actual connect method when
	 * it isn't desirable to go through the initial setup step.
	 */
	public void fakeConnect() {
		// Sets the flag without contacting the server, so no session, pinger, server version or
		// cluster members are set up; calls made afterwards pass checkConnection anyway.
		connected = true;
	}

	private synchronized void setNeedPing(boolean ping) {
		needPing = ping;
	}

	/**
	 * Holds the context lock for the whole remote call, so setNeedPing from a finishing invoke
	 * waits until the ping is done.
	 */
	private synchronized void pingServer() {
		// Any successful invoke clears needPing, so a ping is sent only after a full pinger
		// interval with no other traffic.
		if (!needPing) return;

		try {
			JournalLogger.logDebugPlus(3, CONTXT0009, Debug2.FAC_CONTEXT, new Date().toString());
			Values data;
			// In a cluster that allows redirects, the keep-alive also refreshes the member list
			// instead of just pinging.
			if (this.isClusteredEnv() && gAllowRedir != 0) {
				data = this.invoke("wm.server", "getServerNodes", null);
				if (data != null) {
					this.setServers((Values) data.get("$members"));
				}
			} else {
				data = this.invoke ("wm.server", "ping", null);
			}
		} catch (Exception e) {
			// A failed ping is logged and never thrown, so the pinger thread keeps running.
			JournalLogger.logError(CONTXT0003, Debug2.FAC_CONTEXT, e);
		}
		// The invoke above has just cleared the flag; it is set again so the next interval pings
		// unless other traffic happens in between.
		setNeedPing(true);
	}

	/**
	 * Disconnect before garbage collection.
	 *
	 * @exception Throwable May throw an error, exception, or throwable.
	 */
	protected void finalize() throws Throwable {
		try {
			disconnect();
		} catch (Exception e) { // don't ignore all Errors.
		}
	}

	/**
	 * Invokes a service in a separate thread for the specified
	 * Context.
	 *
	 * @param svcName The service to invoke.
	 * @param data	  A Values object that contains the parameters for the service.
	 * @return InvokeThread
	 */
	public InvokeThread invokeThreaded(NSName svcName, Values data) {
		InvokeThread it = new InvokeThread(this,
				svcName.getInterfaceName().toString(),
				svcName.getNodeName().toString(), data);
		it.start();
		return it;
	}

	/**
	 * Invokes a service in a separate thread for the specified
	 * context.
	 *
	 * @param ifc The interface of the service.
	 * @param svc The service to invoke.
	 * @param data	  A Values object that contains the parameters for the service.
	 * @return InvokeThread
	 */
	public InvokeThread invokeThreaded(String ifc, String svc, Values data) {
		InvokeThread it = new InvokeThread(this, ifc, svc, data);
		it.start();
		return it;
	}

	/**
	 * Invokes a service using the the specified context.
	 *
	 * @param svcName The service to invoke.
	 * @param data	  A Values object that contains the parameters for the service.
	 * @return Values
	 * @exception ServiceException An object containing exception information.
	 */
	public Values invoke(NSName svcName, Values data) throws ServiceException {
		return invoke(svcName.getInterfaceName().toString(),
				svcName.getNodeName().toString(), data);
	}

	/**
	 * Invokes a service using the the specified context.
	 *
	 * @param svcName The service to invoke.
	 * @param data	  A IData object that contains the parameters for the service.
	 * @return IData
	 * @exception ServiceException An object containing exception information.
	 */
	public IData invoke(NSName svcName, IData data) throws ServiceException {
		return invoke(svcName.getInterfaceName().toString(),
				svcName.getNodeName().toString(), data);
	}

	/**
	 * Invokes a service.
	 *
	 * @param ifc The interface to be contacted. Cannot be null.
	 * @param svc The service/method to be invoked. Cannot be null.
	 * @param data A Values object of the input to the service.
	 * @return Values the data returned by the service.
	 * @exception ServiceException An object containing exception information.
	 */
	public Values invoke(String ifc, String svc, Values data) throws ServiceException {
		IData id = null;
		if (data != null) id = data.getIData();
		IData res = invoke(ifc, svc, id);
		Values v = null;
		// The result is wrapped only when it is not already Values; null stays null.
		if (res != null && !(res instanceof Values))
			v = Values.use(res);
		else
			v = (Values)res;
		return v;
	}

	/**
	 * Invokes a service.
	 *
	 * @param ifc The interface to be contacted. Cannot be null.
	 * @param svc The service/method to be invoked. Cannot be null.
	 * @param data A IData object of the input to the service.
	 * @return IData the data returned by the service.
	 * @exception ServiceException An object containing exception information.
	 */
	public IData invoke(String ifc, String svc, IData data) throws ServiceException {
		// With clustering and redirects allowed, every call goes through the load-balancing path
		// instead of straight to the current server.
		if (isClusteredEnv() && gAllowRedir != 0) {
			try {
				return clusterInvoke(getServers(),sessionId,server,
						6,
						ifc,svc,data);
			} catch(ServiceException se) {
				// Rethrown as is so the caller sees the original ServiceException and not a
				// wrapped one.
				throw se;
			} catch(Exception e) {
				throw new ServiceException(e);
			}
		}

		return invoke(ifc, svc, data, false);
	}

	protected Values clusterSvcInvoke(String ifc, String svc, Values in) throws Exception {
		IData id = null;
		if (in != null) id = in.getIData();
		IData res = clusterSvcInvoke(ifc, svc, id);
		if (res != null && !(res instanceof Values))
			return Values.use(res);
		else
			return (Values)res;
	}


	protected IData clusterSvcInvoke(String ifc, String svc, IData in) throws Exception {
		// Results are reported to the cluster logic as a "cmresult" code: 3 marks the node
		// unreachable, 4 marks a redirect with the target in "cmresultStr".
		try {
			return invoke(ifc,svc,in,false);
		} catch(ServiceException e) {
			e.getMessage();
			IData result = IDataFactory.create(2);
			/* If the exception received is a service exception & and it is
			 * the one where it is not success in communicating and where the
			 * exception itself is of runtime exception , then we have the possible
			 * cases as below.
			 * we will either be
			 * connection refused
			 * we tried to connect to a machine which is not listening on that part
			 * and a connection reset/closed
			 * we tried to connect to a machine listening on the port it was sent
			 * to but the port was got opened and closed.
			 *
			 * More potential trouble can arise if  we have resolution issues with the machine name.
			 * So all such cases should mtain the lbserver in sync i.e. out of its in memory data
			 * and should try to pick another of the cluster members as if we failed to connect
			 * to the particular machine and hence the following !
			 */
			String redirSrv;
			// With no message there is nothing to match, so the exception goes up unchanged.
			if (e.getMessage() == null) throw e;
			String exactError = e.getMessage().toLowerCase();
			String exactErrorType = e.getErrorType();
			// Messages are lowercased before matching, so every pattern here must be written in
			// lower case.
			if  ( ( (exactError.indexOf("server unreachable") != -1) ||
					(exactError.indexOf("connection reset") != -1) ||
					(exactError.indexOf("connection closed") != -1) ||
					(exactError.indexOf("java.net.connectionexception") != -1) ||
					(exactError.indexOf("java.net.socketexception") != -1) ||
					(exactError.indexOf("bac.0006.0023") != -1) ||
					(exactError.indexOf("connection refused") != -1)
			) ) {
				// this is the case which internally gets passed in case of server unreachable
				ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_RETRY));
				return result;
			} else if (exactErrorType != null) {
				/* so here in this case, it is possible to have java.net.ConnectException
				 * and java.net.SocketException as the error type within the ServiceException
				 */
				int connectIndex = exactErrorType.indexOf("java.net.ConnectException");
				int socketIndex = exactErrorType.indexOf("java.net.SocketException");
				// True when either network exception class name shows up in the error type.
				if(!(connectIndex == -1 && socketIndex == -1)) {
					ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_RETRY));
					return result;
				}
			}
			int index = exactError.indexOf("redirected");
			if(index != -1) {
				// this is the case, which is for the redirect
				redirSrv = e.getRedir();
				// A redirect with no target counts the same as an unreachable node.
				if (redirSrv == null) {
					ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_RETRY));
					return  result;
				} else {
					ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_REDIRECT));
					ValuesEmulator.put(result,"cmresultStr",redirSrv);
					return result;
				}
			} else {
				// Any other service error is a real failure and is not hidden from the caller.
				throw e;
			}
		}

	}

	/**
	 * Logs into an Integration Server.
	 *
	 * @param server	The integration server address to which to connect.
	 * @param user	The user name to be used for authentication purposes.
	 * @param pass	The password to be used for authentication purposes.
	 * @exception ServiceException An object containing exception information.
	 */
	public void connect(String server, String user, String pass) throws ServiceException {
		// Credentials are set before the first try so the retry below reuses them.
		setAuthentication(user, pass);
		try {
			connect(server);
		} catch (ServiceException se) {
			// On failure, one retry goes to gRetryServer, and the server that failed becomes the
			// next retry target, so repeated calls alternate between the two.
			if (gRetryServer == null)
				throw se;
			String connectServer = gRetryServer;
			gRetryServer = server;
			connect(connectServer);
		}
	}

	/**
	 * Connects to an already authenticated Server.
	 *
	 * @param server  The integration server address to which to connect.
	 * @exception ServiceException An object containing exception information.
	 */
	public void connect(String server) throws ServiceException {
		// Used as the version when the server does not report "$version", or reports one that does
		// not parse.
		serverVersion = 2.0;

		if (connected)
			throw new ServiceException(
					ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_ALREADY_CONED, "");
		if (server == null)
			throw new ServiceException(
					ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_INVALID_SVR_SETTING, "");
		this.server = server;
		Values send = new Values();
		// Tells the server how many redirects the client accepts: none for 0, one for 1, and no
		// flag for any other value.
		if(gAllowRedir == NO_REDIR)
			send.put("noRedir","noRedir");
		else if (gAllowRedir == ONE_REDIR)
			send.put("oneRedir","oneRedir");

		// Connects with RPC version 4 until the server reports its own.
		setRpc2Ver(4);
		Values data;
		data = invoke("wm.server", "connect", send, true);

		if (data == null) {
			throw new ServiceException(
					ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_TRANSPORT_ERROR, "");
		} else {
			checkError(data);
			String auth = data.getString("$result");
			if (auth != null && auth.equals("ok")) {
				String s = data.getString("$version");
                if (s != null) {
                    try {
                       serverVersion = Double.valueOf(s).doubleValue();
                    } catch (NumberFormatException e) { }
                }
				/* for this to work, the server should send it's
				 * rpc version in the connect special service
				 */
				int i;
				s = data.getString("$rpc2ver");
				if(s!=null) {
				    try {
                       i = Integer.parseInt(s);
                    } catch(NumberFormatException e) {
                       i = -1;
                    }
				    // An unparseable "$rpc2ver" is passed on as -1.
				    setRpc2Ver(i);
				} else {
					// Servers that send no "$rpc2ver" and report exactly 3.0 get version 6; all
					// others keep 4.
					if(serverVersion == 3.0)
						setRpc2Ver(6);
				}

				// Moves between RPC_BIN and RPC_IDAT to match the server: 3.5 and later gets RPC_IDAT,
				// older servers get RPC_BIN. Other types are left alone.
				if(serverVersion >= 3.5 && rpc_type == RPC_BIN)
				    rpc_type = RPC_IDAT;
				else if(serverVersion < 3.5 && rpc_type == RPC_IDAT)
				    rpc_type = RPC_BIN;
				if(serverVersion >= 4.0)
					setBinVer(2);
				else
					setBinVer(1);

				// if the client is clustered, then it's servers
				// must also be set in this context object.
				Values servers = (Values) data.get("$members");
				setServers(servers);

				// The partner check comes after setServers so that cluster hosts can count as a
				// partner match.
				boolean isPartner = checkPartnerConnection(server);
				if (!isPartner) {
					throw new ServiceException(
							ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_NOT_PARTNER, "");
				}

				// Stops any pinger left from an earlier connection before a new one starts.
				if (pinger != null) pinger.interrupt();
				try {
					// Pings at a third of the server's session timeout, for example 1800000 gives
					// every 600000 ms. A missing or non-numeric "$timeout" makes parseLong throw,
					// and the 120000 ms default is used.
					pinger = new Pinger(this, Long.parseLong(data.getString("$timeout")) / 3);
				} catch (Exception e) {
					pinger = new Pinger(this);
				}
				// A daemon pinger does not keep the JVM running.
				pinger.setDaemon(true);
				pinger.start();
				// Set last, so a failure in any step above leaves the context disconnected.
				this.connected = true;
			} else {
				throw new AccessException(
						AccessExceptionBundle.class, AccessExceptionBundle.NOT_AUTH_USE_SERVER, "");
			}
		}
	}

	/**
	 * Check whether this Server is a valid
	 * partner for connections to the server
	 * we are talking to. The method believes the server IS a partner if:
	 *
	 * <br>&nbsp;1) this installation is not a partner installation;
	 * <br>&nbsp;2) <b>watt.server.partner</b> equals the server hostname;
	 * <br>&nbsp;3) both hostnames differ as strings but resolve
	 *    to the same machine;
	 * <br>&nbsp;4) <b>watt.server.partner</b> resolves to the same
	 *    machine as one of the known cluster hosts.
	 */
	private boolean checkPartnerConnection(String server) {
		// Only the host part is compared; any ":port" is dropped.
		int colon = server.indexOf(":");
		if (colon != -1) {
			server = server.substring(0, colon);
		}
		boolean found = false;

		if (!KeyInfo.isPartner()) {
			found = true;
		} else if (server.equals(partner)) {
			found = true;
		} else {
			try {
				// If the partner name cannot be resolved, the server is not a partner, even when a
				// cluster host would match.
				InetAddress partnerI = InetAddress.getByName(partner);
				try {
					InetAddress serverI = InetAddress.getByName(server);
					if (serverI.equals(partnerI)) {
						found = true;
					}
				} catch (UnknownHostException e) {
					JournalLogger.logError(CONTXT0005, Debug2.FAC_CONTEXT, server);
				}
				if (!found && gServers != null) {
					Values[] hosts = (Values[]) gServers.get("hosts");
					// Stops at the first cluster host that resolves to the same address as the
					// partner; hosts that cannot be resolved are skipped.
					for (int i = 0; !found && i < hosts.length; ++i) {
						try {
							String h = (String) hosts[i].get("host");
							if (partnerI.equals(InetAddress.getByName(h))) {
								found = true;
							}
						} catch (UnknownHostException e) {}
					}
				}
			} catch (UnknownHostException e) {
				JournalLogger.logError(CONTXT0006, Debug2.FAC_CONTEXT, partner);
			}
		}
		return found;
	}

	private void connect(String server, String certificate) throws ServiceException {
		throw new ServiceException(
				ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
	}

/**
 * Connect method for use with the load balancer.
 * @param server A string indicating the integration server address to which to connect.
 * @param certAuth  A byte array representing the certificate used for authentication purposes.
 * @param basicAuth A string representing the basic authentication used for authentication purposes.
 * @param sessionID The session identifier.
 * @return 1 if the connect succeeded, 2 if it failed.
 */
	protected int clusterConnect(String server, byte[] certAuth, String basicAuth, String sessionID) {
		// Failure is shown only by the returned value; the cause of the exception is dropped.
		int result = 1;
		sessionId = sessionID;
		this.basicAuth = basicAuth;
		try {
			connect(server);
		} catch (ServiceException e) {
			/*
			 * Here we need to consider cases in which an exception gets thrown
			 * resulting in the connect call failing.
			 */
			result = 2;
		} catch (Exception e) {
			result = 2;
		}

		return result;
	}

	/**
	 * Not implemented here - implement in subclasses
	 *
	 * @param server A string indicating the integration server address to which to connect.
	 * @param certificate A byte array representing the certificate used to connect to the integration server.
	 * @exception ServiceException An object that contains exception information.
	 */
	public void connect(String server, byte[] certificate) throws ServiceException {
		throw new ServiceException(
				ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
	}

	/**
	 * Logs off from a server with a specified input.
	 *
	 * @param in For clustered servers. If you specify the persistence flag,
	 * the load balancer will route subsequent invocations directly to
	 * the session's node.
	 */
	public void disconnect(Values in) {
		if (connected) {
			try {
				invoke("wm.server", "disconnect", in, false);
			} catch (ServiceException e) {
				// A refused connection at logoff is expected when the server is already gone, so
				// only other failures are logged.
				if (!(e.getOriginalException() instanceof ConnectException)) {
					JournalLogger.logError(CONTXT0007, Debug2.FAC_CONTEXT, e);
				}
			}
			// Local state is cleared even when the logoff call fails.
			cleanUpConnection();
		}
	}

	/**
	 * Logs off from a server.  For more information on session information,
	 * see the individual context class.
	 */
	public synchronized void disconnect() {
		disconnect(null);
	}

	/**
	 * Disconnects the session from a cluster node, asking the server
	 * to persist the session.
	 */
	protected void clusterDisconnect() {
		Values in = new Values();
		in.put("persist","persist");
		disconnect(in);
	}

	/**
	 * Cleans up the connection in the stateless class.
	 */
	public synchronized void cleanUpConnection() {
		// The connected flag is not reset here.
		if (connected) {
			cleanupSession();
			sessionId = null;
			if (pinger != null) {
				pinger.interrupt();
			}
			pinger = null;
		}
	}

	/**
	 * Implements cleanUpConnection within the correct context for Load Balancing
	 * purposes.
	 */
	protected void clusterCleanupConnection() {
		cleanUpConnection();
	}

	/**
	 * Aborts the clustered invocation.
	 * @throws Exception
	 */
	protected void clusterAbort() throws Exception {
		throw new ServiceException(ServiceExceptionBundle.class,ServiceExceptionBundle.SVC_FAILED_CLUSTER_INVOKE,"");
	}

	private String getCookieId(String cookie) {
		if (cookie == null)
			return null;

		// Returns the ssnid value up to the next ';' or the end. For "ssnid=abc; path=/" this
		// gives "abc".
		int start = cookie.indexOf("ssnid=");
		if (start >= 0) {
			int end = cookie.indexOf(";", start + 1);
			if (end < 0)
				end = cookie.length();
			return cookie.substring(start + 6, end);
		}

		return null;
	}

	
    /**
     * invoke the service.
     */
	public Values invoke(String ifc, String svc, Values data, boolean isConnect)
			throws ServiceException {
		IData id = null;
		if (data != null) id = data.getIData();
		IData res = invoke(ifc, svc, id, isConnect);
		 
		Values v = null;
		if (res != null && !(res instanceof Values))
		    return Values.use(res);
		else
		    return (Values)res;
	}
	
    /**
     * This method is used to invoke a service remotely
     * @param ifc
     * @param svc
     * @param data
     * @exception ServiceException
     */
	public IData invoke(String ifc, String svc, IData data, boolean isConnect)
			throws ServiceException {
		// The connect call itself skips the connection check because the context is not connected
		// yet.
		if (!isConnect) checkConnection();

		IData result = null;
		URLConnection uc = null;
		Coder valCoder = null;
		IDataCoder idataCoder = null;
        if (!handlerSet)   // handlerSet would be false in case of clients other than applet
		    loadWmHandler();

		// TrustManager's credentials are swapped for this context's during the call and always put
		// back in the finally block.
		Object savedCredentials = TrustManager.getKeyAndChain();

		boolean retry = false;
		int bindFailures = 0;
		InputStream ipStream = null;
		OutputStream opStream = null;
		// Only a BindException repeats the request, at most MAX_BIND_FAILURES times in all; every
		// other failure throws out of the loop.
		do {
			retry = false;
			Object coder = getCoder();

			if (coder instanceof Coder) {
			    valCoder = (Coder)coder;
			} else {
			    idataCoder = (IDataCoder)coder;
			}

			try {
                TrustManager.setKeyAndChain(gSSLCredentials);
				uc = getURLConnection(ifc, svc);

				// A fixed URI stops basic auth from being sent.
				if (basicAuth != null && fixedUri == null) {
					uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
				}

				if (sessionId != null) {
					uc.setRequestProperty("Cookie", Strings.cat("ssnid=", sessionId));
				}

				opStream = uc.getOutputStream();

                if (valCoder != null) {
                    uc.setRequestProperty("Content-Type", valCoder.getContentType());
				        valCoder.encode(opStream, Values.use(data));
                } else {
                    uc.setRequestProperty("Content-Type", idataCoder.getContentType());
                     idataCoder.encode(opStream, data);
                }

				if (locale != null) {
					uc.setRequestProperty("Accept-Language", locale);
				} else {
					uc.setRequestProperty("Accept-Language", Locale.getDefault().toString());
				}

				if (locale != null) {
					uc.setRequestProperty("Accept-Language", locale);
				} else {
					uc.setRequestProperty("Accept-Language", Locale.getDefault().toString());
				}

				ipStream = uc.getInputStream();

                // remember the host:port that actually answered
				if (server.indexOf(new Integer(uc.getURL().getPort()).toString()) == -1) {
					server = new StringBuffer().append(uc.getURL().getHost()).append(":").append(uc.getURL().getPort()).toString();
				}

				String respMessage = ((NetURLConnection)uc).getResponseMessage();
				if (respMessage.indexOf("Unsupported RPC") >= 0) {
					throw new AccessException(((NetURLConnection)uc).getResponseMessage());
				} else {
                    if (valCoder != null) {
                        result = valCoder.decode(ipStream);
                    } else {
                        result = idataCoder.decode(ipStream);
                    }

                    // In a cluster, an empty reply counts as an unreachable node so the caller can
                    // fail over.
                    if (result == null && isClusteredEnv()) {
                        throw new ServiceException(
                        ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
                    }
                }

			} catch (FileNotFoundException e) {
				// A missing resource or a stream cut short is reported as an expired session.
				throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SESSION_EXPIRED, "");
		 } catch (EOFException e) {
				throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SESSION_EXPIRED, "");
			}  catch (BindException be) {
				retry = true;
				if (++bindFailures >= MAX_BIND_FAILURES) {
					throw new ServiceException(be);
				}
			} catch (ConnectException ce) {
				throw new ServiceException(ce);
			} catch (IOException e) {
				String msg = e.getMessage();
				if (msg != null) {
					// An invalid session also drops the local session before the access error is
					// raised.
					if (msg.indexOf("Invalid Session") >= 0) {
						cleanupSession();
						throw new AccessException(e);
					} else if (msg.indexOf("Authorization Required") >= 0) {
						throw new AccessException(e);
					} else if (e instanceof UnknownHostException) {
						ServiceException ex = new ServiceException(e);
						ex.message = e.toString();
						throw ex;
					}
				}
				throw new ServiceException(e);
			} catch (RuntimeException re) {
				// Runtime failures caused by a broken pipe in a cluster are turned into
				// "unreachable" so failover can happen; all others are rethrown.
				if (isClusteredEnv() && isPipeBroken(ifc, svc)) {
					throw new ServiceException(
					ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
				} else {
					throw re;
				}
			} finally {
				TrustManager.setKeyAndChain(savedCredentials);
				if (ipStream != null) try { ipStream.close(); } catch (IOException ioe) {}
				if (opStream != null) try { opStream.close(); } catch (IOException ioe) {}
			}
		} while (retry && bindFailures < MAX_BIND_FAILURES);

		// get the session id and cache it
		String newSessionId = getCookieId(uc.getHeaderField("Set-Cookie"));
		if (newSessionId != null && !newSessionId.equals(sessionId)) {
			sessionId = newSessionId;
		}

		// no need to ping since the server knows our status
		setNeedPing(false);

		// check for an error condition here
		checkError(result);
		return result;
	}

	/**
	 * Gets the errors for the data.
	 *
	 * @param data  the results from the invoked service.
	 * @throws ServiceException  thrown if there is an error.
	 */
	private synchronized void checkError(Values data) throws ServiceException {
		if (data == null) return;
		BaseContext.throwIfError(data);
	}

	/**
	 * Gets the errors for the data.
	 * @param data the results from the invoked service.
	 * @throws ServiceException if there is an error.
	 */
	private synchronized void checkError(IData data) throws ServiceException {
		if (data == null) return;
		BaseContext.throwIfError(data);
	}

	double getServerVersion() throws ServiceException {
		if (isConnected()) {
			return serverVersion;
		} else {
			throw new ServiceException(
					ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_CON_FIRST, "");
		}
	}

	static class Pinger extends Thread {
		long timeout;
		private final Context context;

		public Pinger(Context context) {
			// The default interval is 120000 ms.
			this(context, 120000);
		}

		public Pinger(Context context, long timeout) {
			this.context = context;
			this.timeout = timeout;
			JournalLogger.logDebugPlus(1, CONTXT0008, Debug2.FAC_CONTEXT, Long.toString(timeout));
		}

		public void run() {
			try {
				while (true) {
					sleep(timeout);
					context.pingServer();
					// An interrupt during sleep ends the loop; cleanUpConnection and a new connect
					// both rely on this to stop an old pinger.
					context.setNeedPing(true);
				}
			} catch (InterruptedException e) {
			}
		}
	}

}
