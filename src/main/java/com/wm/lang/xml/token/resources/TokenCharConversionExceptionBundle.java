package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

public class TokenCharConversionExceptionBundle extends B2BListResourceBundle
{
    /**
     * Codes run from 9301 upward, apart from the other ranges that share facility 42.
     */
    public final static String INCORRECT_CHAR_ENCODING = String.valueOf(9301);

    public int getFacility()
    {
        // Facility 42 is shared with TokenExceptionBundle, so codes must stay unique across both
        // bundles.
        return 42;
    }

    public Object[][] getContents() {
        return contents;
    }

    // next available unique error number: 9302
    static final Object[][] contents = {
        { INCORRECT_CHAR_ENCODING, "Incorrect character encoding: {0}" },
    };
}
