/*
 * Provides the message patterns for name and QName errors under the keys "9101" to "9104", with
 * component "CORE" and facility 81.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

public class UIDExceptionBundle extends B2BListResourceBundle
{
    /**
     * Keys are decimal strings, as in NSExceptionBundle.
     */
    public final static String MISSING_PARAMETER = String.valueOf(9101);
    public final static String INVALID_NSNAME = String.valueOf(9102);
    public final static String INVALID_QNAME = String.valueOf(9103);
    public final static String QNAME_NOT_FOUND = String.valueOf(9104);

    public Object[][] getContents()
    {
        return contents;
    }

    final static Object[][] contents =
    {
        { MISSING_PARAMETER, "Missing required parameter: {0}" },
        { INVALID_NSNAME, "NSName must be 2 strings seperated by a colon." },
        { INVALID_QNAME, "QName must be 2 strings seperated by a colon." },
        { QNAME_NOT_FOUND, "QName {0} not found in the registry" },
    };

    /**
     * Reports the component this bundle's messages are filed under.
     */
    public String getProdComponent() {
    	return "CORE";
    }
    
    public int getFacility()
    {
        return 81;
    }

}
