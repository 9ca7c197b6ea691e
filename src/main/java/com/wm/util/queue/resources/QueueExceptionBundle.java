/*
 * Maps three queue error codes, 9501 to 9503, to message templates and reports product component
 * "C" and facility 18 with them. Each key is the code's decimal string, so QUEUE_CHECK_POINT is
 * "9503" and pairs with "Checkpoint: {0}".
 */
package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

public class QueueExceptionBundle extends B2BListResourceBundle {
    // RB_IDENTIFIER_START id=QUEUE
    public final static String QUEUE_FAILED_TRANS =
               String.valueOf(9501);
    public final static String QUEUE_UNABLE_TO_READ =
               String.valueOf(9502);
    public final static String QUEUE_CHECK_POINT =
               String.valueOf(9503);
    // RB_IDENTIFIER_END

    public Object[][] getContents() {
        return contents;
    }

    public java.lang.String getProdComponent(){
        return "C";
    }

    public int getFacility(){
        return 18;
    }

    static final Object[][] contents = {
        { QUEUE_FAILED_TRANS, "Failed to complete transaction: {0}" },
        { QUEUE_UNABLE_TO_READ, "Unable to read item from disk: {0}" },
        { QUEUE_CHECK_POINT, "Checkpoint: {0}" }
    };
}
