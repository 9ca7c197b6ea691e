/*
 * Maps lock-related ValuesHash codes 9201 to 9204 to message templates, with component "C" and
 * facility 66 like the main ValuesHash bundle. Both bundles use the VH name prefix, but these
 * codes sit apart from that bundle's 91xx range.
 */
package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

public class ValuesHashNoLockExceptionBundle extends B2BListResourceBundle {
    // RB_IDENTIFIER_START id=VH
    public final static String VH_COULDNOT_ACQUIRE_LOCK =
                  String.valueOf(9201);
    public final static String VH_NO_LOCK_FOR_KEY =
                  String.valueOf(9202);
    public final static String VH_ENTRY_NOT_LOCKED =
                  String.valueOf(9203);
    public final static String VH_DATA_IS_STALE =
                  String.valueOf(9204);
    // RB_IDENTIFIER_END

    public java.lang.String getProdComponent(){
        return "C";
    }

    public int getFacility(){
        return 66;
    }

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Only the first two templates take an argument, the key, in {0}.
     */
    static final Object[][] contents = {
        { VH_COULDNOT_ACQUIRE_LOCK, "Could not acquire lock for key: {0}" },
        { VH_NO_LOCK_FOR_KEY, "No Share or Exclusive lock for key: {0}" },
        { VH_ENTRY_NOT_LOCKED, "Entry not locked" },
        { VH_DATA_IS_STALE, "Data for update is stale" },
    };
}
