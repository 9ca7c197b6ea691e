/*
 * Maps three request-error keys, "9201" to "9203", to their texts under facility 37, the same
 * facility number DeliveryExceptionBundle returns.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

public class InvalidRequestExceptionBundle extends B2BListResourceBundle {
    public static final String METHOD_NOT_SUPPORTED = String.valueOf(9201);
    public static final String INVALID_SEVER_SETTING = String.valueOf(9202);
    public static final String ALREADY_CONNECTED = String.valueOf(9203);

    public int getFacility() {
        return 37;
    }

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a {key, text} pair read through getContents, and rows follow key order.
     */
    static final Object[][] contents = {{METHOD_NOT_SUPPORTED, "Method Not Supported"}, {INVALID_SEVER_SETTING, "Invalid server setting"}, {ALREADY_CONNECTED, "Already connected"}};
}
