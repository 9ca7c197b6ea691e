/*
 * Supplies the message texts of the synch package for facility 18, keyed by message number as a
 * string.
 */
package com.wm.util.synch.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Bundle of error messages for com.wm.util.synch package.
 */
public class SynchExceptionBundle extends B2BListResourceBundle {

    public static final String MUTEX = String.valueOf(9001);

    public int getFacility() {
        return 18;
    }

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a key with its text; MUTEX is the key "9001".
     */
    static final Object[][] contents = {
        {MUTEX, "Mutex is not held by the current thread"},
    };
}
