package com.wm.util.xform;

import com.wm.net.EncodeURL;
import com.wm.util.Values;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/**
 * Class of static utility functions for string handling.
 */
public class StringDT {

  /**
   * Named entities that HTMLDecode turns back into characters. Lookup is exact, so "&GT;" is not
   * matched. HTMLEncode emits "&#39;" for an apostrophe, which decodes through the numeric path,
   * not through "&apos;".
   */
  private static HashMap EntityHash;

  static {
    EntityHash = new HashMap(5);
    EntityHash.put("&gt;",">");
    EntityHash.put("&lt;","<");
    EntityHash.put("&amp;","&");
    EntityHash.put("&quot;","\"");
    EntityHash.put("&apos;","'");
  }

  /**
   * Returns the string converted to all uppercase.  The resulting string
   * may be longer or shorted than the original string depending on the
   * language, country or vendor implementation of conversion.
   *
   * @param inString The string to convert.
   * @param language The language of the string as a lowercase, two-letter ISO-639 code.
   * @param country  The country of the string as an uppercase, two-letter ISO-3166 code.
   * @param variant  The browser and operating system information for the locale as the vendor and browser major version.
   *
   * @return             The converted string
   */
  public static String toUpper ( String inString, String language, String country, String variant )
  {
    if (inString == null)
      return null;

    // The locale is used only when both language and country are given. Otherwise the JVM default
    // locale applies, and the result can differ between servers.
    if (language != null && country != null)
    {
      Locale mylocale;

      if (variant == null)
        mylocale = new Locale (language, country);
      else
        mylocale = new Locale (language, country, variant);

      return (inString.toUpperCase(mylocale));
    }

    return inString.toUpperCase();
  }

  /**
   * Returns the string converted to all lowercase.The resulting string
   * may be longer or shorted than the original string depending on the
   * language, country or vendor implementation of conversion.

   * @param inString The string to convert.
   * @param language The language of the string as a lowercase, two-letter ISO-639 code.
   * @param country  The country of the string as an uppercase, two-letter ISO-3166 code.
   * @param variant  The browser and operating system information for the locale as the vendor and browser major version.
   *
   * @return             The converted string
   */
  public static String toLower ( String inString, String language, String country, String variant )
  {
    if (inString == null)
      return null;

    // The locale is used only when both language and country are given. Otherwise the JVM default
    // locale applies.
    if (language != null && country != null)
    {
      Locale mylocale;

      if (variant == null)
        mylocale = new Locale (language, country);
      else
        mylocale = new Locale (language, country, variant);

      return (inString.toLowerCase(mylocale));
    }

    return inString.toLowerCase();
  }

  /**
   * Returns a substring of the specified string, from the begin index to the end index.
   * If begin is a non-null value, the substring begins at the specified index. If
   * it is null, zero is used by default. If end is a non-null value, the substring
   * ends one position before the specified end index; If it is a value of null, the
   * length of the original string is used.
   *
   * @param inString    The string to return a substring from.
   * @param beginIndex  The start of the substring to return.
   * @param endIndex    The end of the substring to return.
   *
   * @return             The substring from the given string
   */

  public static String substring ( String inString, String beginIndex, String endIndex )
  {
    if (inString == null)
      return null;

    int beginI = 0;
    int endI;
              
    if (beginIndex == null || beginIndex.length() == 0)
      beginI = 0;
    else
      beginI = Integer.parseInt (beginIndex);

    if (endIndex == null || endIndex.length() == 0)
      return inString.substring (beginI);

    endI = Integer.parseInt (endIndex);

    // Only an end index past the string is clamped. A negative begin, or begin greater than end,
    // still throws StringIndexOutOfBoundsException.
    if (endI > inString.length() )
      return inString.substring (beginI);

    return inString.substring (beginI, endI);
  }

  /**
   * Returns the length of the string.
   *
   * @param inString    The string to return the length of.
   *
   * @return             The length of the string
   */

