package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This class contains messages used by the net classes. Exception nunbers for
 * these classes range from 9300 to 9399.
 */

public class NetExceptionBundle extends B2BListResourceBundle {
  //
  // The following constants are designed for use as keys into the contents
  // array.  Each data element is a single string message suitable for use
  // with java.text.MessageFormat.

    /**
     * connection was closed during read
     */
    public static final String CONNECTION_CLOSED                   = String.valueOf(9306);

    /**
     * invalid http response type 
     */
    public static final String INVALID_HTTP_RESP                   = String.valueOf(9307);

    /**
     * invalid http response status 
     */
    public static final String INVALID_HTTP_RESP_STATUS            = String.valueOf(9308);

    /**
     * expected a header name
     */
    public static final String EXPECTED_HEADER_NAME                = String.valueOf(9309);

    /**
     * expecting 
     */
    public static final String EXPECTING                           = String.valueOf(9310);

    /**
     * got 
     */
    public static final String GOT                                 = String.valueOf(9311);

    /**
     * context 
     */
    public static final String CONTEXT                             = String.valueOf(9312);

    /**
     * cannot write when input has been accessed 
     */
    public static final String CANNOT_WRITE                        = String.valueOf(9313);

    /**
     * authentication required
     */
    public static final String AUTH_REQUIRED                       = String.valueOf(9314);

    /**
     * proxy authentication required
     */
    public static final String PROXY_AUTH_REQUIRED                 = String.valueOf(9315);

    /**
     * maximum redirects occurred
     */
    public static final String MAX_REDIRECTS                       = String.valueOf(9316);

    /**
     * SSL not available
     */
    public static final String SSL_NOT_AVAILABLE                   = String.valueOf(9317);

    /**
     * SSL librarys not installed
     */
    public static final String NO_SSL_LIBS                         = String.valueOf(9318);

    /**
     * no recipients to reply to
     */
    public static final String EMAIL_NO_RECPT                      = String.valueOf(9319);


    /**
     * malformed url
     */
    public static final String MALFORMED_URL                       = String.valueOf(9320);

    /**
     * expected header name
     */
    public static final String EXPECTED_HDR_NAME                   = String.valueOf(9321);

    /**
     * expecting
     */
    public static final String EXPECTING_ERROR                     = String.valueOf(9322);

 
    /**
     * illegal call to webM https handler    
     */
    public static final String ILLEGAL_USE_WEBM_HTTPS              = String.valueOf(9323);

    /**
     * Server Error: {0}
     */
    public static final String SERVER_ERROR     				   = String.valueOf(9324);


    /**
     * Keys here start at 9306, not 9300. The EXPECTING, GOT and CONTEXT patterns are fragments,
     * and their leading and trailing spaces matter if they are joined together. The
     * EXPECTING_ERROR pattern takes five arguments, {0} to {4}, and contains line breaks.
     * SERVER_ERROR's Javadoc shows its pattern rather than a description.
     */
    static final Object[][] contents = { 
        {CONNECTION_CLOSED, "Connection was closed during read"}, 
    
        {INVALID_HTTP_RESP, "Invalid HTTP Response type: {0}"}, 
    
        {INVALID_HTTP_RESP_STATUS, "Invalid HTTP Response status"}, 
    
        {EXPECTED_HEADER_NAME, "Expected a header name."}, 
              
        {EXPECTING, "Expecting "}, 

        {GOT, " got "}, 

        {CONTEXT, "context: "}, 

        {CANNOT_WRITE, "Cannot write to output after opening input."}, 

        {AUTH_REQUIRED, "Authorization Required: {0}"}, 

        {PROXY_AUTH_REQUIRED, "Proxy Authorization Required: "}, 

        {MAX_REDIRECTS, "Maximum redirects reached: {0}"}, 

        {SSL_NOT_AVAILABLE, "SSL support not available"}, 

        {NO_SSL_LIBS,           "SSL libraries not installed: "}, 

        {EMAIL_NO_RECPT,        "No recipients to reply to"}, 

        {MALFORMED_URL, "Malformed URL: {0}"}, 


        {EXPECTED_HDR_NAME, "expected a header name."}, 

        {EXPECTING_ERROR, "expecting {0} ({1}) got {2} ({3})\ncontext: {4}\n"}, 

		{ILLEGAL_USE_WEBM_HTTPS, "Illegal call to webMethods https protocol handler"},

		{SERVER_ERROR, "Server Error: {0}"}

    };

    //
    // B2BListResourceBundle interface
    //
    public int getFacility() {return 64;}

    /**
     * Returns the shared static table itself, not a copy. All the bundles shown report facility
     * 64, which keeps their key strings distinct.
     */
    protected Object[][] getContents() { return contents; }
}
