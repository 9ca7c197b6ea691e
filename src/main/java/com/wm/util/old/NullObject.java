/*
 * Singleton placeholder that Values stores instead of null, since Hashtable rejects null values.
 */
package com.wm.util.old;

public final class NullObject {

    private static final NullObject nullObj = new NullObject();
    private NullObject() {
    }

    public static Object getNullObject() {
	return nullObj;
    }

    public String toString() {
	return "NullObject";
    }
}
