/*
 * Supplies the Reporter's two error patterns, keyed by the decimal strings of their message
 * numbers. Each pattern's {0} takes one argument, and getFacility returns a fixed facility number.
 */
package com.wm.util.template.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Error texts of the template Reporter.
 */
public class TemplateExceptionBundle extends B2BListResourceBundle
{
    public static final String
      REPORTER_1 = String.valueOf(9101),
      REPORTER_2 = String.valueOf(9102);

    public int getFacility() { return 72; }

    public Object[][] getContents() { return contents; }

    static final Object[][] contents = {
        { REPORTER_1, "Service {0} not found or is not a service" },
        { REPORTER_2, "Template I/O error: {0}" }
    };
}
