package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.StringMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
*
* An object of this type manages connection to a specific FTP Server .
*/

public final class FTPSession {

    public static final int NETSVC0020 = 20;
    public static final int NETSVC0021 = 21;
    public static final int NETSVC0022 = 22;
    public static final int NETSVC0023 = 23;
    public static final int NETSVC0024 = 24;
    public static final int NETSVC0025 = 25;
    public static final int NETSVC0026 = 26;

	public String encoding = null;  // Either a java native or code page name.

	String sessionname;
	String message = null;

	// connection

	// the server to connect to
	/**
	* hostName is The server name to connect to
	*/
	public String hostName = null;
	/**
	* port is The port to connect to
	*/
	public int port = 0;

	static int type = 0;	// integer representation of proxyType

	// login

	/**
	* userName is The user name of the ftp session
	*/
	public String userName = null;
	/**
	* password is The password for the ftp session
	*/
	public String password = null;
	/**
	* account is account info required for some login
	*/
	public String account = null;

	String Cmd[] = null;

	/**
	*
	* connected indicates that a socket connection has been
	* * set up to the host through the ftp protocol.
	*/
	boolean connected = false;
	/**
	*
	* signon indicates that the ftp session has been signed onto
	*/
	boolean signon = false;
	Socket sock = null;

	InputStream socketInputStream = null;
	OutputStream socketOutputStream = null;

	PrintWriter ftpOut;
	BufferedReader ftpIn;

	Object usrData = null;
	byte rcvData[] = null;
	char mode = 'A';
	StringBuffer log;

	String filename;
	int rc = 0;
	int dataport = 0;

               /*proxy related variables*/

	int defaultProxyPort = 21;

	/**
	*
	* indicator of passive mode or active mode
	*/
	public boolean activemode = true;

 	ServerSocket ssock = null;
	Socket sk = null;
	String localfile;
	int gTimeout = 0;
	boolean aborted = false;
	String lastCmd;


    int loginReturnCode = -1;
    String loginReturnMsg = null;
    String loginLogMsg = null;

	protected static String proxyHost;
    protected static String proxyPort;
    protected static String proxyUser;
    protected static String proxyPass;
    protected static String proxyType;

    protected boolean usingProxy = false;

	/**
	 * Do not proxy these hostnames or host patterns
	 */
	private static String lastSkipList = null;
	private static Hashtable noProxyHosts = new Hashtable();
	private static Hashtable noProxyWildcardHosts = new Hashtable();

    static {
        // The lame hard-coding says we never want to use a proxy for localhost
        noProxyHosts.put("localhost", "localhost");
    }

   /**
	 *
	 * Creates a FTPSession with the host name, server port, user name, and password as
	 *input parameter
	 *
	 * @param  serverhost the host to connect to
	 * @param  serverport the port to connect to
	 * @param  username the user name
	 * @param  passwd the password
	 * @param  dport the data port for active mode
	 * @param  active the ftp mode
	 * @exception  ftpCException Thrown when an error occurs while
	 *connecting to the server
	 * @exception  java.io.IOException Thrown when an I/O error occurs
	 *
	 * @see #connect()
	 * @see #login()
	 * @see #disconnect()
	 */
    public FTPSession(String serverhost,int serverport, String username, String passwd, int dport, boolean active, int timeout)
                    throws ftpCException, IOException {
		this (serverhost, serverport, username, passwd, null, dport, active, timeout, null);
    }

    public FTPSession(String serverhost,int serverport, String username, String passwd, int dport, boolean active, int timeout, String enc)
                    throws ftpCException, IOException {
		this (serverhost, serverport, username, passwd, null, dport, active, timeout, enc);
    }

