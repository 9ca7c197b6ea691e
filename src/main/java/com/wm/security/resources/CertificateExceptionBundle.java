/*
 * Supplies a lookup table from four certificate error codes to English message texts, under
 * facility 9; each code is held as a decimal string, such as "9001", and is used as the table key.
 */
package com.wm.security.resources;

import com.wm.util.B2BListResourceBundle;

public class CertificateExceptionBundle extends B2BListResourceBundle {

    public static final String CERT_CHAIN_BROKEN          = String.valueOf(9001);
    public static final String CERT_ERROR_IN_CHAIN        = String.valueOf(9002);
    public static final String CERT_UNSUPPORTED_CRITICAL_EXT   = String.valueOf(9003);
    public static final String CERT_EXPIRED		  = String.valueOf(9004);



    /**
     * The facility 9 matches the leading digit of every code here, 9001 to 9004.
     */
    public int getFacility() {
        return 9;
    }

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a code with its text; the CERT_EXPIRED text takes one argument at {0}.
     */
    final static Object[][] contents = {
        { CERT_CHAIN_BROKEN,           "Certificate chain broken: not linked properly" },
        { CERT_ERROR_IN_CHAIN,         "Error in certificate chain" },
        { CERT_UNSUPPORTED_CRITICAL_EXT, "Certificate contains an unsupported critical extension" },
        { CERT_EXPIRED,		              "Certificate issued to {0} has expired"},
    };
}
