/*
 * Names the four channel modes as int constants. toString maps a value to its name or "???", and
 * toInt maps an exact, case-sensitive name back or returns -1.
 */
package com.solrilor.nfast.marshall;

public class M_ChannelMode {
    static final public int Encrypt=1;
    static final public int Decrypt=2;
    static final public int Sign=3;
    static final public int Verify=4;
    int value;
    /**
     * Only the low 32 bits of the long select a name after the int cast.
     */
    public static String toString(long intValue) {
        switch((int)intValue) {
            case Encrypt: return "Encrypt";
            case Decrypt: return "Decrypt";
            case Sign: return "Sign";
            case Verify: return "Verify";
        default: break; } return "???";
    }
    public static int toInt(String str) {
        if(str.compareTo("Encrypt")==0) return Encrypt;
        if(str.compareTo("Decrypt")==0) return Decrypt;
        if(str.compareTo("Sign")==0) return Sign;
        if(str.compareTo("Verify")==0) return Verify;
        return -1;
    }
}
