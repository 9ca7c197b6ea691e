/*
 * Maps module type names to fixed integer codes and back: toString turns a code into its name and
 * toInt turns a name into its code. Codes 1 and 3 are not assigned.
 */
package com.solrilor.nfast.marshall;

public
class M_ModuleType {
  public static final int None = 0;
  public static final int Clyde = 2;
  public static final int Chili = 4;
  public static final int Ariel = 5;
  public static final int Persil = 6;
  public static final int Unknown = 999;

  int value;

  /**
   * The long is cast to int before the switch. toString(4) gives "Chili", while toString(1)
   * matches no case and falls through to "???".
   */
  public static String toString(long value) {
    switch ((int) value) {
    case None: return "None";
    case Clyde: return "Clyde";
    case Chili: return "Chili";
    case Ariel: return "Ariel";
    case Persil: return "Persil";
    case Unknown: return "Unknown";
    }
    return "???";
  }

  /**
   * Names must match exactly and case matters, because compareTo returns 0 only for identical
   * strings. Any other name gives -1, and a null name throws NullPointerException.
   */
  public static int toInt(String name) {
    if (name.compareTo("None") == 0) return None;
    if (name.compareTo("Clyde") == 0) return Clyde;
    if (name.compareTo("Chili") == 0) return Chili;
    if (name.compareTo("Ariel") == 0) return Ariel;
    if (name.compareTo("Persil") == 0) return Persil;
    if (name.compareTo("Unknown") == 0) return Unknown;
    return -1;
  }

}