  public static String length ( String inString )
  {
    if (inString == null)
      return null;

    return Integer.toString (inString.length());
  }

  /**
   * The replace service can replace substrings within a string either using the
   * specified string literal or by interpreting the string as a Perl 5 regular
   * expression by setting use_regex to True. The replace operation terminates
   * when the last occurrence of the substring has been replaced.
   *
   * Within the replacement string, "$#", where # is a numeric value, will be
   * replaced with the corresponding positional subgroup from the search string.
   *
   * @param inString      The string where substring will be replaced
   * @param searchString  The search string to search for
   * @param replaceString The string to replace searchString with
   * @param useRegex      Indicates that searchString and replaceString are Perl 5 regular expressions.
   *
   * @return              The new string with substring replaced
   *
   * @throws MalformedPatternException
   */
  public static String replace ( String inString, String searchString, String replaceString, boolean useRegex )
    throws org.apache.oro.text.regex.MalformedPatternException
  {
    if (inString == null)
      return null;

    if (searchString == null ||searchString.length() == 0)
      return inString;

    if (replaceString == null)
      replaceString = "";

    // In regex mode, "$1" in the replacement refers to a group. In literal mode it is inserted as
    // is. The -1 argument replaces every match.
    if (useRegex == true)
    {
      PatternCompiler compiler = new Perl5Compiler();
      PatternMatcher matcher = new Perl5Matcher();
      Pattern pattern = compiler.compile(searchString);
      Perl5Substitution sst = new Perl5Substitution(replaceString);

      return Util.substitute(matcher, pattern, sst, inString, -1);
    }

    // regular string processing
    int oldlength = searchString.length();
    StringBuffer sb = new StringBuffer();
    int index = 0;
    int lastFound=0;

    // Matches do not overlap, because the search resumes after each replaced match. Replacing "aa"
    // in "aaa" with "b" gives "ba". The empty search string was rejected earlier, since it would
    // loop forever here.
    while ( (lastFound=inString.indexOf(searchString, index)) >= 0 ) {
      sb.append(inString.substring(index, lastFound));
      sb.append(replaceString);
      index = lastFound + oldlength;
    }
    sb.append(inString.substring(index));
    return sb.toString();
  }

  /**
   * Concatenates enough copies of padString to the left of inString to bring the length of
   * the resulting string to that of length (if it is greater than the length of the input
   * string). If padString is a null value, an empty string, or any two strings are
   * concatenated, the default is the space character (" ").
   *
   * @param inString     The string to pad on the left
   * @param padString    The string to pad to the left with
   * @param length       The length of the resulting string
   *
   * @return             The padded string
   */
  public static String padLeft ( String inString,String padString,String length )
  {
    if (inString == null)
      return null;

    if (padString == null || padString.length() == 0)
      padString = " ";

    int slength = inString.length();
    int padlength = padString.length();
    // A non-numeric length throws NumberFormatException. A negative length makes the truncation
    // below throw.
    int targetlength = Integer.parseInt(length);
    int filllength = targetlength - slength;
    if (filllength > 0) {
      StringBuffer sb = new StringBuffer(targetlength);
      for (int i = 0; i < filllength / padlength; i++)
        sb.append(padString);
      // The partial copy takes the start of padString and is placed after the whole copies.
      // Padding "7" with "ab" to length 4 gives "aba7".
      sb.append(padString.substring(0, filllength % padlength));
      sb.append(inString);
      return sb.toString();
    } else if (filllength == 0)
      return inString;
    // too long: keep the rightmost characters
    return inString.substring(slength - targetlength);
  }

