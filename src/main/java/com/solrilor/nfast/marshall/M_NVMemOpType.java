/*
 * Numbers the operations that can be applied to non-volatile memory, from Read = 1 to Free = 7.
 * The numbers act as tags that select which body subclass goes with an operation.
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemOpType {
  public static final int Read = 1;
  public static final int Write = 2;
  public static final int Incr = 3;
  public static final int Decr = 4;
  public static final int BitSet = 5;
  public static final int BitClear = 6;
  public static final int Free = 7;

  int value;

  /**
   * The value is cast to int first. Zero, and anything outside 1 to 7, returns "???".
   */
  public static String toString(long value) {
    switch ((int) value) {
    case Read: return "Read";
    case Write: return "Write";
    case Incr: return "Incr";
    case Decr: return "Decr";
    case BitSet: return "BitSet";
    case BitClear: return "BitClear";
    case Free: return "Free";
    }
    return "???";
  }

  /**
   * The match is exact and case-sensitive. An unmatched name returns -1 and a null name throws
   * NullPointerException.
   */
  public static int toInt(String name) {
    if (name.compareTo("Read") == 0) return Read;
    if (name.compareTo("Write") == 0) return Write;
    if (name.compareTo("Incr") == 0) return Incr;
    if (name.compareTo("Decr") == 0) return Decr;
    if (name.compareTo("BitSet") == 0) return BitSet;
    if (name.compareTo("BitClear") == 0) return BitClear;
    if (name.compareTo("Free") == 0) return Free;
    return -1;
  }

}
