package com.wm.net;

import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents an HTTP header. HTTP headers follow the
 * generic RFC822-style header format.
 * 
 * @see HttpURLConnection
 * @see HttpInputStream
 * @see HttpCookie
 */
public final class HttpHeader implements ValuesCodable { 

    // Carriage return/Line Feed 
    public final static byte EOL[] = {13, 10};

    // HTTP version strings
    public final static String HVER0_9="HTTP/0.9";
    public final static String HVER1_0="HTTP/1.0";
    public final static String HVER1_1="HTTP/1.1";
    public static final String KEY_STATUS_CODE = "status";
    public static final String KEY_STATUS_MESSAGE = "statusMessage";
    public static final String KEY_CONTENT_LINES = "lines";
    public static final String INIT_STATUS_STRING = "OK";
    public static final int INIT_STATUS = 200;

    // Request/Response header types (i.e., request/status lines)
    public final static int REQUEST    = 1;
    public final static int RESPONSE   = 2;

    // Request types 
    public final static int GET        = 0;
    public final static int PUT        = 1;
    public final static int POST       = 2;
    public final static int HEAD       = 3;
    public final static int CONNECT    = 4;
    public final static int OPTIONS    = 5;
    public final static int DELETE     = 6;
    public final static int TRACE      = 7;

    /**
     * One-byte lookahead shared by readAttributes and the parse helpers. Each helper starts on ch
     * and leaves in it the first byte it did not consume.
     */
    protected int ch = -1;
    /**
     * Raw bytes of the header name or value being parsed; append doubles it when needed, 128 to
     * 256 and so on.
     */
    protected byte buffer[] = new byte[128];
    protected int bsize = 0;
    protected boolean statusIsValid = false;
    
    // String representations of the header request types
    public final static String[] reqStrType =
    {
        "GET", "PUT", "POST", "HEAD", "CONNECT", "OPTIONS", "DELETE", "TRACE"
    };
    
    // List of attributes and values
    List attrs = new List();
   //  The vector that holds the cookies
    Vector  cookies = new java.util.Vector(3);
   int hdrType;
    int requestType = GET;
    String  requestUrl;
    URL url;

    boolean usingProxy = false;
    boolean hasBody = true;
    int stat = INIT_STATUS;
    String statMessage = INIT_STATUS_STRING;
    String authType = null;
    String authRealm = null;
    String baseUrl;
    String httpVer = HVER1_0;
    int connectPort = 443;   // Port numbers for connecting to proxy for SSL
    /**
     * Chars gathered by readUntil, one per byte read; bwrite doubles it when full, 40 to 80.
     */
    char pool[] = new char[40];    // temp buffer
    int poolPos;
    /**
     * Last byte read by readUntil or readStatusMessage, which is the terminator or -1. Callers
     * test it against 10 to see whether the line has already ended.
     */
    int lastCh;

   /**
     * Reads a request or response header from a file and prints it.
     */
    public static void main(String args[]) throws Exception {

        HttpHeader hdr;

        // Any first argument starting with "req" parses a request; anything else parses a
        // response.
        if (args[0].startsWith("req")) {
            hdr = new HttpHeader(REQUEST);
        } else {
            hdr = new HttpHeader(RESPONSE);
        }

        hdr.read(new FileInputStream(args[1]));

        System.out.println(hdr);
    }

    /**
     * Returns this object as values.
     */
    public Values getValues() {
        // Fields come out in insertion order with duplicates kept, and the status code goes out as
        // a string, e.g. "200".
        String[][] lines = new String[attrs.size()][2];
        for (int i = 0; i < lines.length; i++) {
            header hdr = (header)attrs.elementAt(i);
            lines[i][0] = hdr.attr;
            lines[i][1] = hdr.val;
        }
        Object[][] o = { { KEY_CONTENT_LINES, lines },
                         { KEY_STATUS_CODE, Integer.toString(stat) },
                         { KEY_STATUS_MESSAGE, statMessage } };
        return new Values(o);
    }

    /**
     * Not supported; the specified Values are ignored.
     *
     * @param val the Values
     */
    public void setValues(Values val) {
    }

