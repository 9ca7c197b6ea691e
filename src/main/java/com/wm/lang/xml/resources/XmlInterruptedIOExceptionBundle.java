/*
 * Supplies the single "Parser Interrupted" message under key 9101, using the same facility code
 * and list-bundle layout as WMDocumentExceptionBundle.
 */
package com.wm.lang.xml.resources;

import com.wm.util.B2BListResourceBundle;

public class XmlInterruptedIOExceptionBundle extends B2BListResourceBundle
{
    public final static String PARSER_INTERRUPTED = String.valueOf(9101);

    public int getFacility()
    {
        return 42;
    }

    public Object[][] getContents() {
        return contents;
    }

    // next available unique error number: 9102
    static final Object[][] contents = {
        { PARSER_INTERRUPTED, "Parser Interrupted" },
    };
}