  /**
   * Concatenates enough copies of padString to the right of inString to bring the length of
   * the resulting string to that of length (if it is greater than the length of the input
   * string). If padString is a null value, an empty string, or any two strings are
   * concatenated, the default is the space character (" ").
   *
   * @param inString     The string to pad on the right
   * @param padString    The string to pad to the right with
   * @param length       The length of the resulting string
   *
   * @return             The padded string
   */
  public static String padRight ( String inString,String padString,String length )
  {
    if (inString == null)
      return null;

    if (padString == null || padString.length() == 0)
      padString = " ";

    int slength = inString.length();
    int padlength = padString.length();
    int targetlength = Integer.parseInt(length);
    int filllength = targetlength - slength;
    if (filllength > 0) {
      StringBuffer sb = new StringBuffer(targetlength);

      sb.append(inString);
      // The partial copy takes the end of padString and is placed before the whole copies, so the
      // right edge stays aligned with the pattern. Padding "7" with "ab" to length 4 gives "7bab".
      sb.append(padString.substring(padlength - filllength % padlength));
      for (int i = 0; i < filllength / padlength; i++)
        sb.append(padString);
      return sb.toString();
    } else if (filllength == 0)
      return inString;
    // too long: keep the leftmost characters
    return inString.substring(0, targetlength);
  }

  /**
   * Returns the index of the specified substring, beginning with either
   * the specified starting point or at the beginning of the string, whichever
   * is appropriate. If 0, 1, 2, etc. is returned, substring was located.
   * If -1 is returned, substring was not located.
   *
   * @param inString    The string to perform the search on
   * @param subString   The substring to search for the index on
   * @param fromIndex   Indicates the point to start the search, if null starts at beginning
   *
   * @return            The index of the substring within the string,
   *                    -1 if substring could not be found
   */
  public static String indexOf ( String inString,String subString,String fromIndex )
  {
      // An empty input string returns null rather than "-1".
      if (inString == null || inString.length() == 0)
      return null;
    if (subString == null || subString.length() == 0)
      return null;

    int fromI = 0;

    if (fromIndex == null || fromIndex.length() == 0)
      fromI = 0;
    else
      fromI = Integer.parseInt (fromIndex);

    // A fromIndex past the end yields "-1". A negative fromIndex is treated as 0 by
    // String.indexOf.
    return Integer.toString(inString.indexOf(subString, fromI));
  }

  /**
   * Concatenates the second string to the end of the first string,
   * returns the result.
   *
   * @param inString1  The first string
   * @param inString2  The second string
   *
   * @return           The concatenation of the two strings
   */
  public static String concat ( String inString1,String inString2 )
  {
  if (inString1 == null && inString2 == null)
    return null;
  if (inString2 == null)
     return inString1;
  if (inString1 == null)
     return inString2;

    return new StringBuffer().append(inString1).append(inString2).toString();
  }

  /**
   * Trims the leading and trailing whitespace, such as the tab,
   * line feed, return and space characters, from the string.
   *
   * @param inString  The string to trim leading and trailing whitespace from
   *
   * @return          The trimmed string
   */
  public static String trim ( String inString )
  {
  if (inString == null)
      return null;

    return inString.trim();
  }

  /**
   * Breaks a string into a list of strings using the delimiter as
   * the divider.  If the delimiter is null, default to a whitespace
   * delimiter.
   *
   * @param inString the string to break into pieces
   * @param delim    the delimiter to use to break the string
   * @return         the list of strings from the original string
   */
  public static String[] tokenize(String inString, String delim) {
    // A null inString makes the StringTokenizer constructor throw. Runs of delimiters give no
    // empty tokens, and every character in delim counts as its own delimiter.
    StringTokenizer st;
    if (delim != null && delim.length() != 0) {
      st = new StringTokenizer(inString, delim);
    } else {
      st = new StringTokenizer(inString);
    }

    // The array is sized before tokens are read. The same tokenizer returns exactly countTokens()
    // tokens, so i never passes the end.
    String[] result = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      result[i] = st.nextToken();
      i++;
    }