    public FTPSession(String serverhost,int serverport, String username, String passwd, String acct, int dport, boolean active, int timeout, String enc)
                    throws ftpCException, IOException {
		hostName = serverhost;
		port = serverport;
		userName = username;
		password = passwd;
        account  = acct;
		dataport = dport;
		activemode = active;
		encoding = EncodingNames.getJavaName(enc);
		gTimeout = timeout;
		log = new StringBuffer(1024);

		proxyHost = System.getProperty("watt.net.ftpProxyHost");
        if ( proxyHost != null ) {
            proxyHost = proxyHost.trim();
        }

        if ( (proxyHost != null) && (proxyHost.length() > 0) ) {
            proxyPort = System.getProperty("watt.net.ftpProxyPort");
            proxyUser = System.getProperty("watt.net.ftpProxyUser");
            proxyPass = System.getProperty("watt.net.ftpProxyPass");
            proxyType = System.getProperty("watt.net.ftpProxyType");
            if ( proxyPort != null )  proxyPort = proxyPort.trim();
            if ( proxyUser != null )  proxyUser = proxyUser.trim();
            if ( proxyPass != null )  proxyPass = proxyPass.trim();
            if ( proxyType != null )  proxyType = proxyType.trim();
        }
        else {
            // no proxy host: a type left by an earlier session must not route this one to a proxy
            proxyType = null;
        }

		// turn off proxy use if needed
		setPersonality(hostName);

        if (! usingProxy) {
            login();
        }
        else {
            proxyLogin();
        }
    }

	/*
	*
	* Set up the data stream to be sent to the server
	* @param  data The data to send
	*/
	public void setUsrData (Object data) {
		usrData = data;
    }


	private void connect() throws ftpCException {
        try {
            connect(hostName, port);
        }
        catch (Exception e) {
            rc = -1;

            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
        }
    }


	/**
	* Connect the host in FTP Session
	* @param hName - The server name to connect to
	* @param hPort - The port to connect to
	* @return none
	* @throws Exception
	*/
	private void connect(String hName, int hPort) throws Exception {
		rcvData = null;
		rc = 0;

	    int pport = defaultProxyPort;

		if (hName ==null || hPort ==0) {
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_INVALID_HOST_PORT, "");
        }

		Object args[] = {hostName, new Integer(port), userName};
		JournalLogger.logDebugPlus(5,
		                         NETSVC0020,
		                         Debug2.FAC_NETSVC,
		                         args);


