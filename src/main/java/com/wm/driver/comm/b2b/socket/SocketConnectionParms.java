/*
 * Holds socket-transport settings for a connection. It sets the transport type, edits the primary
 * and secondary end points, writes proxy settings into JVM-wide system properties, and builds the
 * LinkParameters once, caching the result. Host and port are split from a "host:port" string, with
 * "80" used when the port is missing.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.LinkParameters;

import java.util.Properties;

public class SocketConnectionParms extends WmConnectionParms
{
	
	public final static boolean log = true;
	
	public SocketConnectionParms(String endPoint)
	{
		this(endPoint, null);
	}

	public SocketConnectionParms(String endPoint, Properties linkProps)
	{
		super(endPoint, linkProps);
		transportType = TRANSPORT_SOCK;
	}
	
	public void setProxy(String host, String id, String password)
	{
		if(host != null && host.length() != 0)
		{
			// These are JVM system properties, so the setting applies to the whole process, not
			// only to this object.
			System.getProperties().put("watt.net.proxyHost", getHost(host));
			System.getProperties().put("watt.net.proxyPort", getPort(host, "80"));
			if(id != null)
				System.getProperties().put("watt.net.proxyUser", id);
			if(password != null)
				System.getProperties().put("watt.net.proxyPass", password);
		}
		else
		{
			// An empty or null host clears the plain proxy by setting each key to an empty string,
			// while setSecureProxy removes its keys instead.
			System.getProperties().put("watt.net.proxyHost", "");
			System.getProperties().put("watt.net.proxyPort", "");
			System.getProperties().put("watt.net.proxyUser", "");
			System.getProperties().put("watt.net.proxyPass", "");
		}
	}
	
	public void setSecureProxy(String host, String id, String password)
	{
		if(host != null && host.length() != 0)
		{
			System.getProperties().put("watt.net.secureProxyHost", getHost(host));
			System.getProperties().put("watt.net.secureProxyPort", getPort(host, "80"));
			if(id != null)
				System.getProperties().put("watt.net.secureProxyUser", id);
			if(password != null)
				System.getProperties().put("watt.net.secureProxyPass", password);
		}
		else
		{
			System.getProperties().remove("watt.net.secureProxyHost");
			System.getProperties().remove("watt.net.secureProxyPort");
			System.getProperties().remove("watt.net.secureProxyUser");
			System.getProperties().remove("watt.net.secureProxyPass");
		}
	}
	
	public LinkParameters getLinkParameters()
	{
		// Built only on the first call; later changes to url, secondaryURL, qosType or isSecure
		// don't reach the cached parameters.
		if(linkParms == null)
		{
			// Entries go into mainArgs itself, which is created when null; QosType is stored as a
			// string.
			if(mainArgs == null) mainArgs = new Properties();
			mainArgs.put("QosType", String.valueOf(qosType));
			if(secondaryURL!=null)
				mainArgs.put("SecondaryServer", secondaryURL);
			mainArgs.put("secure", isSecure?"true":"false");
			linkParms = new LinkParameters(url, secCtx, mainArgs);
		}
		return linkParms;
	}
	
	public void setEndPoint(String endPoint)
	{
		url = endPoint;
	}
	
	public void setSecondaryEndPoint (String endPoint)
	{
		secondaryURL = endPoint;
	}
	
	public String getURL()
	{
		return url;
	}
	
	String secondaryURL;
	
	int defPort = 5555;

	protected String getHost(String hostport)
	{
		if(hostport == null || hostport.length() == 0)
		{
			return null;
		}
		int pos = hostport.indexOf(':');
		if(pos < 0)
		{
			return hostport;
		}
		// For "gate:8080" pos is 4 and the host is "gate"; without a colon the whole string is the
		// host.
		return hostport.substring(0, pos);
	}


	protected String getPort(String hostport, String _defPort)
	{
		if(hostport == null)
		{
			// A null host gives an empty string, not the default port.
			return "";
		}
		int pos = hostport.indexOf(':');
		// A missing colon or a trailing one, as in "gate:", yields the default; "gate:8080" yields
		// "8080", not checked as a number.
		if((pos < 0) || (pos == hostport.length() - 1))
		{
			return _defPort;
		}
		try
		{
			return hostport.substring(pos + 1);
		}
		catch(NumberFormatException e)
		{
			return _defPort;
		}
	}

}