    /**
     * Constructs a new HttpHeader object that is either a
     * request, or a response, based on <code>hdrType</code> argument.
     * The request type is <code>GET</code> by default.
     */
    public HttpHeader(int hdrType) {
        this(hdrType, (URL)null);
    }

    public HttpHeader(int hdrType, URL url) {
        this.hdrType = hdrType;
        this.url = url;
    }

    /**
     * With an hdrType other than REQUEST or RESPONSE, read skips the first line and write emits a
     * status line.
     */
    public HttpHeader(int hdrType, int requestType, URL url) {
        this.hdrType = hdrType;
        this.requestType = requestType;
        this.url = url;
    }

    // Sets the version of http protocol used; 1 selects HTTP/1.1
    public void setHttpVersion(int i) {
        // Only 1 has an effect. Any other value keeps the current version, so this never switches
        // back to HTTP/1.0.
        if (1 == i)
            httpVer = HVER1_1;
    }

    /**
     * Set using proxy to true if client is connecting to remote host
     */
    public void setUsingProxy(boolean using) {
        usingProxy = using;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Use this method to override the request type.
     * The default request type is GET.
     *
     * @param requestType an int that indicates the request type; one
     * of the request type constants of this class
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     *  Sets the requesting URL for this header.
     */
    public void setRequestUrl(URL u)
      { url = u; }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getVersion() {
        return httpVer;
    }

    public int getResponseCode() {
        return stat;
    }

   /**
     * Sets the response status.
     * 
     * @see HttpURLConnection
     */
    public void setResponse(int code,String msg) {
        setResponseCode(code); 
        setResponseMessage(msg); 
    }

    /**
     * Sets the response code.
     *
     * @see HttpURLConnection
     * @param code A valid HTTP response status code.
     */
    public void setResponseCode(int code) {
      // Only an explicit code marks the status valid; setResponseMessage alone does not.
      statusIsValid = true;
      stat = code;
    }

    /**
     * Gets the response message.
     *
     * @see HttpURLConnection
     * @return The HTTP response status message.
     */
    public String getResponseMessage() {
        return statMessage;
    }

    /**
     * Sets some response text that is associated with the status code.
     *
     * @see HttpURLConnection
     * @param msg A string that represents a textual equivalent of the 
     *            response code. 
     */
    public void setResponseMessage(String msg)
      { statMessage = msg; }

    public String getAuthType() {
        return authType;
    }

    public String getAuthRealm() {
        return authRealm;
    }

    public Vector getCookies() {
        return cookies;
    }

    public void setConnectPort(int port) {
        connectPort = port;
    }

    public int getConnectPort() { 
        return connectPort;
    }

    /**
     * Determines and returns the numeric code from the specified request type.
     *
     * @param strMethod Is a String representation of the Http method,
     * for example "GET"
     * @return Returns a Http request code from the method type.
     */
    public static int getMethodValue(String strMethod) {
      int ndx = -1;
      // The index found is the request type, so the order of reqStrType must match the GET..TRACE
      // constants. Matching ignores case, e.g. "post" gives 2, and an unknown name gives -1.
      for (ndx = 0; ndx < reqStrType.length; ndx++)
        if (strMethod.equalsIgnoreCase(reqStrType[ndx]))
          break;

      if (ndx >= reqStrType.length)
        ndx = -1;
        
      return ndx;
    }

    /**
     * Clears a header field.
     *
     * @param  num Is the index of the field in the header to be removed.
     */
    public void clearField(int num) {
        if (num < attrs.size())
            attrs.removeElementAt(num);
    }

    /**
     * Clears a header field by attribute name.
     *
     * @param attr Is the name of the header attribute to clear.
     */
    public void clearField(String attr) {
        for (int i = 0; i < attrs.size(); i++) {
            // Decrementing i rechecks the slot the next element shifted into, so every
            // case-insensitive match is removed, not just the first.
            if (((header)attrs.elementAt(i)).attr.equalsIgnoreCase(attr))
                attrs.removeElementAt(i--);
        }
    }

    /**
     * Adds a header field.
     *
     * @param attr Is the attribute (or name) of the header.
     * @param value Is an integer representation of the attribute's value.
     */
    public void addField(String attr, int value) {
        addField(attr, Integer.toString(value));
    }

    /**
     * Adds a header field.
     *
     * @param  attr Is the attribute (or name) of the header.
     * @param  value Is the attribute's value.
     */
    public void addField(String attr, String value) {
      // Duplicates are kept in arrival order; a null value is stored as null.
      if (value != null)
        value = value.trim();

      attrs.addElement(new header(attr, value));
    }

    /**
     * Sets a header field.
     *
     * @param  attr Is the attribute (or name) of the header.
     * @param  value Is the attribute's value.
     */
    public void setField(String attr, String value) {
      if (value != null)
        value = value.trim();

      for (int i = 0; i < attrs.size(); i++) {
        header cur = (header)attrs.elementAt(i);
        if (cur.attr.equalsIgnoreCase(attr)) {
          // Only the first match changes. A cookie field is joined rather than replaced, e.g.
          // "a=1" then "b=2" gives "a=1; b=2".
          if (cur.attr.equalsIgnoreCase("cookie"))
            cur.val = Strings.cat(cur.val, "; ", value);
          else
            cur.val = value;

          return;
        }
      }
      // No field of that name exists yet, so it is appended at the end.
      addField(attr, value);
    }

    /**
     *  Gets the number of attributes currently in this header.
     */
    public int getNumFields() {
        return attrs.size();
    }

    /**
     * Returns the content base value. 
     */
    public String getBaseURL() {
        return baseUrl;
    }

    /**
     * Returns the attribute at the specified <code>num</code> position 
     * in the header, or null if there are not that many attributes defined. 
     *
     * @param  num Is an integer index indicating which field to retrieve.
     * @return  A string containing the field, of null if there is no 
     * field at <code>num</code>.
     */
    public String getFieldAttribute(int num) {
        if (num < attrs.size())
            return ((header)attrs.elementAt(num)).attr;
        else
            return null;
    }

    /**
     * Returns the value of specified attribute's value as a String.
     * If there is no value found, the function returns null.
     *
     * @param attr Is the name of the header attribute desired.
     */
    public String getFieldValue(String attr) {
        int aSize = attrs.size();
        for (int i = 0; i < aSize; i++) {
            // The first case-insensitive match wins; later duplicates are reachable only by index.
            if (((header)attrs.elementAt(i)).attr.equalsIgnoreCase(attr))
                return ((header)attrs.elementAt(i)).val;
        }
        return null;
    }

    /**
     * Returns the value of specified attribute's value as a String.
     * If there is no value found, the function returns null.
     *
     * @param num Is the index of the field that contains the value desired.
     */
    public String getFieldValue(int num) {
        if (num < attrs.size())
            return ((header)attrs.elementAt(num)).val;
        else
            return null;
    }

    /**
     * Returns the name of the header field at the given <code>num</code> position.
     *
     * @param   num Is the index of the desired header field.
     * @return  Is the name of the field at the given position or null 
     * if there are fewer than num+1 header fields.
     */
    public String getFieldName(int num) {
        if (num < attrs.size())
            return ((header)attrs.elementAt(num)).attr;
        else
            return null;
    }

    /**
     * Serializes this HttpHeader object to an OutputStream.
     *
     * @param os the OutputStream
     */
    public void write(OutputStream os) throws IOException {
        String headLine = null;

        if (hdrType == REQUEST && url != null) {

            // Request was sent via proxy
            if (usingProxy)
            {
                // If making connection for SSL
                if (requestType == CONNECT)
                {
                    // Request for proxy to make SSL connection is
                    // CONNECT <remote host>:<port> HTTP/1.1
                    headLine = Strings.cat( reqStrType[requestType], " ",
                                            url.getHost(), ":", 
                                            Integer.toString(connectPort),
                                            " ",httpVer);
                }
                // If doing non-SSL, but the protocol is not http
                else if (!url.getProtocol().equals("http")) {
                    // Do not send protocol host, use only the relative file part
                    // of the request
                    String filename = url.getFile();

                    // No filename was specified, add "/" to the request
                    if (filename == null || (filename.length() == 0))
                        filename = "/";

                    // Otherwise just use the filename given to form the request
                    headLine = Strings.cat( reqStrType[requestType], " ",
                                            filename, " ", httpVer);
                }
                else {
                    // Same as above, but use the complete url
                    String urlString = url.toString();

                    // Check to see if a file was specified
                    String filename = url.getFile();
    
                    // No filename was specified, add "/" to the request
                    if ((filename == null || filename.length() == 0) &&
                         url.getRef() == null)
                        urlString = urlString.concat("/");

                    headLine = Strings.cat( reqStrType[requestType], " ",
                                            urlString, " ", httpVer);
                }

            } else {
                String filename = url.getFile();

                // No filename was specified, add "/" to the request
                if (filename == null || (filename.length() == 0))
                    filename = "/";

                headLine = Strings.cat( reqStrType[requestType], " ",
                                        filename, " ", httpVer);
            }
        } else if (hdrType == REQUEST && requestUrl != null)
            headLine = Strings.cat( reqStrType[requestType], " ",
                                    requestUrl, " ", httpVer);
        else
            headLine = Strings.cat( httpVer, " ",
                                    Integer.toString(stat), " ", statMessage);
       
	// Only the first line is encoded as UTF-8 here, e.g. a response "HTTP/1.0 200 OK". Field names
	// and values go through Strings.writeLow.
	os.write(headLine.getBytes("UTF8"));
        os.write(EOL);

        if (JournalLogger.isLogEnabledDebugPlus(3,
                                     2,
                                     Debug2.FAC_HTTPHDR))
          JournalLogger.logDebugPlus(3,
                                     2,
                                     Debug2.FAC_HTTPHDR,
                                     "--> " + headLine);


        // Fields are written in insertion order as name, ": ", value, CRLF.
        int aSize = attrs.size();
        for (int i = 0; i < aSize; i++) {

            header cur = (header)attrs.elementAt(i);
            
            // First the header name
            Strings.writeLow( os, cur.attr);
                           
            // then the ':'
            os.write((byte)58); // ':'
            os.write((byte)32); // space
            
            // then the header value
            Strings.writeLow( os, cur.val);
	    os.write(EOL);
	    if (JournalLogger.isLogEnabledDebugPlus(3,
						    2,
						    Debug2.FAC_HTTPHDR))
	    JournalLogger.logDebugPlus(3,
                                       2,
                                       Debug2.FAC_HTTPHDR,
                                       "--> " + cur.attr + ": " + cur.val);
        }
        
        // The empty line ends the header; any body follows directly after it.
        os.write(EOL);
    }
    
    /**
     * Internal method used to append a character to the temp buffer
     * 
     * @param ch a single character
     */
    void bwrite(int ch) {
      lastCh = ch;
      pool[poolPos++] = (char)ch;
      if (poolPos == pool.length) {
        char npool[] = new char[pool.length * 2];
        System.arraycopy(pool, 0, npool, 0, pool.length);
        pool = npool;
      }
    }

    /**
     * Returns the temp buffer as a string
     * 
     * @return String
     */
    String bString() {
      return new String(pool, 0, poolPos);
    }

    /**
     * Read bytes until the terminator is encountered.
     * 
     * @param is the InputStream to read from
     * @param ch the terminator character to stop reading at
     * @return the string containing all bytes read between the current 
     * position on the the stream and the terminator character.
     */
    String readUntil(InputStream is, int ch) throws IOException {
      // The terminator is consumed but not returned. CR bytes are dropped anywhere in the token,
      // and end of stream also ends it.
      poolPos = 0;
      while ((lastCh = is.read()) != -1 && lastCh != ch)
        if (lastCh != (int)'\r')
          bwrite(lastCh);
      return bString();
    }

    /**
     * Read bytes until one of the terminator is encountered.
     * 
     * @param is the InputStream to read from
     * @param ch1 the first terminator character to stop reading at
     * @param ch2 the second terminator character to stop reading at
     * @return the string containing all bytes read between the current 
     * position on the the stream and the terminator character.
     */
    String readUntil(InputStream is, int ch1, int ch2) throws IOException {
        return readUntil(is, ch1, ch2, false);
    }
    
    /**
     * Read bytes until one of the terminator is encountered. Lenient for
     * requests.
     * 
     * @param is the InputStream to read from
     * @param ch1 the first terminator character to stop reading at
     * @param ch2 the second terminator character to stop reading at
     * @return the string containing all bytes read between the current 
     * position on the the stream and the terminator character.
     */
    String readUntil(InputStream is, int ch1, int ch2, boolean lenient) throws IOException {
      poolPos = 0;

      // Get the first character; when lenient, skip leading
      // whitespace and control characters
      lastCh = is.read();
      // Leading bytes of 32 or less (spaces, CR, LF, controls) are skipped only in lenient mode,
      // so blank lines before a request line are ignored.
      if (lenient && (lastCh != -1) && (lastCh <= 32))
            lastCh = skipNonChars(is, lastCh);

      // Do not parse the \r if encountered in the request
      while ( (lastCh != -1) && (lastCh != ch1) && (lastCh != ch2))
      {
            if (lastCh != (int)'\r')
              bwrite(lastCh);

            lastCh = is.read();
      }

      return bString();
    }

    /**
     * Parses the bytes read from the InputStream and constructs this object.
     *
     * @param is the InputStream
     */
    public void read(InputStream is)
      throws IOException
    {
      switch (hdrType) {
          case REQUEST:  readRequest(is); break;
          case RESPONSE: readStatus(is);  break;
      }
      
      // An HTTP/0.9 message has no header fields, so nothing after the first line is read as
      // fields.
      if (!httpVer.equals(HVER0_9))
        readAttributes(is);

      // An HTTP/1.1 request must have a Host header
      if ( (hdrType == REQUEST) && httpVer.equals(HVER1_1) &&
            (getFieldValue("Host") == null) )
          throw new HttpFormatException(HttpFormatExceptionBundle.class,
                HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                "", 400); 
    }

    void readRequest(InputStream is) throws IOException {
        // An empty method means nothing arrived, which is reported as a closed connection rather
        // than a bad request.
        String reqType = readUntil(is, (int)' ', (int)'\n', true);
        if (reqType.length() == 0)
          throw new NetException(NetExceptionBundle.class,
                NetExceptionBundle.CONNECTION_CLOSED,""); 

        // Matching here is case-sensitive, unlike getMethodValue, so "get" is rejected with 400.
        if (reqType.equals("GET"))
          requestType = GET;
        else if (reqType.equals("POST"))
          requestType = POST;
        else if (reqType.equals("PUT"))
          requestType = PUT;
        else if (reqType.equals("HEAD"))
          requestType = HEAD;
        else if (reqType.equals("CONNECT"))
          requestType = CONNECT;
        else if (reqType.equals("OPTIONS"))
          requestType = OPTIONS;
        else if (reqType.equals("TRACE"))
          requestType = TRACE;
        else if (reqType.equals("DELETE"))
          requestType = DELETE;
        else  // Bad request, throw an exception
           throw new HttpFormatException(HttpFormatExceptionBundle.class,
                 HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                 "", 400); 

        requestUrl = getUrl(is);
        // An empty target is accepted only for OPTIONS, where it becomes "*".
        if (requestUrl.length() == 0) {
            if (requestType == OPTIONS)
                requestUrl = "*";
            else
                  throw new HttpFormatException(HttpFormatExceptionBundle.class,
                      HttpFormatExceptionBundle.HTTP_BAD_REQUEST,
                      "", 400); 
        }
        
        if (JournalLogger.isLogEnabledDebugPlus(3,
                                     1,
                                     Debug2.FAC_HTTPREQ))   
          JournalLogger.logDebugPlus(3, 
                                     1,
                                     Debug2.FAC_HTTPREQ, reqType + " " + requestUrl);

        // If it's a connect request, create a dummy url to get
        // the host and port from
        if (requestType == CONNECT)
        {
           try {
                url = new URL("http://localhost" + requestUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The request line ended without a version: treat it as HTTP/0.9
        if (lastCh == 10) {
            httpVer = HVER0_9;
            hasBody = false; 
        } else {
            // Any version token ending in ".1" selects HTTP/1.1. Anything else keeps the current
            // version.
            String ver = readUntil(is, (int)'\n');
            if (ver != null && ver.endsWith(".1"))
              httpVer = HVER1_1;         
        }
    }

    void readStatus(InputStream is) throws IOException {
        boolean isMarked = false;
        // With mark support, a response without a status line is rewound and read as HTTP/0.9;
        // without it, the same response is an error. The rewind works only if the first token and
        // its terminator fit in the 20-byte mark limit.
        if (is.markSupported()) {
            is.mark(20);    // mark is here for return to zero if server 
            isMarked = true;            // is talking 0.9 an no status line is present
        }
        
       // Read up until a space or line feed
        String http = readUntil(is, (int)' ', (int)'\n');
        if ( !http.toLowerCase().startsWith("http/")) {
            if (!isMarked) {
                throw new NetException(NetExceptionBundle.class,
                    NetExceptionBundle.INVALID_HTTP_RESP,"",http); 
            }
            is.reset();
            stat = INIT_STATUS;
            statMessage = INIT_STATUS_STRING;
            httpVer = HVER0_9;
        } else {
            // Only "HTTP/1.1", in any case, raises the version; other versions keep the current
            // one.
            if (http.equalsIgnoreCase(HVER1_1))
                setHttpVersion(1);
             
            // Read up until a space or line feed, with the assumption that
            // the second token is an integer
            String statM = readUntil(is, (int)' ', (int)'\n');
            if (JournalLogger.isLogEnabledDebugPlus(3, 1, Debug2.FAC_HTTPRSP))
              JournalLogger.logDebugPlus(3, 1, Debug2.FAC_HTTPRSP, http + " " + statM);
            // An empty code token leaves stat at its current value and statusIsValid unchanged.
            if (statM != null && statM.length() > 0) {
                try {
                    stat = Integer.parseInt(statM);
                    statusIsValid = true;
                } catch (NumberFormatException e) {
                    throw new NetException(NetExceptionBundle.class,
                        NetExceptionBundle.INVALID_HTTP_RESP_STATUS, ""); 
                }
            }
            // The status line already ended, there is no message
            if (lastCh == 10) return;

            // The reason phrase is decoded as UTF-8, unlike field values, which keep one char per
            // byte.
            statMessage = readStatusMessage(is, (int)'\n');       
      }
    }
    
    /**
     * Read bytes until the terminator is encountered and decode them
     * as UTF-8.
     * 
     * @param is the InputStream to read from
     * @param ch the terminator character to stop reading at
     * @return the string containing all bytes read between the current 
     * position on the the stream and the terminator character.
     */
    String readStatusMessage(InputStream is, int ch) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // CR bytes are dropped, and the terminator is consumed but not kept.
        while ((lastCh = is.read()) != -1 && lastCh != ch)
            if (lastCh != (int)'\r')
                bos.write(lastCh);

        byte [] ba = bos.toByteArray();

	return new String(ba, "UTF8");
    }
    
    void readAttributes(InputStream input)
    throws IOException {
        // Prime the lookahead; from here on ch always holds the next unprocessed byte.
        ch = input.read();
        for (;;) {
            // The server is free to send us just a \n\n below.
            if (ch==13) {
                // A CR not followed by LF is not a blank line, and the byte after it starts the
                // next field name.
                ch = input.read();
                if (ch == 10) {
                    break;
                } // else do nothing
            } else if (ch==10) {
                break;
            }

            // End of stream before the blank line reaches expect(':') with ch at -1 and throws
            // NetException.
            String attr = parseHeaderName(input);
            skipSpaces(input);
            String val = parseHeaderBody(input);
            
            // set-cookie, www-authenticate and content-base are also stored as ordinary fields
            // below. The cookie is built against the current url.
            if (attr.equalsIgnoreCase("set-cookie")) {
                JournalLogger.logDebugPlus(4,
                                           1, 
                                           Debug2.FAC_HTTPCOOK,val);
                cookies.addElement(new HttpCookie(val, url));
            } else if (attr.equalsIgnoreCase("www-authenticate")) {
                StringTokenizer st = new StringTokenizer(val," \"");
                this.authType = new String(st.nextToken());
                // Just parse out the realm for basic authentication
                if (this.authType.equalsIgnoreCase("Basic")) {
                    if (st.countTokens() >= 3) {
                        // Skip over realm key
                        st.nextToken();
                        // grab the realm value 
                        this.authRealm = new String(st.nextToken());
                    }
                }
            } else if (attr.equalsIgnoreCase("content-base")) {
                JournalLogger.logDebugPlus(3,
                                           2, 
                                           Debug2.FAC_HTTPHDR,val);
                baseUrl = val;
            }
            
            if (JournalLogger.isLogEnabledDebugPlus(3,
                                         2,
                                         Debug2.FAC_HTTPHDR))
              JournalLogger.logDebugPlus(3, 
                                         2,
                                         Debug2.FAC_HTTPHDR, "<-- " + attr + ": " + val);
              
            addField(attr, val);
        } 
    }

    protected String parseHeaderName(InputStream input)
    throws IOException {
        bsize = 0;
        // The name stops at ':' or at any byte below space, including CR, LF, tab and -1. Any stop
        // other than ':' is then rejected by expect.
        while (ch >= ' '&& ch!=':') {
            append((char)ch);
            ch = input.read();
        }
        expect(':',input);

        // This constructor maps each byte to the char of the same value (0 to 255), so no charset
        // is applied.
        return new String(buffer,0,0,bsize);
    }

    protected String parseHeaderBody(InputStream input)
    throws IOException {
        bsize = 0;

        skipSpaces(input);

        // String encoding might not be ASCII, so we append to the buffer bytes,
        // not characters
        loop:
        for (;;) {
            switch (ch) {
                // A lone CR is kept as data, and the byte after it is examined again without
                // another read.
                case 13:  // carriage return?
                ch = input.read();
                if (ch == 10) {
                    
                } else {
                    append(13);
                    continue loop;  // do not read a new car this time
                }
                // falls through to the line feed handling
                case 10:
                // After LF, a space or tab means the next line continues this value.
                ch = input.read();
                switch (ch) {
                    case ' ':
                    case '\t':
                    // continuation line
                    do {
                        ch = input.read();
                    } while (ch == ' ' || ch == '\t');
                    // The first non-blank byte of the continuation is appended and nothing is
                    // inserted between the lines, e.g. "a" CRLF " b" gives "ab".
                    append(ch);
                    break;
                    default:
                    // Any other byte starts the next field or the blank line and stays in ch for
                    // readAttributes.
                    break loop;
                }
                break;
                case -1:
                break loop; 
                default:
                append(ch);
            } 
            ch = input.read();
        }                        
        return new String(buffer,0,0,bsize);
    }
    
    protected int skipNonChars(InputStream input, int ch)
    throws IOException {
        int count = 0;
        // At most 100 more bytes are read, so the byte returned may still be 32 or less if the
        // limit is reached.
        while ( (ch <= 32) && (count < 100)) {
           ch = input.read();
           count++;
        }
        return ch;
    }

    protected void skipSpaces(InputStream input)
    throws IOException {
        while (ch == ' '||ch == '\t') {
            ch = input.read();
        }
    }

    protected void expect(int car, InputStream input)
    throws IOException {
        // On mismatch the exception carries the expected and found chars with their codes and the
        // name bytes read so far. On a match the lookahead advances past the char.
        if (car!=ch) {
            String sc = (new Character((char)car)).toString();
            String se = (new Character((char)ch)).toString();
            Object args[] = {
                sc, new Integer(car), se, new Integer(ch), new String(buffer,0,0,bsize) };

            throw new NetException(NetExceptionBundle.class,
            NetExceptionBundle.EXPECTING_ERROR,"",args); 
        } else {
            ch = input.read();
        }
    }    

    protected final void append(int c) {
        // Grows before writing so bsize stays below buffer.length, e.g. 127 bytes held in 128
        // doubles the buffer to 256.
        if (bsize + 1 >= buffer.length) {
            byte nb[] = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, nb, 0, buffer.length);
            buffer = nb;
        }
        buffer[bsize++] = (byte)c;
    }

    /**
     * Internal class to represent attribute : value pairs
     * in the header of an HTTP request/response
     */
    class header {

        String attr;
        String val;
        
        header(String a, String v) {
            this.attr = a;
            this.val = v;
        }        
    }

    /**
     * Converts the escaped string to a String based on the
     * hexidecimal value of the characters.
     *
     * @param inStr Is the escaped string to be unescaped.
     * @return A String containing the <code>inStr</code> unescaped.
     */
    public static String unescape(String inStr) {
        StringBuffer outStr = new StringBuffer();
        int len = inStr.length();

        for (int i = 0; i < len; i++) {

            char ch;
            switch (ch = inStr.charAt(i)) {
            case '%':
                // an escape needs two more characters
                if (i + 2 >= len)
                    return "";
                // getNumericValue gives 0-9 for digits and 10-35 for letters, so the checks allow
                // a first hex digit 0-7 and a second 0-F; the decoded char is at most 0x7F. Any
                // bad escape empties the whole result.
                int val1 = Character.getNumericValue(inStr.charAt(i + 1));
                int val2 = Character.getNumericValue(inStr.charAt(i + 2));
            
                if (val1 < 0 || val1 > 7 || val2 < 0 || val2 > 15) {
                    outStr.setLength( 0 );
                    return outStr.toString();
                }
                // Takes the two hex digits and leaves i on the second, e.g. "%2F" at index 0
                // yields "2F" and the loop resumes at index 3.
                String hexStr = inStr.substring(++i, ++i + 1);
                char escChar;
                try {
                    escChar = (char)Integer.valueOf(hexStr, 16).intValue();
                } catch (NumberFormatException e) {
                    return "";
                }
                outStr.append(escChar);
                break;
            default:
                outStr.append(ch);
                break;
            } // switch
        }

        return outStr.toString();
    }

    String getUrl(InputStream is) throws IOException {
      String ret = null;
      byte ba[] = readBytesUntil(is, (int)' ', (int)'\n');
      byte baout[] = null;

      // Try the net encoding first, then the URL encoding, then the default
      ret = EncodeURL.unescape(ba, EncUtil.getNetEncoding(), 63);
      if (ret == null) {
        ret = EncodeURL.unescape(ba, EncUtil.getURLEncoding(), 63);
        if (ret == null)
          ret = EncodeURL.unescape(ba, 63);
      }

      // If all three decodings fail the result is empty, which readRequest rejects unless the
      // method is OPTIONS.
      if (ret != null)
        return ret;
      else
        return new String();
    }

    /**
     * Reads from the stream while the ints read from the 
     * stream are not equal to either of the specified stop chars.
     *
     * @param is Is the input stream to read from.
     * @param ch1 Is the character that should stop reading.
     * @param ch2 Is the second character that should stop reading.
     * @return A byte[] containing the characters read from the stream.
     */
    byte[] readBytesUntil(InputStream is, int ch1, int ch2)
    throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int data;
        while ((data = is.read()) != -1 &&
               data != ch1 && data != ch2)
           bos.write(data);

        return bos.toByteArray();
    }

    /*
     * Returns the header as a string value
     */
    public String toString() {
        try {
            ByteOutputBuffer bo = new ByteOutputBuffer();
            write(bo);
            // The written bytes are decoded with the net encoding; any failure prints a stack
            // trace and gives an empty string.
            return bo.toString(EncUtil.getNetEncoding());
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

      /**
     * Checks if a valid status has been set in the HTTP response
     * header.  
     *
     * @return true if valid, false otherwise
     */
    public boolean statusIsValid()
      { return statusIsValid; }

}  // end of class HttpHeader
