package com.wm.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

/** 
 * This class provides configuration information to other com.wm.utils
 * classes. The properties are stored in the system-defined properties list
 * (System.getProperties()), which can be persisted.
 */
 
public class Config
{


    /**
     * Called when properties have been modified.
     */
    public static void processProperties()
    {
        // Each setter writes its value back to the System properties, so afterwards the properties
        // hold the effective values. A missing key defaults to the current static field and keeps
        // its present value. Integer.parseInt throws NumberFormatException if a numeric property
        // holds non-numeric text.
        setLocalHost(getProperty("watt.net.localhost"));
		setUserAgent(getProperty(defaultUserAgent, "watt.net.userAgent"));
        setRetries(Integer.parseInt(getProperty(retries, "watt.net.retries")));
        setTimeout(Integer.parseInt(getProperty(timeout, "watt.net.timeout")));
        setMaxRedirects(Integer.parseInt(getProperty(maxRedirects, "watt.net.maxRedirects")));

		// val cannot be null here because a default is supplied. Boolean parsing treats anything
		// but "true", in any case, as false.
		String val = getProperty(new Boolean(useCookies).toString(), "watt.net.useCookies");
		if (val != null)
	        setUseCookies(new Boolean(val).booleanValue());
    }



    /** Parses an string array to look for properties. Return copy of array with
     *  unrecognized entries removed */
    public static String[] processCmdLine(String[] args)
    {
    	if(args == null) return null;
        Properties p = System.getProperties();
        Vector v = new Vector();
        for(int i = 0; i < args.length; i++) {
            // Flags match case-insensitively. A flag without enough following arguments falls
            // through to the else branch and is returned as unrecognized. Example: {"-port",
            // "5555", "x"} sets watt.server.port and returns {"x"}.
            if(args[i].equalsIgnoreCase("-config") && args.length > i+1) {
                try {
                    // A file that cannot be opened is ignored silently. A file that loads also
                    // reruns processProperties through loadProperties.
                    loadProperties(new FileInputStream(args[i+1]));
                }
                catch(IOException e) {}
                i++;
            }
            else if(args[i].equalsIgnoreCase("-proxy") && args.length > i+1) {
                setProxy(args[i+1]);
                i++;
            }
            else if(args[i].equalsIgnoreCase("-port") && args.length > i+1) {
                setPort(args[i+1], false);
                i++;
            }
            else if(args[i].equalsIgnoreCase("-secureport") && args.length > i+1) {
                setPort(args[i+1], true);
                i++;
            }
            else if(args[i].equalsIgnoreCase("-httpauth") && args.length > i+2) {
                setHttpAuth(args[i+1], args[i+2]);
                i += 2;
            }
            else if(args[i].equalsIgnoreCase("-proxyauth") && args.length > i+2) {
                setProxyAuth(args[i+1], args[i+2]);
                i += 2;
            }
            else v.addElement(args[i]);
        }
        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    /** Set the retry count for web connections */
    public static void setRetries(int retryVal)
    {
        retries = retryVal;
        setProperty("watt.net.retries", Integer.toString(retryVal));
    }

    /** Set the maximum redirects to follow*/
    public static void setMaxRedirects(int maxRedir)
    {
        maxRedirects = maxRedir;
        setProperty("watt.net.maxRedirects", Integer.toString(maxRedir));
    }
    /** Set the timeout to wait for data from a web connection */
    public static void setTimeout(int timeoutVal)
    {
        timeout = timeoutVal;
        setProperty("watt.net.timeout", Integer.toString(timeoutVal));
    }

    /** Set cookie acceptance on or off */
    public static void setUseCookies(boolean acceptCookies)
    {
        useCookies = acceptCookies;
        setProperty("watt.net.useCookies",new Boolean(acceptCookies).toString());
    }

    /** Set useragent */
    public static void setUserAgent(String newAgent)
    {
        if (newAgent != null)
            setProperty("watt.net.userAgent", newAgent);
    }

    /** Set default proxy host/port (host[:port]) */
    public static void setProxy(String defProxy) {
        // A null or empty proxy stores empty strings instead of removing the keys.
        if(defProxy == null || defProxy.length() == 0) {
            setProperty("watt.net.proxyHost", "");
            setProperty("watt.net.proxyPort", "");
        }
		else {
            setProperty("watt.net.proxyHost", getHost(defProxy));
			// "proxy:3128" gives host "proxy" and port "3128"; "proxy" alone gives port "80".
			setProperty("watt.net.proxyPort", getPort(defProxy, "80"));
        }

    }

    /** Set proxy authentication info */
    public static void setProxyAuth(String user, String password) {
        setProperty("watt.net.proxyUser", user);
        setProperty("watt.net.proxyPass", password);
    }

    private static void setHttpAuth(String user, String password) {
        setProperty("watt.net.httpUser", user);
        setProperty("watt.net.httpPass", password);
    }

    private static void setPort(String port, boolean secure) {
        if(secure) setProperty("watt.server.securePort", port);
        else setProperty("watt.server.port", port);
    }

    /** Utility method to extract host from 'hostname[:port]' */
    public static String getHost(String hostport) {
        if(hostport == null || hostport.length() == 0) return null;
        // The split is at the first colon.
        int pos = hostport.indexOf(':');
        if(pos < 0) return hostport;
        return hostport.substring(0, pos);
    }

	/** Utility method to extract port from 'hostname[:port]' */
	public static String getPort(String hostport, String defPort) {
		int pos;

		if(hostport == null) return ("");

		// extract
        pos = hostport.indexOf(':');
		// A trailing colon counts as no port, so "h:" returns defPort, as does "h". A null
		// hostport returns "" rather than defPort. The port text returned is not checked to be
		// numeric.
		if(pos < 0 || pos == (hostport.length()-1)) {
			return defPort;
		} else {
			try {
				return (hostport.substring(pos + 1));
			} catch (NumberFormatException e) {
				return defPort;
			}
		}
	}

    /**
     * Returns the encoding of the default writer on System.out, or
     * ISO8859_1 if it could not be determined.
     */
    private static String encoding;
    static {
        try {
            // This is computed once, at class load, from the platform's default writer. The
            // fallback is used only if that throws.
            encoding = new OutputStreamWriter(System.out).getEncoding();
        } catch(Exception e) {
            System.err.println("Unable to obtain encoding from System. Using ISO8859_1.");
            encoding = "ISO8859_1";
        }
    }
    public static String getEncoding() {
        return encoding;
    }

    /** Returns configured broadcast or null if not configured */
    public static InetAddress getBroadcast() throws UnknownHostException
    {
        String bc = System.getProperty("watt.net.broadcast");
        if(bc == null) return null;
        return InetAddress.getByName(bc);
    }


	private static InetAddress localhost = null;

	/** returns localhost InetAddress object */
	public static InetAddress getLocalHost() throws UnknownHostException {
		// The address is resolved on first call and cached; later calls return the cached value
		// until setLocalHost replaces it. The second lookup resolves again from the numeric
		// address string.
		if (localhost == null) {
			localhost = InetAddress.getLocalHost();
			localhost = InetAddress.getByName(localhost.getHostAddress());
		}
        return localhost;
    }

	/** Set the localhost InetAddress used for net ops */
	public static void setLocalHost(String hostname) {

		// Null or empty input leaves the current value untouched. So processProperties without
		// watt.net.localhost keeps any earlier setting.
		if (hostname == null || hostname.length() == 0)
			return;
		try{
			// If a lookup throws, the failure is journaled and localhost keeps whatever was
			// assigned before the failure.
			localhost = InetAddress.getByName(hostname);
			localhost = InetAddress.getByName(localhost.getHostAddress());
		}catch(Exception e) {
			String[] parms = {e.toString()};
            JournalLogger.log(1, Debug2.FAC_WMUTIL, 1, parms);
		}
	}

    /** Utility method to return user.dir property */
    public static String getUserDir() {
        return System.getProperty("user.dir");
    }

    /** Utility method to return file.separator property */
    public static String getFileSeparator()  {
        return System.getProperty("file.separator");
    }

	/** Current defaults for net connects */
	private static int timeout = 0;
	private static int retries = 0;
	private static final String defaultUserAgent = "Mozilla/4.0 [en] (WinNT; I)";

    /** Controls whether cookies are used */
    public static boolean useCookies = true;

    /** Controls number of redirects to follow */
    public static int maxRedirects = 5;

    /** End-of-line bytes */
    public static String eol = System.getProperty("line.separator");

	/* SECTION: access to defaults used by web server classes */

	/** Access to timeout value used for connections */
	public static int timeout() {
		return timeout;
	}
	/** Access to retries count */
	public static int retries() {
		return retries;
	}


    /**
     * Sets a property, key should begin with "watt." prefix. If value is NULL,
     * the property is removed.
     */
    public static void setProperty(String key, Object value) {
        // A null value removes the key, because Properties rejects null values.
        if(value == null)
            System.getProperties().remove(key);
        else
            System.getProperties().put(key, value);
    }


    /**
     * Returns a property from System properties, value if neither is set
     */
    static String getProperty(int value, String key) {
        // Example: getProperty(5, "watt.net.maxRedirects") returns the property text if it is set,
        // otherwise "5".
        return getProperty(Integer.toString(value), key);
    }

    /**
     * Returns a property from System properties, value if neither is set
     */
    public static String getProperty(String value, String key) {
        String v = getProperty(key);
        if(v != null) return v;
        return value;
    }

    /**
     * Returns a System property, key should start with "watt." prefix because
     * the application will use the same property list.
     */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }


    /**
     * Returns the System properties.
     */
    public static Properties getProperties() {
        return System.getProperties();
    }


    /**
     * Reads properties file and loads into System properties. Does not remove
     * any properties that are not defined in new set.
     */
    public static void loadProperties(InputStream inputStream) {
        ByteArrayInputStream is = null;
        // read in the properties file
        DataInputStream dis = new DataInputStream(inputStream);
        StringBuffer sb = new StringBuffer();
        try {
            // Load errors are ignored and processProperties still runs, so the static fields are
            // re-derived from whatever was loaded. Existing properties not in the stream remain.
            System.getProperties().load(inputStream);
        }
        catch(IOException ex) {
        }
        processProperties();
    }


    /**
     * Saves properties to an stream
     */
    public static void saveProperties(FileOutputStream outputStream, String label) {
        System.getProperties().save(outputStream, label);
    }

    /**
     * Properly encodes any keys that need encoding.
     */
    public static void encodePasswd(String key, Properties p) {
        // Keys match by prefix, so any key that begins with one of these names is handled. Null or
        // empty values are left as they are.
        if (key.startsWith("watt.net.proxyPass") || key.startsWith("watt.net.secureProxyPass") || key.startsWith("watt.net.ftpProxyPass")) {
	        String str = (String)p.get(key);
	        if (str == null || str.length() == 0)
	        	return;
        	Password pw = new Password(str);
        	p.remove(key);
        	p.put(key, pw.getPasswd());
        }
    }

