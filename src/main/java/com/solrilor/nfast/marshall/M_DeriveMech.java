/*
 * Maps derive-mechanism codes 0x0 to 0xa to their names and back. toString turns a number into a
 * name and toInt turns a name into a number, using the same eleven pairs. Unknown input gives
 * "???" or -1.
 */
package com.solrilor.nfast.marshall;

public class M_DeriveMech {

    static public final int Any = (int)0x0L;
    static public final int DESsplitXOR = (int)0x1L;
    static public final int DESjoinXOR = (int)0x2L;
    static public final int DES3splitXOR = (int)0x3L;
    static public final int DES3joinXOR = (int)0x4L;
    static public final int DESjoinXORsetParity = (int)0x5L;
    static public final int DES3joinXORsetParity = (int)0x6L;
    static public final int RandsplitXOR = (int)0x7L;
    static public final int RandjoinXOR = (int)0x8L;
    static public final int CASTsplitXOR = (int)0x9L;
    static public final int CASTjoinXOR = (int)0xaL;


static public String toString(long v) {

    // The long is cast to int before the switch, so only its low 32 bits pick the case. Any value
    // outside 0x0 to 0xa returns "???".
    switch((int)v) {
        case 0x0: return "Any";
        case 0x1: return "DESsplitXOR";
        case 0x2: return "DESjoinXOR";
        case 0x3: return "DES3splitXOR";
        case 0x4: return "DES3joinXOR";
        case 0x5: return "DESjoinXORsetParity";
        case 0x6: return "DES3joinXORsetParity";
        case 0x7: return "RandsplitXOR";
        case 0x8: return "RandjoinXOR";
        case 0x9: return "CASTsplitXOR";
        case 0xa: return "CASTjoinXOR";
    }
    return "???";
}

static public int toInt(String v) {

    // The names are matched exactly and case-sensitively through compareTo, so "any" returns -1,
    // not 0. v must not be null, since compareTo is called on it.
    if(v.compareTo("Any")==0) return (int)0x0L;
    if(v.compareTo("DESsplitXOR")==0) return (int)0x1L;
    if(v.compareTo("DESjoinXOR")==0) return (int)0x2L;
    if(v.compareTo("DES3splitXOR")==0) return (int)0x3L;
    if(v.compareTo("DES3joinXOR")==0) return (int)0x4L;
    if(v.compareTo("DESjoinXORsetParity")==0) return (int)0x5L;
    if(v.compareTo("DES3joinXORsetParity")==0) return (int)0x6L;
    if(v.compareTo("RandsplitXOR")==0) return (int)0x7L;
    if(v.compareTo("RandjoinXOR")==0) return (int)0x8L;
    if(v.compareTo("CASTsplitXOR")==0) return (int)0x9L;
    if(v.compareTo("CASTjoinXOR")==0) return (int)0xaL;
    return (int)-1L;
}

int value;
}
