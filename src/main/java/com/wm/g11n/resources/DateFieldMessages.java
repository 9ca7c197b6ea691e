/*
 * English error text and dialog title for rejected date entry.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> container for
 * {@link com.wm.app.g11n.text.G11nDatePanel}'s messages.
 *
 */
public class DateFieldMessages extends ListResourceBundle {

    protected Object[][] getContents() { return contents; }

    /**
     * When formatted with MessageFormat, each doubled quote becomes one literal quote, so the
     * argument yyyy-MM-dd gives "...in the format 'yyyy-MM-dd'."
     */
    private static Object[][] contents = {
	{"date_parse_error", "Invalid Entry: Please enter a date in the format ''{0}''."},
	{"date_parse_error_title", "[GBL.001.0145] Input Error" }
    };

}
