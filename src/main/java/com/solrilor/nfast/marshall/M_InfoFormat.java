/*
 * Maps the info format number to its name and back. Only HardwareRev1 (1) is known; other numbers
 * print as ??? and unknown names give -1.
 */
package com.solrilor.nfast.marshall;

public class M_InfoFormat {
    public static final int HardwareRev1 = 1;

    int value;

    public static String toString(long val) {
        switch((int)val) {
          case 1:
            return "HardwareRev1";
          default:
            return "???";
        }
    }

    public static int toInt(String nam) {
        if(nam.compareTo("HardwareRev1")==0) {
            return HardwareRev1;
        }
        return -1;
    }
}
