/*
 * Two version codes, Zero and One. toString maps an unknown code to "???", and toInt maps an
 * unknown name to -1.
 */
package com.solrilor.nfast.marshall;

public
class M_OldExtEnqVer {
  public static final int Zero = 0;
  public static final int One = 1;

  int value;

  public static String toString(long value) {
    switch ((int) value) {
    case Zero: return "Zero";
    case One: return "One";
    }
    return "???";
  }

  public static int toInt(String name) {
    if (name.compareTo("Zero") == 0) return Zero;
    if (name.compareTo("One") == 0) return One;
    return -1;
  }

}
