/*
 * Supplies one message, keyed "9101", for facility 37; other bundles in this document also use
 * that key, so a key is unique only within one table.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

public class DeliveryExceptionBundle extends B2BListResourceBundle {
    public static final String GD_DISABLED = String.valueOf(9101);

    public int getFacility() {
        return 37;
    }

    public Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {{GD_DISABLED, "Guaranteed Delivery Disabled - Please correct error and reinitialize"}};
}
