/*
 * Resource bundle of pool error messages, keyed by the numbers 9101 and 9102 as strings and
 * reporting facility 18; getContents returns the shared static table.
 */
package com.wm.util.pool.resources;

import com.wm.util.B2BListResourceBundle;

public class PoolExceptionBundle extends B2BListResourceBundle {

    public static final String
      OBJECTPOOL_RELEASE = String.valueOf(9101),
      POOLEDTHREAD = String.valueOf(9102);

    public int getFacility() { return 18; }

    public Object[][] getContents() { return contents; }

    static final Object[][] contents = {
       { OBJECTPOOL_RELEASE,"returning unused object!" },
       { POOLEDTHREAD,"runnable target is null" }
    };
}