        if (usingProxy) {
            if (proxyPort != null)  pport    = Integer.valueOf(proxyPort).intValue();

            sock = new Socket(proxyHost, pport);
			if (sock == null) {
            	Object[] params = {proxyHost, new Integer(pport)};
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PROXY_ERR, "", params);
            }
        }
        else {
			sock = new Socket(hName, hPort);
			if (sock == null) {
            	Object[] params = {hName, new Integer(hPort)};
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SERVER_CONNECT_ERR, "", params);
			}
		}


		if (gTimeout>0) {
			sock.setSoTimeout(gTimeout);
		}
		socketInputStream = new BufferedInputStream(sock.getInputStream());
		socketOutputStream = sock.getOutputStream();
		Object args1[] = {hName,
		Integer.valueOf(hPort)};
		JournalLogger.logDebugPlus(5,
		                         NETSVC0021,
		                         Debug2.FAC_NETSVC,
		                         args1);
		int cd = getPrompt();
        if (cd >= 300)
        {
          throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "", message);
        }

      ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream, EncUtil.getNetEncoding()), true);
      ftpIn = new BufferedReader(new InputStreamReader(socketInputStream, EncUtil.getNetEncoding()));
	  connected = true;
    }

    public void setPersonality(String host) {
        usingProxy = isProxyAllowed(host);
    }

    // Rebuilds the no-proxy tables from watt.net.proxySkipList when it changes.
    static final void setupProxyRules()
    {
        String skipList = System.getProperty("watt.net.proxySkipList", "localhost");
		if (skipList == lastSkipList) return;
		lastSkipList = skipList;

        noProxyHosts.clear();
        noProxyWildcardHosts.clear();

        StringTokenizer st = new StringTokenizer(skipList, ", ");
        while (st.hasMoreTokens()) setUseProxy(st.nextToken(), false);
    }

	public static final boolean isProxyAllowed(String aHost)
	{
		if(proxyType != null)
		{
			try
			{
				type = Integer.parseInt(proxyType);
			}
			catch(NumberFormatException e1)
			{
				return false;
			}

			if (type == 0) return false;

			if(aHost == null || aHost.length() == 0) return true;

			String host = aHost.toLowerCase();

			setupProxyRules();
			for (Enumeration e = noProxyWildcardHosts.elements(); e.hasMoreElements();) {
				if (new StringMatcher((String)e.nextElement()).match(host)) return false;
			}

			return noProxyHosts.get(host) == null;
		}
		return false;
	}

	public static final void setUseProxy(String aHost, boolean use)
	{
		if (aHost == null || aHost.length() == 0) return;

		String host = aHost.toLowerCase();
		if (use) {
			noProxyHosts.remove(host);
			noProxyWildcardHosts.remove(host);
		}
		else {
			if(host.indexOf('*') >= 0) {
				noProxyWildcardHosts.put(host, host);
			} else {
				noProxyHosts.put(host, host);
			}
		}
	}

	private void proxyConnect(String hName, int hPort) throws Exception {
				rcvData = null;
				rc = 0;


                if (hName ==null || hPort ==0) {
                        throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_INVALID_HOST_PORT, "", new Object[] {hName, new Integer(hPort)} );
                }

                Object args[] = {hostName, new Integer(port), userName};
                JournalLogger.logDebugPlus(5,
                                         NETSVC0020,
                                         Debug2.FAC_NETSVC,
                                         args);


                sock = new Socket(hName, hPort);
                if (sock == null) {
                        throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", new Object[] {hName, new Integer(hPort)});
                }

                if (gTimeout>0) {
                        sock.setSoTimeout(gTimeout);
                }

                ftpOut = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), EncUtil.getNetEncoding()), true);
                ftpIn = new BufferedReader(new InputStreamReader(sock.getInputStream(), EncUtil.getNetEncoding()));

                Object args1[] = {hName,
                                  Integer.valueOf(hPort)};
                JournalLogger.logDebugPlus(5,
                    NETSVC0021,
                    Debug2.FAC_NETSVC,
                    args1);
                int cd = getPrompt();
        if (cd >= 300)
        {
          throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "", message);
        }

                connected = true;
        }


   /**
	*
	* Disconnect FTPSession
	* @return none
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	* @see #connect()
	* @see #login()
	*/
	public void disconnect() throws IOException {

		if (signon) {
			ftpCmd("quit");
		}
		signon = false;
		if (connected) {
		    sock.close();
	    }

		if (ssock!=null) {
		    ssock.close();
		    ssock = null;
	    }

		connected = false;
		ftpIn = null;
    }

   /**
	*
	* Log user on. If the ftp is not connected, then
	* connect to the host first
	* @return none
	* @exception ftpCException Thrown when an error occurs while
	*connecting to the server
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	* @see #connect()
	* @see #disconnect()
	*/
	public void login() throws ftpCException, IOException {
        int result = 0;

		if (!connected) {
			if ((hostName!=null) && (port>0))
				connect();
		}

		if (connected && !signon) {
			if ( ftpCmd("USER "+userName) >= 400 ) {
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			}

			if ((result = ftpCmd("PASS "+password)) >= 300 && result != 332) {
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			}

            if (result == 332 && account != null) {
			    if ( ftpCmd("ACCT "+account) >= 300 ) {
				    throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
                }
            }
			signon = true;
			ftpCmd("TYPE A");
		}
        loginReturnCode = getReturnCode();
        loginReturnMsg = getMessage();
        loginLogMsg = log.toString();
    }


                /**
                * Log user on for Proxy Server. If the ftp is not connected, then
                *connect to the host first
                * @return none
                * @exception ftpCException Thrown when an error occurs while
                *connecting to the server
                * @exception java.io.IOException Thrown when an I/O error occurs
                *
                * @see #connect()
                * @see #disconnect()
                */
                void proxyLogin() throws ftpCException, IOException {
			ProxyInputs pi = new ProxyInputs();
			pi.setupProxyInputs();
			int result = 0;

                        if (!connected)
                                if ((hostName!=null) && (port>0))
                                        connect();
                        if (connected && !signon)
                        {
				if (((result = ftpCmd("USER "+pi.username1)) >= 400) || ((result = ftpCmd("PASS "+pi.password1)) >= 230)) {
					if (result == 332 && account != null) {
						if ( (result = ftpCmd("ACCT "+account)) >= 300 ) {
							throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
						}
					} else {
						if (pi.site != null) {	// SiteServer
							if (ftpCmd("SITE "+pi.site) >= 400)
								throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SITE_FAILED, "", message);
                        }
						if (pi.open != null) {	// OpenServer
							if (ftpCmd("OPEN "+pi.open) >= 400)
								throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_OPEN_FAILED, "", message);
                        }
						if ((pi.username2 != null) && (pi.password2 != null)) {
							if ((ftpCmd("USER "+pi.username2) >= 400) || ((result = ftpCmd("PASS "+pi.password2)) >= 300)) {
								if (result == 332 && account != null && ftpCmd("ACCT "+account) < 300)
									result = 0;
								else
									throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
							}
						} else if (result >= 300 && result != 332) {
							throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
						}
					}
				}
				signon=true;
				ftpCmd("TYPE A");
                        }
                }

   /**
	*
	* Create a server socket to accept connection from the host.
	* @return true if a server socket has been created, false otherwise.
	* @exception ftpCException Thrown when an error occurs while
	*connecting to the server
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	*/
	boolean hasServerSocket() throws ftpCException, IOException {

		if (ssock!=null) {
			ssock.close();
			ssock = null;
		}

		// We have to create a server socket on the local machine.
		ssock = new ServerSocket(dataport);


		InetAddress localhost = sock.getLocalAddress();
		String portCmd = buildPortCmd(localhost,(short)ssock.getLocalPort());
		JournalLogger.logDebugPlus(5,
		                         NETSVC0022,
		                         Debug2.FAC_NETSVC,
		                         portCmd);
		log.append("--> "+portCmd+"\n");
		if(ftpCmd(portCmd)>300) {
	    	throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PORT_FAILED, "", message);
		}
	    return true;
    }

   /**
	*
	* Create a server connection for a specific FTP command request.  The data
	* takes place on this connection.
	* @param cmd  The ftp command to run
	* @param parm1 The file or directory to run the command
	* @param parm2 The destination file or directory to run the command
	* @return true if a server connection has been created, false otherwise.
	* @exception ftpCException Thrown when an error occurs while
	*connecting to the server
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	*/
	public boolean SvrConn(String cmd, String parm1, String parm2) throws ftpCException, IOException {

    if (activemode == false) {
		return (SvrConnPassive(cmd, parm1, parm2));
	}

		if (!connected)
			connect();
		if (!signon)
			login();
			sk = null;
			if (!hasServerSocket()) {
        		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_INVALID_DATA_CH, "");
			}
			String parm = (parm2 == null || parm2.trim().length() == 0) ? parm1 : parm2;

			int cod = ftpCmd(cmd+" "+parm);
			if (aborted) {
				return false;
            }
			if(cod>300) {
				if (ssock!=null) {
					ssock.close();
					ssock = null;
			    }
				return false;
			}
		 	if(cod ==202) {
				rc = 202;
				if (ssock!=null) {
					ssock.close();
					ssock = null;
                }
				return false;
			}

			try{
				sk = ssock.accept();
                if ( gTimeout > 0 )
                    sk.setSoTimeout(gTimeout);
			}catch(SocketException se) {
				if (ssock!=null) {
					ssock.close();
				}
				ssock = null;
        		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_ACCEPT_ERR, "", se.toString());

            }

			try {
				if (cmd.compareTo("STOR")!=0 && cmd.compareTo("APPE")!=0)
					ftpReceive();
				else
					ftpSend();
			} finally {
            	sk.close();
            	ssock.close();
            }
			if (aborted) {
				message = "Command timed out";
				return false;
			}
			rc = getPrompt();
			if(rc>300) {
				return false;
			}
			return true;
    }

	boolean SvrConnPassive(String cmd, String parm1, String parm2) throws ftpCException, IOException {
		String pasvCmd = "PASV";

		if (!connected)
			connect();
		if (!signon)
			login();



		/************************send PASV********************************/

	    JournalLogger.logDebugPlus(5,
		                         NETSVC0022,
		                         Debug2.FAC_NETSVC,
		                         pasvCmd);
    	log.append("--> "+pasvCmd+"\n");
    	if(ftpCmd(pasvCmd) > 300)
    		return false;


	    /********************PASV successful***************************/
    	//get ip and port number for server

    	//the reply carries the address in parentheses;
    	//take the last ")" and the last "(" before it
    	int indexe = message.lastIndexOf(')');

		int indexs = message.lastIndexOf('(', indexe);
    	String str = message.substring(indexs+1, indexe);

    	//the string, str now has ip address and port in following form :
    	//127,0,0,1,47,89
    	StringTokenizer strTok = new StringTokenizer(str, ",");
    	//the data connection goes to the host of the control connection,
    	//so only the port part of the reply is used
    	for (int i = 0; i < 4; i++)
    		strTok.nextToken();
    	InetAddress serverAddr = sock.getInetAddress();
    	int listenPort = Integer.parseInt(strTok.nextToken().trim())*256 +
                       	 Integer.parseInt(strTok.nextToken().trim());

                	/**********************data connection********************************/

	try
    	{
			sk= new Socket(serverAddr,listenPort);
            if ( gTimeout > 0 )
                sk.setSoTimeout(gTimeout);
        }
    	catch(IOException ioe)
    	{
    		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", ioe.getMessage());
    	}

		/*******************send command e.g. list**********************************************/
		String parm = (parm2 == null || parm2.trim().length() == 0) ? parm1 : parm2;
		int cod = ftpCmd(cmd+" "+parm);

		if(cod>300)
		{
        	try
        	{
        		sk.close();
        	}
        	catch(IOException ioe2)
        	{
        		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "", ioe2.getMessage());
			}
			return false;
   		}
	 	if(cod ==202)
		{
			rc = 202;
	        try{
	           sk.close();
		    }catch(IOException e){
        		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR,  "",  e.getMessage());
		    }
			return false;
		}
		/*****************receive server response or send server request *********************************/

		if (cmd.compareTo("STOR")!=0 && cmd.compareTo("APPE")!=0)
			ftpReceive();
		else
			ftpSend();


    	/*****************get and display reply********************/


    	if(getPrompt() > 300)
    		return false;
    	else
    		return true;
    }





   /**
	*
	* Send data with current session context.
	* @return none.
	* @exception ftpCException Thrown when an error occurs while
	*connecting to the server
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	*/
	private void ftpSend( ) throws IOException, ftpCException {


		OutputStream outs = new BufferedOutputStream(sk.getOutputStream(),1024);

		if (usrData instanceof byte [])
			sendBytes (outs, (byte[])usrData);
		else if (usrData instanceof String) {
			if (encoding == null) {
				sendBytes (outs, EncUtil.getNetBytes((String)usrData));
            } else {
				sendBytes (outs, ((String)usrData).getBytes(encoding));
            }
		} else if (usrData instanceof InputStream) {
			InputStream instream = (InputStream)usrData;
			int c;
			int prev = 0;
			if (mode == 'A'){	 // ascii mode
				c = instream.read();
				while (c >=0) {
					if  (c == '\n' && prev != '\r')
						outs.write('\r');
					prev = c;
					outs.write(c);
					c = instream.read();
				}
			} else {
				byte buffer[] = new byte[1024];
				int length = instream.read(buffer);
				while (length > 0) {
					outs.write(buffer,0,length);
					length = instream.read(buffer);
				}
			}

		    instream.close();

		} else {
        		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_FTP_SEND_ERR, "");
        }

		outs.close();
	}

	private void sendBytes (OutputStream outstream, byte[] data)
				throws IOException{
		if (mode == 'A') {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == '\n' && (i == 0 || data[i-1] != '\r'))
					outstream.write('\r');
				outstream.write(data[i]);
			}
		} else
			outstream.write(data);

	}

   /**
	*
	* Receive data from server into the local file if one is set, otherwise into rcvData
	* @return none.
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	*/

	private void ftpReceive( ) throws IOException{


       		InputStream ins= sk.getInputStream();
			rcvData = null;

			if ( (localfile!=null) && (localfile.length()>0) ) {
			   	BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(localfile), 1024);
					byte buffer[] = new byte[1024];
					try {
						int length = ins.read(buffer);
						while (length >0) {
							outstream.write(buffer,0,length);
							length = ins.read(buffer);
						}
					} catch(InterruptedIOException timedout) {
						abort();
				    }
					outstream.close();
					localfile = null;

			} else {
				// Otherwise try to get the data in a byte array.
				rcvData = streamToBytes(ins);
			}
			ins.close();
	}


	/**
	* Set the encoding used to turn String usrData into bytes.
	**/
	public void setEncoding(String enc) {
		encoding = EncodingNames.getJavaName(enc);
    }

	public String getEncoding() {
		return encoding;
	}

	// get a server prompt
	int getPrompt( ) throws IOException{

		String msg = null;
		int code = -1;
		message = null;

		do
		{
			try
			{
			    if (ftpIn != null)
        			msg = ftpIn.readLine();
        		else
        			msg = readLine();

			}catch(InterruptedIOException timedout) {
				abort();
            }
			catch (SocketException se)
			{
				message = "Lost connection to FTP Server";
				msg = null;
			}
			if (aborted) {
				return 600;
			}
			if (msg==null) {
				forceDisconnect();
				return 600;
			}

			if (msg.length()==0)
			continue;

            if ( code == -1 )
            {
    			try
    			{
    			    String str_code = msg.substring(0,3);
                    if (str_code.trim().length() < 3)
                    {
                        forceDisconnect();
                        code = 600;
                        message = "Invalid code returned from FTP server " + str_code.trim();

                        break;
                    }

              	    code = Integer.parseInt(str_code.trim());

    			}
                catch(NumberFormatException nfe)
                {
                    JournalLogger.logDebugPlus(1,
                                               NETSVC0023,
                                               Debug2.FAC_NETSVC,
                                               nfe.toString());
                    forceDisconnect();
                    code = 600;

                    break;
                }
                catch (StringIndexOutOfBoundsException obe)
                {
                    JournalLogger.logDebugPlus(1, NETSVC0023, Debug2.FAC_NETSVC, obe.toString());
                    forceDisconnect();
                    code = 600;

                    break;
                }
            }

            if ( message == null )
                message = msg;
            else
                message = message + "\n" + msg;

			JournalLogger.logDebugPlus(5,
			                           NETSVC0024, Debug2.FAC_NETSVC, msg);
		} while( !endOfReply(msg,code) );
		log.append("<-- "+message+"\n");

		return code;
	}

	private String readLine() throws IOException {
		String ret = null;
		if (socketInputStream != null)
		{
			boolean loop = true;
			int c;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (loop) {
				c = socketInputStream.read();
				if (c == 10) {
					loop = false;
				}
				else if (c == 13) {
					socketInputStream.mark(1);
					c = socketInputStream.read();
					if (c != 10)
						socketInputStream.reset();
					loop = false;
				}
				else if (c == -1) {
					if (bos.size() == 0)
						return null;
					loop = false;
				}
				else
					bos.write(c);
			}
			ret = bos.toString("8859_1");
		} else {
			ret = new String();
		}
		return ret;
	}

	private void forceDisconnect() {
		try{ftpIn.close();}catch(Exception e) {}
		try{ftpOut.close();}catch(Exception e) {}
		ftpIn = null;
		ftpOut = null;
		if (sock!=null) {
		    try{sock.close();}catch(Exception e) { }
		    sock = null;
		}
		if (ssock!=null) {
			try{ssock.close();}catch(Exception e) { }
			ssock = null;
        }
		signon = false;
		connected = false;
    }


	private boolean endOfReply(String reply, int code) {

		boolean result = false;

		if (reply != null && reply.length()>=4 && Character.isDigit(reply.charAt(0)) && Character.isDigit(reply.charAt(1)) && Character.isDigit(reply.charAt(2)) && reply.charAt(3)==' ') {
		   	int reply_code = Integer.parseInt(reply.substring(0,3));
		    if (code == reply_code)
		    	result = true;
	    }

		return result;
    }

	/*
	* for passWord in log, need to mask passWord and other information
	*/

   /*
	*
	* Run a FTP Command
	* @param  cmd The complete command string to run
	* @return the return code of the command
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	* @see #getLog()
	* @see #getRcvData()
	*/

	public int ftpCmd(String cmd) throws IOException{

		lastCmd = cmd.substring(0, Math.min(4, cmd.length()));
		if (!lastCmd.equals("ABOR"))
			aborted = false;

		if (cmd.indexOf("TYPE") == 0) {
			mode = cmd.charAt(5);
		}
		cmd = cmd.trim() + "\r\n";
		ftpOut.print(cmd);
		ftpOut.flush();

		if((cmd.substring(0,4)).toUpperCase().compareTo("PASS")==0 ) {
			log.append("--> "+"PASS XXXXXXXX"+"\n");
			JournalLogger.logDebugPlus(5, NETSVC0025,  Debug2.FAC_NETSVC);
		} else  {
			log.append("--> "+cmd+"\n");
			JournalLogger.logDebugPlus(5, NETSVC0026,
			                         Debug2.FAC_NETSVC,
			                         cmd);
		}

    	rc = getPrompt();


	    return rc;
	}

	public int quoteCmd(String cmd) throws IOException{
		cmd = cmd.trim() + "\r\n";
		ftpOut.print(cmd);
		ftpOut.flush();
    	rc = getPrompt();


	    return rc;
	}

	/**
	* Reset FTP , disconnect FTP session
	* @return none
	* @exception java.io.IOException Thrown when an I/O error occurs
	*
	*/

	void resetFTPC() throws IOException{

		disconnect();

    }

	public void resetLoginCache () {
        log       = new StringBuffer(1024);
        log.append(loginLogMsg);
        message   = loginReturnMsg;
        rc        = loginReturnCode;
	}

	public byte[] getRcvData () {
		return rcvData;
    }

   /*
	*
	* Get the log of an FTP command after running the command
	*
	* @param   none
	* @return the log of the command ran
	*/

	public String getLog() {
		String logString = log.toString();
		// clear the StringBuffer
		log = new StringBuffer(1024);
		return logString;
    }

   /*
	*
	* Get the return code of an FTP command after running the command
	*
	* @param   none
	* @return the return code of the command ran
	*/

	public int getReturnCode(){
		return rc;
    }

   /*
	*
	* Get the message of an FTP command after running the command
	*
	* @param   none
	* @return the message of the command ran
	*
	*/

	public String getMessage(){
		return message;
    }

   /*
	*
	* Get the status of the connectivity of the host to FTP.
	*
	* @param   none
	* @return true if the host is connected to FTP, false otherwise
	*
	*/

	public boolean isConnected(){
		if (System.getProperty("java.version").equals("1.3.0") || !connected)
			return (connected);
	    else {
	    	try {
		        if (ftpIn.ready() && getPrompt() == 421) {
				  connected = false;
	            signon = false;
				}
				return (connected);
	        } catch(IOException e) {
				connected = false;
				signon = false;
				return(connected);
	        }
	    }
    }

   /*
	*
	* Get the status of the signon of client to FTP.
	*
	* @param   none
	* @return true if the client is signed in FTP, false otherwise
	*
	*/

	public boolean isSignedOn(){
		return signon;
    }


   /*
	*
	* Set the localfile name that can either received data or file name back from server
	*
	* @param   fname is Local file name
	* @return none
	*
	*/

	public void setLocalFile(String fname) {
		localfile = fname;
    }


	private static byte[] streamToBytes(InputStream ins) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
		byte buffer[] = new byte[1024];
		int n;
		n = ins.read(buffer);
		while (n >0) {
			bo.write(buffer,0,n);
			n = ins.read(buffer);
		}
		byte content[] = bo.toByteArray();
		bo.close();
		bo = null;
		return content;

    }

	public boolean cmdAborted() {
		return aborted;
    }


   /*
	*
	* Abort the issued FTP command. It works if nothing is pending on data channel
	*
	* @param   none
	* @return  none
	*
	*/

	private void abort() {
		if ( "ABOR".equals(lastCmd) )
			return;
		if (isConnected()) {
			aborted = true;
			try {
				ftpCmd("ABOR");
			} catch(IOException e) {}
        }
	}


	private short toUnsignedShort(byte value) {
		return value<0 ? (short)(value + 256) : (short)value;
    }

	private byte[] toByteArray(short value) {
		byte bytes[] = new byte[2];
        bytes[0] = (byte)(value>>8);
        bytes[1] = (byte)(value & 0xFF);
        return bytes;
    }



	private String buildPortCmd( InetAddress host, short portNo )
	throws IOException
	{
		// Get the client's IP address and port number.
		byte[] hostBytes = host.getAddress();
		byte[] portBytes = toByteArray( portNo );

		// Build the PORT command with these numbers.
		String cmd = new StringBuffer( "PORT " )
			.append(toUnsignedShort(hostBytes[0])).append(",")
			.append(toUnsignedShort(hostBytes[1])).append(",")
			.append(toUnsignedShort(hostBytes[2])).append(",")
			.append(toUnsignedShort(hostBytes[3])).append(",")
			.append(toUnsignedShort(portBytes[0])).append(",")
			.append(toUnsignedShort(portBytes[1]))
			.toString();

		return cmd;
	}

    class ProxyInputs
    {
        String username1;
        String password1;
        String username2;
        String password2;
        String site;
        String open;

        private void setupProxyInputs()   {

			open       = null;
			site       = null;
			password2  = null;
			password1  = null;
			username2  = null;
			username1  = null;

		    switch(type)
            {
			  case 0 :
				break;
			  case 1 :
				username1 = userName+"@"+hostName;
				if( port != 21 || port == 0)
					username1+=":"+port;
				password1 = password;
					break;
			  case 2 :
				username1 = proxyUser;
				password1 = proxyPass;
				username2 = userName+"@"+hostName;
				password2 = password;
					  break;
			  case 3 :
				username1 = proxyUser;
				password1 = proxyPass;
				site      = hostName;
				username2 = userName;
				password2 = password;
					  break;
			  case 4 :
				username1  = proxyUser;
				password1  = proxyPass;
				open       = hostName;
				username2  = userName;
				password2  = password;
					  break;
			  case 5 :
				username1  = userName+"@"+proxyUser+"@"+hostName;
				password1  = password+"@"+proxyPass;
					  break;
			  case 6 :
				username1  = proxyUser+"@"+hostName;
				password1  = proxyPass;
				username2  = userName;
				password2  = password;
				break;
            }
        }
    }
}
