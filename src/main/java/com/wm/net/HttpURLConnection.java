/*
 * Abstract HTTP connection base. Its constructor reads proxy, redirect, timeout and user-agent
 * settings from system properties and builds the request header with User-Agent, Accept and Host
 * fields. The response accessors read responseHeader and return null or -1 while it is unset.
 * getOutputStream sets the request type and Cookie field on the header, wraps the header in an
 * HttpPostBufferStream and then calls the subclass's connect. Static tables of hosts that bypass
 * the proxy are rebuilt from a property whenever it changes and are checked by isProxyAllowed. The
 * cookie helpers merge received cookies into a list and build the Cookie value for a URL.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.StringMatcher;
import com.wm.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class HttpURLConnection extends java.net.HttpURLConnection {

	/**
	 * JournalLogger code number for timeout and maxRedirects parsing errors
	 */
	public static final int NETSVC0011 = 11;

	/**
	 * JournalLogger code number for debug output of HTTP cookie information
	 */
	public static final int NETSVC0019 = 19;

	public static final int DEF_HTTP_PORT = 80;
	public static final int DEF_HTTPS_PORT = 443;

	/**
	 * Maximum number of redirects to follow before giving up.  Set using the property
	 * watt.net.maxRedirects.
	 */
	protected static int maxRedirects = 5;


	/**
	 * Default connection timeout in ms.  Set using the property watt.net.timeout 
	 * (must be in secs), defaults to 0 (no timeout).
	 */
	protected static int gTimeout = 0;

	/** cookies to send with the request */
	protected Vector cookies = null;

	/** has the output stream been opened  */
	protected boolean outputOpen = false;

	protected String baseUrl = null;

	protected HttpHeader requestHeader;
	protected HttpHeader responseHeader;

	protected int defaultPort;

	/**
	 * Set by getOutputStream and reset to null when connect does not leave the connection
	 * connected.
	 */
	protected HttpPostBufferStream postOutput;
	protected InputStream inputStream;
	protected OutputStream outputStream;

	protected String proxyHost;
	protected String proxyPort;
	protected String proxyUser;
	protected String proxyPass;
	protected String gSecureProxyHost;
	protected String gSecureProxyPort;
	protected String gSecureProxyUser;
	protected String gSecureProxyPass;
	protected boolean usingProxy = false;
	protected boolean proxyInfoGiven = false;

	/**
	 * Shared by every connection in the process and read or replaced only through the
	 * unsynchronized static accessors below.
	 */
	private static HttpAuthListener authTarget = null;

	protected AuthenticationHandler authHandler = null;

	/**
	 * Skip-list string last used to build the host tables; setupProxyRules compares it by
	 * reference.
	 */
	private static String lastSkipList = null;
	/**
	 * Keys equal values, and both are lowercased by setUseProxy; one table holds exact names and
	 * the other holds patterns containing '*'.
	 */
	private static Hashtable<String,String> noProxyHosts = new Hashtable<String,String>();
	private static Hashtable<String,String> noProxyWildcardHosts = new Hashtable<String,String>();
	static {
		// The first setupProxyRules call clears this seed, because lastSkipList starts null, and
		// then rebuilds from the property, whose default is also "localhost".
		noProxyHosts.put("localhost","localhost");
	}

	public final static HttpAuthListener getAuthListener(
	) {
		return authTarget;
	}

	public final static void setAuthListener(
			HttpAuthListener newTarget
	) {
		authTarget = newTarget;
	}

	static final void setupProxyRules() {

		String skipList = System.getProperty ("watt.net.proxySkipList", "localhost");

		// References are compared, not contents, so the tables are rebuilt only when getProperty
		// returns a different String object. A rebuild also discards any setUseProxy changes made
		// since the last one.
		if (skipList == lastSkipList) {
			return;
		}
		lastSkipList = skipList;
		noProxyHosts.clear();
		noProxyWildcardHosts.clear();

		// Tokens split on commas and spaces; "localhost, *.internal" gives an exact entry
		// "localhost" and a wildcard entry "*.internal".
		StringTokenizer st = new StringTokenizer(skipList,", ");
		while (st.hasMoreTokens()) {
			setUseProxy(st.nextToken(),false);
		}
	}

	public final static boolean isProxyAllowed(
			String aHost
	) {
		// A null or empty host always permits the proxy.
		if (aHost == null || aHost.length() == 0) {
			return true;
		}
		String host = aHost.toLowerCase();

		setupProxyRules();

		// A new StringMatcher is built for each wildcard pattern on every call, and any match
		// forbids the proxy before the exact-name lookup runs.
		Enumeration e = noProxyWildcardHosts.elements();
		while (e.hasMoreElements()) {
			StringMatcher m = new StringMatcher((String)e.nextElement());
			if (m.match(host)) {
				return false;
			}
		}
		return (noProxyHosts.get(host) == null);
	}

	public final static void setUseProxy(
			String aHost,
			boolean use
	) {
		if (aHost == null || aHost.length() == 0) {
			return;
		}
		String host = aHost.toLowerCase();
		// true removes the host from both tables; false adds it to the wildcard table if it has a
		// '*' and otherwise to the exact table.
		if (use) {
			noProxyHosts.remove(host);
			noProxyWildcardHosts.remove(host);
		}
		else {
			if (host.indexOf('*') >= 0) {
				noProxyWildcardHosts.put(host,host);
			}
			else {
				noProxyHosts.put(host,host);
			}
		}
	}


	public final static HttpURLConnection getHttpURLConnection(
			java.net.URL u
	) {
		// The constructor is protected, so callers obtain instances here.
		return new NetURLConnection(u);
	}

	protected HttpURLConnection(java.net.URL u) {
		super(u);
		connected = false;
		u.getProtocol();

		// Check for proxies
		proxyHost = System.getProperty ("watt.net.proxyHost");
		if (proxyHost != null) {
			proxyHost = proxyHost.trim();
		}
		// Port, user and password are read only when a non-blank proxy host is set; otherwise they
		// stay null. The secure proxy below follows the same rule.
		if (proxyHost != null && proxyHost.length() > 0) {
			proxyPort = System.getProperty ("watt.net.proxyPort");
			proxyUser = System.getProperty ("watt.net.proxyUser");
			proxyPass = System.getProperty ("watt.net.proxyPass");
			if (proxyPort != null)
				proxyPort = proxyPort.trim();
			if (proxyUser != null)
				proxyUser = proxyUser.trim();
			if (proxyPass != null)
				proxyPass = proxyPass.trim();
		}

		gSecureProxyHost = System.getProperty ("watt.net.secureProxyHost");
		if (gSecureProxyHost != null) {
			gSecureProxyHost = gSecureProxyHost.trim();
		}
		if (gSecureProxyHost != null && gSecureProxyHost.length() > 0) {
			gSecureProxyPort = System.getProperty ("watt.net.secureProxyPort");
			gSecureProxyUser = System.getProperty ("watt.net.secureProxyUser");
			gSecureProxyPass = System.getProperty ("watt.net.secureProxyPass");
			if (gSecureProxyPort != null)
				gSecureProxyPort = gSecureProxyPort.trim();
			if (gSecureProxyUser != null)
				gSecureProxyUser = gSecureProxyUser.trim();
			if (gSecureProxyPass != null)
				gSecureProxyPass = gSecureProxyPass.trim();
		}

		// Check max redirects specified 
		try {
			// maxRedirects and gTimeout are static, so each new connection overwrites them for all
			// instances; a non-numeric value logs a warning and leaves the previous value.
			String r = System.getProperty ("watt.net.maxRedirects");
			if (r != null)
				maxRedirects = Integer.valueOf(r).intValue();
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(NETSVC0011, Debug2.FAC_NETSVC, e);
		}
		// Pick up any timeout specified 
		try {
			String t = System.getProperty ("watt.net.timeout");
			if (t != null)
				gTimeout = Integer.valueOf(t).intValue()*1000;
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(NETSVC0011, Debug2.FAC_NETSVC, e);
		}

		requestHeader = new HttpHeader(1,u);
		String s = System.getProperty("watt.net.userAgent");
		if (s != null) {
			requestHeader.addField("User-Agent",s); 
		}
		else {
			requestHeader.addField("User-Agent","webMethods"); 
		}
		requestHeader.addField("Accept","image/gif, */*"); 
		String h = u.getHost();
		int p = u.getPort();
		if (p > 0) {
			h = h + ":" + p;
		}
		requestHeader.addField("Host",h);
	}

	/**
	 * Connect to the server
	 */
	public abstract void connect() throws IOException;


	public abstract InputStream getInputStream() throws IOException;

	/**
	 * Return list of cookies received from server
	 */
	public Vector getCookies() {
		if (responseHeader != null)
			return responseHeader.getCookies();
		else
			return null;
	}

	/**
	 * The list is stored as given and read later by genQuery.
	 */
	public void setCookies(Vector cookies) {
		this.cookies = cookies;
	}


	public String getContentType() {
		if (responseHeader != null)
			return responseHeader.getFieldValue("Content-Type");
		else
			return null;
	}

	public String getContentEncoding() {
		if (responseHeader != null)
			return responseHeader.getFieldValue("Content-Encoding");
		else
			return null;
	}

	/**
	 * Return the HTTP response code or -1 if no response has been received
	 */
	public int getResponseCode() {
		// if a response header exists, then our connection was fullfilled
		if (responseHeader != null)
			return responseHeader.getResponseCode();
		else
			return -1;
	}

	/** Return the HTTP response message */
	public String getResponseMessage() {
		if (responseHeader != null)
			return responseHeader.getResponseMessage();
		else
			return null;
	}

	/** Set the HTTP request header field for the given name to the given value */
	public void setRequestProperty(String attr, String value) {
		requestHeader.setField(attr,value);
	}

	public String getHeaderField(String attr) {
		if (responseHeader != null)
			return responseHeader.getFieldValue(attr);
		else
			return null;
	}

	/**
	 * Add the HTTP "Authorization" field, set to "Basic " followed by
	 * Base64(user:password) (note the colon).  Nothing is added if user is null.
	 *
	 * @param	user		the user name
	 * @param	password 	the user's password associated with the given user
	 */
	public void setHttpAuth(String user, String password) {
		if (user != null) {
			requestHeader.
			addField(
					"Authorization",
					Strings.cat("Basic ",Base64.encode(Strings.cat(user,":",password)))
			);
		}
	}

	public String getHeaderField(int idx) {
		if (responseHeader != null)
			return responseHeader.getFieldValue(idx);
		else
			return null;
	}

	public String getHeaderFieldKey(int idx) {
		if (responseHeader != null)
			return responseHeader.getFieldAttribute(idx);
		else
			return null;
	}

	public HttpHeader getResponseHeader() {
		return responseHeader;
	}

	/**
	 * Replaces the header built by the constructor, along with its User-Agent, Accept and Host
	 * fields.
	 */
	public void setRequestHeader(HttpHeader requestHeader) {

		this.requestHeader = requestHeader;
	}

	public String getBaseURL() {
		return baseUrl;
	}

	/**
	 * Sets the request type and proxy flag on the header. When cookies were supplied, it adds a
	 * Cookie field built from those matching getURL(); if none match, no field is added.
	 */
	void genQuery(int type) {
		requestHeader.setRequestType(type);
		requestHeader.setUsingProxy(usingProxy);
		if (cookies != null) {
			String cookieOut = buildCookieMatch(cookies,getURL());
			if (cookieOut != null) {
				JournalLogger.logDebugPlus(3, NETSVC0019, Debug2.FAC_NETSVC,cookieOut);
				setRequestProperty("Cookie",cookieOut);
			}
		}
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		return getOutputStream(null);
	}

	public synchronized OutputStream getOutputStream(InputStream is) throws IOException {
		// Once connected the header is already sent, so a body can no longer be supplied.
		if (connected) {
			throw new NetException(NetExceptionBundle.class,
						NetExceptionBundle.CANNOT_WRITE,
						"");
		}
		// The method string is compared with HttpHeader.reqStrType entries, and the matching index
		// becomes the request type.
		if (getRequestMethod().equals(HttpHeader.reqStrType[2])) {
			genQuery(2);
		}
		else if (getRequestMethod().equals(HttpHeader.reqStrType[1])){
			genQuery(1);
		}
		else {
			// Any other request type is sent like a POST.
			genQuery(2);
		}
		try {
			// genQuery must finish first because HttpPostBufferStream reads Content-Length from
			// the header. With a source stream and no valid length, the whole stream is buffered
			// here, before connect runs.
			postOutput = new HttpPostBufferStream(requestHeader, is);
			connect();
			outputOpen = true;
		}
		finally {
			// If connect throws, the exception still propagates after this cleanup; if connect
			// returns without connecting, null is returned.
			if (!connected) {
				postOutput = null;
				outputOpen = false;
			}
		}
		return postOutput;
	}


	/**
	 * Sets the DoOutput field in the java.net.URLConnection class.
	 *
	 */
	public void setDoOutput(boolean b) {

		super.setDoOutput(b);
	}

	/**
	 * Disconnect from the server
	 */
	public synchronized void disconnect() {
		// Close failures are ignored so that connected is always reset.
		if (connected) {
			try {
				inputStream.close();
			} catch (IOException e) { }
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
			connected = false;
		}
	}

	protected void updateCookieList(
			Vector cookieList,
			Vector newCookies,
			String host
	) {
		HttpCookie toMatch = null;
		int find;

		// A null on either side makes the merge a no-op.
		if ((newCookies == null) || (cookieList == null)) {
			return;
		}
		for (int i = 0;i < newCookies.size();i++) {
			HttpCookie next = (HttpCookie)newCookies.elementAt(i);
			// A cookie without a domain is given the supplied host; this changes the received
			// cookie object itself.
			if (next.domain == null) {
				next.domain = host;
			}
			find = -1;
			// The first existing cookie whose match() accepts the new one is updated from it, and
			// a false result from updateFrom removes that entry; with no match, the new cookie is
			// appended.
			for (int j = 0;j < cookieList.size();j++) {
				toMatch = (HttpCookie)cookieList.elementAt(j);
				if (toMatch.match(next)) {
					find = j;
					break;
				}
			}
			if (find == -1) {
				cookieList.addElement(next);
			}
			else {
				if (!toMatch.updateFrom(next)) {
					cookieList.removeElement(toMatch);
				}
			}
		}
	}

	static String buildCookieMatch(
			Vector cookies,
			URL url
	) {
		StringBuffer sb = new StringBuffer();
		HttpCookie next;
		int numMatch = 0;
		for (int j = 0;j < cookies.size();j++) {
			next = (HttpCookie)cookies.elementAt(j);
			// $Version is written only when a versioned cookie is reached while nothing has yet
			// been appended, even if that cookie does not match the URL.
			if (next.version != null) {
				if (sb.length() == 0) {
					sb.append("$Version=\"1\"");
				}
			}
			if (next.match(url)) {
				if (sb.length() != 0) {
					sb.append("; ");
				}
				sb.append(next.cookieString());
				numMatch++;
			}
		}
		// null is returned when nothing matched, even if $Version was written, so genQuery then
		// adds no Cookie field.
		if (numMatch > 0) {
			return sb.toString();
		}
		else {
			return null;
		}
	}

	public void setRequestMethod(String mtoken) throws ProtocolException {
		// The superclass checks the token and throws ProtocolException for methods it does not
		// accept.
		super.setRequestMethod(mtoken);
		int method = HttpHeader.getMethodValue(mtoken);
		switch (method) {
		default:
		}
	}
}
