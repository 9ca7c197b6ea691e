/*
 * Names the three channel types as int constants. toString maps a value to its name or "???", and
 * toInt maps an exact, case-sensitive name back or returns -1.
 */
package com.solrilor.nfast.marshall;

public class M_ChannelType {
    static final public int Any=0;
    static final public int Simple=1;
    static final public int DriverDirect=2;
    int value;
    public static String toString(long intValue) {
        switch((int)intValue) {
            case Any: return "Any";
            case Simple: return "Simple";
            case DriverDirect: return "DriverDirect";
        default: break; } return "???";
    }
    public static int toInt(String str) {
        if(str.compareTo("Any")==0) return Any;
        if(str.compareTo("Simple")==0) return Simple;
        if(str.compareTo("DriverDirect")==0) return DriverDirect;
        return -1;
    }
}
