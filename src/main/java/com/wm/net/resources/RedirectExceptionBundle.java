package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This class contains messages used by the HTTP redirection facility. Exception numbers for
 * these classes are in the range 9200 to 9299.
 */

public class RedirectExceptionBundle extends B2BListResourceBundle {
  //
  // The following constants are designed for use as keys into the contents
  // array.  Each data element is a single string message suitable for use
  // with java.text.MessageFormat.

    /**
     * HTTP redirect
     */
    public static final String HTTP_REDIRECT                       = String.valueOf(9201);

    /**
     * The table holds one row. Its pattern takes no arguments, so any arguments a caller passes
     * are not shown.
     */
    static final Object[][] contents = { 
        {HTTP_REDIRECT,                      "Received redirection"}
    };

    //
    // B2BListResourceBundle interface
    //
    public int getFacility() {return 64;}

    /**
     * Returns the shared static table itself, not a copy.
     */
    protected Object[][] getContents() { return contents; }
}