    return result;
  }
    
  /**
   * Concatenates the separator string in between each of a collection of
   * strings, returning the resultant string. Null entries are skipped.
   *
   * @param stringList     The array of strings to concat
   * @param separator      A string.  If null default to the empty string.
   *
   * @return               The string made from joining each item in the array.
   */
  public static String makeString(String stringList[], String separator) {
    if (stringList == null)
      return null;

    String realseparator;

    if (separator == null) {
      realseparator="";
    } else {
      realseparator = separator;
    }

    StringBuffer sb = new StringBuffer();
    // Skipped nulls add no separator, so {"a", null, "b"} joined with "," gives "a,b".
    boolean started = false;
    for (int i = 0; i < stringList.length; i++) {
      if (stringList[i] != null) {
        if (started) {
          sb.append(realseparator);
          sb.append(stringList[i]);
        } else {
          sb.append(stringList[i]);
          started = true;
        }
      }
    }
    return sb.toString();
  }

  /**
   * This method replaces each format element in a string pattern with
   * text provided in an array of <CODE>String</CODE> objects.
   * <p>
   * The original string may contain format elements. Each format element
   * is referenced by its position in the string array. Format element
   * placeholders must take the following form:
   * <p>
   * {n}
   * <p>
   * where n is an ordinal value starting with 0. Placeholders without a
   * matching element are left in the result. If there are
   * extra string elements, they are ignored.
   *
   * @param stringList  The array of string format element values.
   * @param pattern The original string pattern to be reformatted.
   *
   * @return String The reformatted string.
   */
  public static String messageFormat(String[] stringList,String pattern) {
    if (pattern == null || pattern.length() == 0)
      return pattern;

    // MessageFormat rules apply beyond {n}. A single quote starts a quoted section and is dropped,
    // and a stray brace can throw IllegalArgumentException.
    return MessageFormat.format(pattern,stringList);
  }

  /**
   * Returns the given number in the specified format, including thousands separator and decimal,
   * using a java.text.DecimalFormat pattern.
   *
   * @param num     The number to convert
   * @param pattern The number format pattern
   */
  public static String numericFormat ( String num, String pattern )
  {
    DecimalFormat df = new DecimalFormat(pattern);

    // A null num throws NullPointerException, and non-numeric text throws NumberFormatException.
    // Passing through double can lose digits beyond about 15 significant places.
    return df.format (Double.valueOf(num).doubleValue());
  }

  /**
   * Performs an HTML encoding on the specified string.
   *
   * @param inString    The string to encode
   *
   * @return            The encoded string
   */
  public static String HTMLEncode ( String inString )
  {
  if (inString == null)
      return null ;

    StringBuffer sb = new StringBuffer();
    int iLength = inString.length();
    for (int i=0; i<iLength; i++ ) {
      char c = inString.charAt(i) ;
      if (c == '>') {
        sb.append("&gt;");
      } else {
        if ( c == '<') {
          sb.append("&lt;");
        } else {
          if (c == '&') {
            sb.append("&amp;");    
          } else {
            if (c == '"') {
              sb.append ("&quot;");
            } else {
              if (c == '\'') {
           sb.append ("&#39;");
              } else { 
                sb.append(c) ;
              }
            }
          }
        }
      }
    }
    return sb.toString();
  }


  /**
   * Accepts only strings running from '&' to ';'. It returns the input unchanged when it is not a
   * known entity or not a valid numeric reference. Only a lowercase 'x' marks hex.
   */
  private static String translateEntity ( String inString )
  {
      String entity = (String) EntityHash.get (inString);
      if (entity != null)
          return entity;
    int len = inString.length();
    // it should have at least four chars and start with "&#"
    if ( len > 3 && inString.charAt(1) == '#') {
        try {
            int asciival;
            if ( inString.charAt(2) == 'x')
              // it's a hex number, strip off the prefixes also and suffix
              if (len > 4)
                asciival = Integer.parseInt ((inString.substring(3, len-1)), 16);
              else 
                return inString;
            else 
              // it's '&#' followed by an decimal, strip off 2 chars prefix and 1 char suffix
              asciival = Integer.parseInt ((inString.substring(2, len-1)));
            // A code above 0xFFFF is cut down to 16 bits by the char cast, so it yields a
            // different character instead of failing.
            return new Character((char)asciival).toString();
        } catch (NumberFormatException e) {
            return inString;
        }   
    }
    // there may be other "&" encoded entities but we don't encode/decode them
    return inString;
  }

  /**
   * Performs an HTML decoding on the specified string.
   *
   * @param inString    The string to decode
   *
   * @return            The decoded string
   */
  public static String HTMLDecode ( String inString ) 
  {
  if (inString == null)
      return null;
   
    StringBuffer sb = new StringBuffer();
    String newString;
    // search for the ';' that ends each '&' entity before translating it
    int index;
    int nextend;
    int nextis = 0;
    while ((index = inString.indexOf('&', nextis))>=0) {
        nextend = inString.indexOf (';', index);
        if (nextend <= 0)
          break; // no more ';'
        // Entities longer than 8 characters, counting '&' and ';', are not decoded. Only the '&'
        // is copied, and scanning resumes right after it, so an entity later in that span can
        // still be found.
        if (nextend - index > 7) {
          // entity in between is too long, take anyway '&'
          sb.append(inString.substring(nextis, index+1));
          nextis = index + 1;
          continue;
        }
        sb.append(inString.substring(nextis, index));
        newString = inString.substring(index, nextend+1);
        sb.append(translateEntity(newString));
        nextis = nextend+1;
    }
    sb.append(inString.substring(nextis));
    return sb.toString();
  }

  /**
   * Performs an URLEncoding on the specified string.
   *
   * @param inString    The string to encode
   *
   * @return            The encoded string
   */
  public static String URLEncode ( String inString )
  {
    if (inString == null)
      return null;

    return EncodeURL.encode (inString);
  }

  /**
   * Performs an URL decoding on the specified string.
   *
   * @param inString    The string to decode
   *
   * @return            The decoded string
   */
  public static String URLDecode ( String inString )
  {
    if (inString == null)
      return null;

    return EncodeURL.decode (inString);
  }


  /**
   * Returns the value for a String key, using a straight lookup in the table
   * given as a String array, where each row is an array too, one element
   * per column.
   * An optional flag, ignoreCase, lets you do a caseless key comparison.
   *
   * Another optional flag controls if the key column entries are to be
   * interpreted as regular expressions that the key is matched against.
   *
   * Only values are returned, additional columns in the table are ignored.
   * Don't use it with large tables.
   *
   * null is returned if no key found or the key argument is null.
   * Consistence (and null checking) of table is not checked, make sure
   * there are as many columns as needed for keyColumnIndex and
   * valueColumnIndex in each row.
   *
   * Note: Depending on the patterns used in the table, regex processing
   * time can blow up. The process stops at the first row whose key matches.
   *
   * TODO: Currently no errors are signaled when nulls or unparsable ints are
   * used. Might be nice, especially col idx out of range.
   *
   * Note: Cols are counted from 0.
   *
   * @param lookupTable is the String[][] table.
   * @param keyColumnIndex decimal string, if unparsable use column #0.
   * @param valueColumnIndex decimal string, if unparsable use column #1.
   * @param key the key to look up.
   * @param ignoreCase for caseless comparison.
   * @param useRegex true if the key column entries are regular expressions.
   * @return the value for the key.
   */
  public static String lookupTable(
     final String[][] lookupTable,
     final String keyColumnIndex,
     final String valueColumnIndex,
     final String key,
     final boolean ignoreCase,
     final boolean useRegex
  ) throws org.apache.oro.text.regex.MalformedPatternException
  {
     // get values, check for valid values, if not set usual defaults.

     if (lookupTable == null || key == null)
        return null;

     int keyCol;
     // A null or non-numeric index falls back to the default column. An index out of range in any
     // row throws ArrayIndexOutOfBoundsException.
     try { keyCol = Integer.parseInt(keyColumnIndex); }
     catch (Exception e) { keyCol = 0; }
     int valueCol;
     try { valueCol = Integer.parseInt(valueColumnIndex); }
     catch (Exception e) { valueCol = 1; }

     if (useRegex)
     {
        PatternCompiler compiler = new Perl5Compiler();
        PatternMatcher matcher = new Perl5Matcher();
        Pattern pattern;

        if (ignoreCase) {
           for (int i = 0; i < lookupTable.length; i++) {
              if (lookupTable[i][keyCol] == null) continue;
              // Each row's pattern is compiled on every call. contains() matches anywhere in the
              // key, so the pattern "a" matches the key "xay". Add anchors for whole-key matches.
              pattern = compiler.compile(lookupTable[i][keyCol], Perl5Compiler.CASE_INSENSITIVE_MASK);
              if (matcher.contains(key, pattern)) return lookupTable[i][valueCol];
           }
        }
        else {
           for (int i = 0; i < lookupTable.length; i++) {
              if (lookupTable[i][keyCol] == null) continue;
              pattern = compiler.compile(lookupTable[i][keyCol]);
              if (matcher.contains(key, pattern)) return lookupTable[i][valueCol];
           }
        }
     }
     else {
        if (ignoreCase) {
           for (int i = 0; i < lookupTable.length; i++) {
              // Rows are tried in order, and the first match wins. Rows with a null key cell never
              // match here.
              if (key.equalsIgnoreCase(lookupTable[i][keyCol])) return lookupTable[i][valueCol];
           }
        }
        else {
           for (int i = 0; i < lookupTable.length; i++) {
              if (key.equals(lookupTable[i][keyCol])) return lookupTable[i][valueCol];
           }
        }
     }

     return null;
  }


  /**
   * Looks up a String value in a Hashtable.
   *
   * @param hashtable
   * - key is String
   * - value is String
   * @param key
   * @return null if key was not found or i.e. argument are null etc.
   */
  public static String lookupDictionary(
     final Hashtable hashtable,
     final String key)
  {
     if (hashtable == null || key == null)
        return null;

     // A value that is not a String throws ClassCastException.
     Object o = hashtable.get(key);

     return (String)o;
  }


  /**
   * HTMLEncodes the string values of the Values object.
   * Takes the value (String, String[], String[][], Values, Values[], Values[][])
   * apply HTMLEncode to string part.
   * @param output
   * @return the same Values object, encoded in place
   */
  public static Values HTMLEncodeValues (Values output)
  {
    // Values are encoded in place. String arrays and nested Values are modified in their existing
    // objects, so other references to them also see the encoded text.
    Enumeration e = output.keys();

    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement ();
      Object obj = output.get (key); // get the val
      if (obj instanceof String) {
        output.put (key, StringDT.HTMLEncode((String) obj)) ;
      }
      if (obj instanceof String[]) {
        String[] slist = (String[]) obj;
        for (int i=0; i < slist.length; i++) {
          slist[i] = StringDT.HTMLEncode(slist[i]);
        }
        output.put (key, slist);
      }
      if (obj instanceof String[][]) {
        String[][] stable = (String[][]) obj;
        for (int i=0; i < stable.length; i++) {
          for (int j=0; j< stable[i].length; j++) {
            stable[i][j] = StringDT.HTMLEncode(stable[i][j]) ;
          }
        }
        output.put (key, stable);
      }
      if (obj instanceof Values) {
        // Cyclic Values references would recurse without end. Non-string values that are not
        // listed are left as they are.
        output.put(key, HTMLEncodeValues ((Values) obj));
      }
      if (obj instanceof Values[]) {
        Values[] val = (Values[]) obj;
        for (int i=0; i <val.length; i++) {
          val[i] = HTMLEncodeValues (val[i]);
        }
        output.put (key, val);
      }
      if (obj instanceof Values[][]) {
        Values[][] valarray = (Values[][]) obj;
        for (int i=0; i <valarray.length; i++) {
          for (int j=0; j< valarray[i].length; j++) {
            valarray[i][j] = HTMLEncodeValues (valarray[i][j]);
          }
        }
        output.put(key, valarray);
      }
    }
    return output;
  }

}
