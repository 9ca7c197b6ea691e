/*
 * Maps the single module-certificate type constant, KeyGen = 1, to and from its name. toString
 * returns "???" for any other value, and toInt returns -1 for any other name.
 */
package com.solrilor.nfast.marshall;

public class M_ModCertType {

    public static final int KeyGen = 0x1;

    int value;

    public static String toString(long v) {
        switch ((int)v) {
        case KeyGen: return "KeyGen";
        }
        return "???";
    }
    public static int toInt(String v) {
        // compareTo is called on v, so a null name throws NullPointerException.
        if (v.compareTo("KeyGen") == 0) return KeyGen;
        return -1;
    }

}
