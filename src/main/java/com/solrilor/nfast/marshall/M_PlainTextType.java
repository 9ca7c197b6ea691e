/*
 * Maps the plain-text variant tags 1 to 4 to their names and back, for printing and parsing.
 */
package com.solrilor.nfast.marshall;

public class M_PlainTextType
{
    public static final int Bytes = 1;
    public static final int Hash = 2;
    public static final int Bignum = 3;
    public static final int Hash16 = 4;
    int value;

    public static String toString(long value) {
        switch((int)value) {
                case 1: return("Bytes");
    case 2: return("Hash");
    case 3: return("Bignum");
    case 4: return("Hash16");
        // Unknown tags print as "???" instead of raising an error.
        default: return("???");
        }
    }

    public static int toInt(String str) {
             if (str.compareTo("Bytes")==0) return M_PlainTextType.Bytes;
    if (str.compareTo("Hash")==0) return M_PlainTextType.Hash;
    if (str.compareTo("Bignum")==0) return M_PlainTextType.Bignum;
    if (str.compareTo("Hash16")==0) return M_PlainTextType.Hash16;
        // -1 means no name matched; matching is exact and case-sensitive, so "hash" gives -1.
        return -1;
    }
}
