package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 *
 * This class exposes static methods that parse
 * the Accept-Language HTTP header as defined in RFC 2616
 * and return the requested languages as Strings, iContext
 * objects or java.util.Locale objects.
 *
 */
public class AcceptLanguage
{

  /* accept language producs a tree map with q values in descending order, and
    request values. To get userLocale then we fetch the key of the first item,
    and use it as a key into the tree map
   */
  private AcceptLanguage(){
  }

  /**
   * Returns an iContext object that is the "preferred" (ie. weighted highest)
   * of the languages the user wants
   *
   * @param String The Accept-Language header from the HTTP Request
   *
   * @return An iContext object
   */
  public static iContext getIContext(String Acceptlanghdr){
      return new iContext(getLanguage(Acceptlanghdr));
  }

  /**
   * Returns a String indicating the language
   * */
  public static String getLanguage(String Acceptlanghdr){
    TreeMap map = processAcceptLanguage(Acceptlanghdr);
    // firstKey is the highest weight because of the reverse comparator. It throws
    // NoSuchElementException on an empty map.
    return (String)map.get(map.firstKey());
  }

  /**
   * Returns an Array of languages the user would like to recieve
   * data in, ordered by descending weight.
   */
  public static String[] getLanguages(String Acceptlanghdr){
      Vector values = new Vector();

      TreeMap map = processAcceptLanguage(Acceptlanghdr);
      // Iteration follows the reverse comparator, so weights come out in descending order.
      for(Iterator it = map.keySet().iterator();it.hasNext();){
        values.add((String)map.get(it.next()));
      }

      return (String[])values.toArray(new String[values.size()]);
  }


  /**
   * Returns a java.util.Locale that is the "preferred" (ie. weighted highest)
   * of the languages the user wants
   *
   * @param String The Accept-Language header from the HTTP Request
   *
   * @return A java.util.Locale object
   */
  public static Locale getLocale(String Acceptlanghdr){
    TreeMap map = processAcceptLanguage(Acceptlanghdr);
    iContext ic = new iContext((String)map.get(map.firstKey()));
    return ic.getJavaLocale(true);
  }

  /**
   * Returns a sorted Array of java.util.Locales. The array is sorted so that
   * the Locales are returned in the order of decending quality.
   *
   * @param String The Accept-Language header from the HTTP Request
   *
   * @return An array of java.util.Locale objects
   */
  public static Locale[] getLocales(String Acceptlanghdr){
      Vector values = new Vector();

      TreeMap map = processAcceptLanguage(Acceptlanghdr);
      for(Iterator it = map.keySet().iterator();it.hasNext();){
        iContext ic = new iContext((String)map.get(it.next()));
        values.add(ic.getJavaLocale(true));
      }

      return (Locale[])values.toArray(new Locale[values.size()]);
  }

  /*  ACCEPTLANG
    -----------------------------------------------------------------------------------------

  This function will parse the Accept-Language HTTP header as defined in the RFC 2616.

  The Accept-Language HTTP header will be parsed and the languages will be returned
  in a TreeMap object that has been sorted by the relative quality of the values.
  Entries with the same weight keep their order in the header.

  e.g.

  Accept-Language: fr,en;q=0.33,en-US

  the method returns objects such in the Map:

  Map = {"1.0 2147483647"-"fr", "1.0 2147483645"-"en-US", "0.33 2147483646"-"en"}

  */

  private static TreeMap processAcceptLanguage(String Acceptlanghdr)
  {
  // Keys are the q-value strings, each followed by the entry's position, and values are language
  // names. The reverse comparator puts the highest weight first, and entries of the same weight in
  // header order. For "fr,en;q=0.33,en-US" the map holds fr, en-US and en, in that order.
  TreeMap userLocale = new TreeMap(new reverseStringComparator());
  String LocaleName   = new String(), LocaleWeight = new String();

  /*  This assignment is needed to support empty accept language entries that
     are supposed to define weights of all languages being equal

     E.g. Accept-Language:
  */
  if(Acceptlanghdr == null)
       Acceptlanghdr = "i-default;q=0.0";
   if (Acceptlanghdr.equals(""))
       Acceptlanghdr = "i-default;q=0.0";

  /* Start parsing accept-language */

  StringTokenizer stk = new StringTokenizer(Acceptlanghdr,",");
  int index = 0;

  if (stk.countTokens() > 0)
     {
     while (stk.hasMoreTokens())
           {
           String f = stk.nextToken().trim();

           int position = f.indexOf(";");
           // A token needs a non-empty name before ';' to be split. A token starting with ';' is
           // kept whole as the name, with weight "1.0".
           if ( position > 0 )
              {
                  LocaleName = f.substring(0,position).trim();
              // indexOf finds the first 'q' and the first '=' after the ';', so the name is
              // skipped. The weight is read only when the '=' directly follows that 'q'.
              // For "en;q=0.5", q is at 3 and '=' at 4, so the weight is "0.5".
              int q  = f.indexOf("q", position);
              int eq = f.indexOf("=", position);
              if (q >=0  && eq == ( q + 1))
                 {
                 // ++eq steps past the '='. The rest, trimmed, is kept as text and never parsed as
                 // a number.
                 LocaleWeight = f.substring(++eq).trim();
                 }
              else
                 LocaleWeight = "1.0";
              }
           else
              {
              LocaleName = f;
              LocaleWeight = "1.0";
              }

           // store the locale as value and the weight, followed by the entry's
           // position, as key to preserve the default ordering of values

           userLocale.put(LocaleWeight + " " + (Integer.MAX_VALUE - index++),LocaleName);

           }

    }
  return userLocale;
  }


  // Use this class to sort tree maps from highest in value to smallest
  private static class reverseStringComparator implements Comparator{

     public reverseStringComparator(){
     }
     /**
      * Reverses String.compareTo, so ordering is lexical, not numeric: "1" and "1.0" are different
      * keys. A non-String key throws ClassCastException.
      */
     public int compare(Object first, Object second) throws ClassCastException {
        String s1 = (String)first;
        String s2 = (String)second;
        int result = s1.compareTo(s2);

        if(result == 0)
  		   return 0;
  		else if(result < 0)
  		   return 1;

  		return -1;
     }
     public boolean equals(Object obj){
       // The comparator has no state, so any two instances are interchangeable.
       return obj instanceof reverseStringComparator;
     }
}
}
