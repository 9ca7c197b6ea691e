package com.wm.driver.comm.b2b.http;

import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.LinkParameters;

import java.util.Locale;
import java.util.Properties;

/**
 * Parameters required to establish an HTTP link with a given host.
 */
public class HTTPConnectionParms extends WmConnectionParms {

    /**
     * Constants and defaults. This log flag is true, unlike in the other classes.
     */
    public final static boolean log = true;

    String secondaryURL;
    int defPort = 5555;
    String locale = Locale.getDefault().toString();


    public HTTPConnectionParms(String url) {
        this(url, null);
    }

    /**
     * Create connectionParms from specified arguments
     */
    public HTTPConnectionParms(String url, Properties linkProperties) {
        super(url, linkProperties);
    }


    /**
     * Set the connection proxy parameters.
     *
     * @param host  host:port to use a http proxy
     * @param user  proxy authorization user name
     * @param pass  proxy authorization password
     */
    public void setProxy(String host, String user, String pass) {
        if (host == null || host.length() == 0) {
            // Clears the plain proxy by setting empty strings, while setSecureProxy removes its
            // properties. The settings are JVM-wide system properties shared by every connection.
            System.getProperties().put("watt.net.proxyHost", "");
            System.getProperties().put("watt.net.proxyPort", "");
            System.getProperties().put("watt.net.proxyUser", "");
            System.getProperties().put("watt.net.proxyPass", "");
        } else {
            System.getProperties().put("watt.net.proxyHost",
                    getHost(host));
            System.getProperties().put("watt.net.proxyPort",
                    getPort(host, "80"));

            // A null user or password leaves any earlier value in place.
            if (user != null)
                System.getProperties().put("watt.net.proxyUser", user);

            if (pass != null)
                System.getProperties().put("watt.net.proxyPass", pass);
        }
    }

    /**
     * Set the secure connection proxy parameters.
     *
     * @param host  host:port to use as a https proxy
     * @param user  proxy authorization user name
     * @param pass  proxy authorization password
     */
    public void setSecureProxy(String host, String user, String pass) {
        if (host == null || host.length() == 0) {
            System.getProperties().remove("watt.net.secureProxyHost");
            System.getProperties().remove("watt.net.secureProxyPort");
            System.getProperties().remove("watt.net.secureProxyUser");
            System.getProperties().remove("watt.net.secureProxyPass");
        } else {
            System.getProperties().put("watt.net.secureProxyHost",
                    getHost(host));
            // The default port for the secure proxy is also "80".
            System.getProperties().put("watt.net.secureProxyPort",
                    getPort(host, "80"));

            if (user != null)
                System.getProperties().put("watt.net.secureProxyUser", user);

            if (pass != null)
                System.getProperties().put("watt.net.secureProxyPass", pass);
        }
    }

    /**
     * Return a set of LinkParms represented by these settings.
     */
    public LinkParameters getLinkParameters() {
        // Built once and cached. Changes to the endpoint, locale or secondary URL after the first
        // call are not reflected.
        if (linkParms == null) {
            if (mainArgs == null) {
                mainArgs = new Properties();
            }
            mainArgs.put("QosType", String.valueOf(qosType));
            if (secondaryURL != null) {
                mainArgs.put("SecondaryServer", secondaryURL);
            }
            mainArgs.put("secure", isSecure ? "true" : "false");
            mainArgs.put("locale", locale);
            linkParms = new LinkParameters(url, secCtx, mainArgs);
        }
        return linkParms;
    }

    /**
     * Set the endPoint for the link. This parm specifies the address to attach
     * to.
     *
     * @param url for endpoint.
     */
    public void setEndPoint(String url) {
        // Changing the endpoint has no effect once getLinkParameters has cached linkParms.
        this.url = url;
    }

    /**
     * Set the secondary endPoint for the link.
     *
     * @param url secondary endpoint.
     */
    public void setSecondaryEndPoint(String url) {
        this.secondaryURL = url;
    }

    /**
     * Set requested locale of the connection.
     */
    public void setLocale(Locale locale) {
        // Stored as a string, for example "en_US".
        this.locale = locale.toString();
    }

    public String getURL() {return url;}

    /**
     * Extract the host name portion of an host:port string
     */
    protected String getHost(String hostport) {
        if (hostport == null || hostport.length() == 0) {
            return null;
        }
        int pos = hostport.indexOf(':');
        // Without a colon the whole string is the host, for example "proxy" from "proxy".
        if (pos < 0) {
            return hostport;
        }
        return hostport.substring(0, pos);
    }

    /**
     * Extract the port number portion of an host:port string
     */
    protected String getPort(String hostport, String defPort) {
        if (hostport == null) {
            // Null gives "" rather than the default port, but setProxy never passes null.
            return "";
        }
        int pos = hostport.indexOf(':');
        // A missing port or a trailing colon falls back to the default, for example "proxy:" gives
        // "80".
        if (pos < 0 || pos == (hostport.length() - 1)) {
            return defPort;
        }
        try {
            // The port text is returned unparsed, so "host:abc" yields "abc"; substring does not
            // throw NumberFormatException.
            return hostport.substring(pos + 1);
        } catch (NumberFormatException nfe) {
            return defPort;
        }
    }

}
