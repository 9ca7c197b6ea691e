/*
 * Name table for the M_ProgSigDatFormat tag, whose only known value is 2 ("Two"); other values
 * print as "???" and unknown names parse to -1.
 */
package com.solrilor.nfast.marshall;

public class M_ProgSigDatFormat
{
    public static final int Two = 2;
    int value;

    public static String toString(long value) {
        switch((int)value) {
                case 2: return("Two");
        default: return("???");
        }
    }

    public static int toInt(String str) {
             if (str.compareTo("Two")==0) return M_ProgSigDatFormat.Two;
        return -1;
    }
}