    /**
     * Properly decodes any keys that need decoding.
     */
    public static void decodePasswd(String key, Properties p) {
        if (key.startsWith("watt.net.proxyPass") || key.startsWith("watt.net.secureProxyPass") || key.startsWith("watt.net.ftpProxyPass")) {
	        String str = (String)p.get(key);
	        if (str == null || str.length() == 0)
	        	return;
	        // This reverses encodePasswd for the same set of key prefixes.
	        Password pw = new Password("");
	        pw.setPasswd(str);
	        p.remove(key);
	        p.put(key, pw.getClearPasswd());
        }
    }

    /**
     * Setup the default protocol path for the URL class.
     */
    public static void setProtocolPath () {
        String key = "java.protocol.handler.pkgs";
        String nwp = "com.wm.net.protocol";
        String packagePrefixList = getProperty(key);
        //check and see if we've already set the property
        if ((packagePrefixList != null) && (packagePrefixList.indexOf(nwp) != -1)) {
            return;
        }
        if (packagePrefixList == null) {
            packagePrefixList = "";
        } else if (packagePrefixList.length() != 0) {
            // The handler list is '|'-separated. Example: "a.b" becomes "a.b|com.wm.net.protocol";
            // an unset or empty value becomes just "com.wm.net.protocol".
            packagePrefixList += "|";
        }
        packagePrefixList += nwp;
        setProperty(key, packagePrefixList);
    }


    /**
     * Sets the system properties listed as comma-separated key=value pairs
     * in the watt.config.systemProperties property.
     */
    public static void setupSystemProperties() {
        String properties = Config.getProperty("watt.config.systemProperties");
        String[] list = Strings.parseCSL(properties);
        // No list means nothing to apply.
        if(list == null) return;
        for(int i = 0; i < list.length; i++) {
            // The split is at the first '=', so "a=b=c" sets key "a" to "b=c", and entries with no
            // '=' are skipped. Values go straight to System.setProperty, bypassing the null
            // handling of setProperty.
            int idx = list[i].indexOf('=');
            if(idx == -1) continue;
            String key = list[i].substring(0, idx);
            String val = list[i].substring(idx+1);
            System.setProperty(key, val);
        }
    }


}
