/*
 * Maps derive-role codes 0, 1 and 2 to TemplateKey, BaseKey and WrapKey and back. Unknown numbers
 * give "???" and unknown names give -1.
 */
package com.solrilor.nfast.marshall;

public class M_DeriveRole {

    static public final int TemplateKey = (int)0x0L;
    static public final int BaseKey = (int)0x1L;
    static public final int WrapKey = (int)0x2L;


static public String toString(long v) {

    switch((int)v) {
        case 0x0: return "TemplateKey";
        case 0x1: return "BaseKey";
        case 0x2: return "WrapKey";
    }
    return "???";
}

static public int toInt(String v) {

    if(v.compareTo("TemplateKey")==0) return (int)0x0L;
    if(v.compareTo("BaseKey")==0) return (int)0x1L;
    if(v.compareTo("WrapKey")==0) return (int)0x2L;
    return (int)-1L;
}

int value;
}
