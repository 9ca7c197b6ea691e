package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This class contains messages used by the HTTP classes. Exception nunbers for
 * these classes range from 9100 to 9199.
 */
 
public class HttpFormatExceptionBundle extends B2BListResourceBundle {
    //
    // The following constants are designed for use as keys into the contents
    // array.  Each data element is a single string message suitable for use
    // with java.text.MessageFormat.

    /**
     * bad request
     */
    public static final String HTTP_BAD_REQUEST                    = String.valueOf(9101);

    /**
     * not implemented
     */
    public static final String HTTP_NOT_IMPLEMENTED                = String.valueOf(9102);

    /**
     * bad gateway
     */
    public static final String HTTP_BAD_GATEWAY                    = String.valueOf(9103);

    /** 
     * malformed url 
     */
    public static final String MALFORMED_URL                       = String.valueOf(9104);

    /**
     * Rows are key and pattern pairs. MALFORMED_URL here is key 9104, a different key from
     * NetExceptionBundle's MALFORMED_URL (9320), though both carry the same pattern. Import the
     * constant from the bundle that is actually being looked up.
     */
    static final Object[][] contents = { 
        {HTTP_BAD_REQUEST,                   "Bad Request"},
        {HTTP_NOT_IMPLEMENTED,               "Not Implemented"},
        {HTTP_BAD_GATEWAY,                   "Bad Gateway"},
        {MALFORMED_URL,                      "Malformed URL: {0}"} 
    };

    //
    // B2BListResourceBundle interface
    //
    public int getFacility() {return 64;}

    /**
     * Returns the shared static table itself, so changing an entry changes the message for every
     * caller.
     */
    protected Object[][] getContents() { return contents; }
}
