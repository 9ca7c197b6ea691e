package com.wm.util;

import java.util.Hashtable;

/**
 *      An EncodingName class which provides methods
 *      to convert between Java encoding names and IANA encoding names
 *
 **/

public class EncodingNames {


  /**
   * nameMap goes from IANA name to Java name, and IANAMap goes the other way. Lookups upper-case
   * the key.
   */
  static Hashtable nameMap;
  static Hashtable IANAMap;

  static {
    // IANA encoding name, Java encoding name
    String table[] = {

      "UTF8", "UTF8",
      "UTF-8", "UTF8",
      //
      "ASCII", "ASCII",
      //
      "ISO_8859-1", "8859_1",
      "ISO8859_1", "8859_1",
      "ISO_8859-2", "8859_2",
      "ISO_8859-3", "8859_3",
      "ISO_8859-4", "8859_4",
      "ISO_8859-5", "8859_5",
      "ISO_8859-6", "8859_6",
      "ISO_8859-7", "8859_7",
      "ISO_8859-8", "8859_8",
      "ISO_8859-9", "8859_9",
      "ISO-8859-1", "8859_1",
      "ISO-8859-2", "8859_2",
      "ISO-8859-3", "8859_3",
      "ISO-8859-4", "8859_4",
      "ISO-8859-5", "8859_5",
      "ISO-8859-6", "8859_6",
      "ISO-8859-7", "8859_7",
      "ISO-8859-8", "8859_8",
      "ISO-8859-9", "8859_9",
      //
      "CP1252", "Cp1252",
      "BIG5", "Big5",
      "BIG-5", "Big5",
      "GB2312", "EUC-CN",
      //
      "SHIFT_JIS", "SJIS",
      "EUC-JP", "EUC_JP",
      "EUC-TW", "EUC_TW",
      "ISO-2022-JP", "ISO2022JP",
      "ISO-2022-KR", "ISO2022KR",
      "ISO-2022-CN", "ISO2022CN",
      //
      "GBK", "GBK",
      "EUC-KR", "EUC_KR",
      "EUC-CN", "EUC_CN",
      "JOHAB", "Johab",
      //
      "IBM037", "Cp037"  // EBCDIC
    };

    // Several IANA aliases map to the same Java name, so in IANAMap the last pair in the table
    // wins. For example, "8859_1" maps back to "ISO-8859-1".
    nameMap = new Hashtable(table.length / 2, 1);
    IANAMap = new Hashtable(table.length / 2, 1);
    for (int i = 0; i < table.length; i += 2) {
      nameMap.put(table[i], table[i + 1]);
      IANAMap.put(table[i + 1].toUpperCase(), table[i]);
    }
  }

  /**
   *  This method maps an IANA encoding name to a Java name
   *
   * @param str - String - containing the IANA name.
   * @return - String - containing the Java name.
   *
   **/
  public static String getJavaName(String str)
  {
    String ret;
    if ((str == null) ||
      (str.length() == 0) ||
      str.equalsIgnoreCase("autodetect")) {
      ret = null;
    }
    else {
      ret = (String) nameMap.get(str.toUpperCase());
      if (ret == null)
        ret = str;
    }

    return ret;
  }

  /**
   *  This method maps a Java  encoding name to an IANA  name
   *
   * @param str - String - containing the Java name.
   * @return - String - containing the IANA name.
   *
   **/
  public static String getIANAName(String str)
  {
    String ret;
    if ((str == null) ||
      (str.length() == 0) ||
      str.equalsIgnoreCase("autodetect")) {
      ret = null;
    }
    else {
      ret = (String) IANAMap.get(str.toUpperCase());
      if (ret == null)
        ret = str;
    }

    return ret;
  }

  /**
   *
   * Basic testing mechanism.  Usage:  EncodingNames name
   *
   **/
  public static void main(String[] argv)
  {
    if (argv.length == 0) {
      System.out.println("Usage: EncodingNames name");
    }
    else {
      System.out.println("result=\"" + getJavaName(argv[0]) + "\"");
    }
  }
}
