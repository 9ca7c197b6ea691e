package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

public class StackTrace {
    static Exception exc = new Exception();
    static ByteArrayOutputStream bary = new ByteArrayOutputStream();
    static PrintStream out = new PrintStream(bary);

    /** return entire stack, as string
     * (which may contain internal newlines)
     * Note: this is expensive.
     */
    public static String getStackTrace(Exception e) {
        String s = null;
	// The shared buffer and stream are reused, so the lock keeps two callers from mixing output.
	synchronized(out) {
	    bary.reset();
	    e.printStackTrace(out);
	    s = bary.toString();
	}
	return s;
    }
    /** print out the current stack */
    public static void printStackTrace() {
	printStackTrace0(3);
    }
    /** print out the current stack
     * @param n maximum number of items to print out
     */
    public static void printStackTrace(int n) {
	printStackTrace0(n);
    }
    /** print out the current stack */
    protected static void printStackTrace0(int n) {
	if (n < 1) return;
	int i, sofar = 0;

	Enumeration e = getStackTrace();
	// skip the leading entries that belong to this utility
	for (i=0; i<3; i++) 
	    e.nextElement();

	System.err.println("stack trace:");
	for (;e.hasMoreElements() && sofar<n; sofar++) 
	    System.err.println("  at " + e.nextElement());
    }
    protected static Enumeration getStackTrace() {
	// One shared exception is refilled with the caller's stack, so the lock keeps two threads from
	// refilling it at the same time.
	synchronized(exc) {
	    exc.fillInStackTrace();
	    String trace = getStackTrace(exc);
	    // wrap the printed trace as an Enumeration
	    return new StackTraceEnumeration(trace);
	}
    }

    public static void main(String[] args) {
	printStackTrace();
	printStackTrace(2);
    }

}
