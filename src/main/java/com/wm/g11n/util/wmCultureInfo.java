package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Class to transform language tags specific to Microsoft's notion of culture
 * info (i.e. standard .NET tags) to <code>iContext</code> objects and
 * back to standard language tags again.
 * <p>The Microsoft "quasi standard" makes the use of the values
 * held by the <code>System.Globalization.CultureInfo</code> class.
 *
 * <p>The list of supported cultures and the special mappings between
 * .NET culture tags and RFC3066 tags are loaded from a resource bundle.</p>
 */
public class wmCultureInfo {

/*
 *  0. Data rows for the mapping
 */
  static String[] ms_SupportedLocales;
  static String[][] ms_SpecialMappingsCultureInfoTo3066;
  static String[][] ms_SpecialMappings3066toCultureInfo;
  
  static {
    try {
      // If loading fails the arrays stay null, so every later lookup throws a NullPointerException
      // instead of quietly matching nothing.
      ResourceBundle res = ResourceBundle.getBundle("com.wm.g11n.util.data.cultureInfoData");
      // Arrays.binarySearch in isMicrosoftSupported requires this array to be sorted ascending and
      // all lowercase; an unsorted or mixed-case entry is silently never found.
      ms_SupportedLocales = (String[]) res.getObject("supportedLocales");
      ms_SpecialMappingsCultureInfoTo3066 = (String[][]) res.getObject("specialMappingsCultureInfoTo3066");
      ms_SpecialMappings3066toCultureInfo = (String[][]) res.getObject("specialMappings3066toCultureInfo");
    } catch (Exception e) {
      DEBUG.println("The resource bundle for culture info was not loaded...");
      e.printStackTrace();
    }
  }

/*
 *  1. String -> iContext
 */
  
  /**
   * <p>Determine whether the locale tag is contained in the list of
   * Microsoft supported locales.</p>
   * @param p_localeID the locale tag to check
   * @return true, iff it is contained in the microsoft supported list.
   */
  
  public static boolean isMicrosoftSupported(String p_localeID) {
    // because of Java's binary search using compareTo method
    // and compareTo is case-sensitive ("Z" < "a")
    // we use lowercase tags
    if (Arrays.binarySearch(ms_SupportedLocales, p_localeID.toLowerCase(Locale.ENGLISH)) >= 0) 
      return true;
    // A null tag throws here on toLowerCase; callers such as toIContext reject null before
    // calling.
    return false;
  }

  /**
   * Linear scan of rows {key, value}; the first exact, case-sensitive match wins, so callers must
   * lowercase the key to match the lowercase table keys.
   */
  protected static String getString(String[][] p_map, String p_key) {
    if (p_key != null) {
      for (int i = 0; i < p_map.length; i++) {
        if (p_key.compareTo(p_map[i][0]) == 0)
          return p_map[i][1];
      }
      return null;
    } else 
      return null;
  }
  
  /**
   * <p>Transforms a locale tag from <b>culture info</b> format into an
   * iContext object.</p>
   * <p>A null, empty or not supported tag gives back an empty context.</p>
   *
   * @param p_cultureInfoID the Microsoft tag in the <code>CultureInfo</code>
   *        format to be mapped
   * @return an <code>iContext</code> object filled with some of the data
   *         contained in the tag.
   */

  public static iContext toIContext(String p_cultureInfoID) {
    
    // null or 0 gives back the root context (which resembles POSIX style)
    if ((p_cultureInfoID == null) || (p_cultureInfoID.length() == 0))
      return new iContext("");

    // Unsupported tags yield the root context rather than a best-effort parse.
    if (isMicrosoftSupported(p_cultureInfoID) == false)
      return new iContext("");

    // check whether there is a special mapping for this tag first;
    // the mapping keys are lowercase.
    String mapping = getString(ms_SpecialMappingsCultureInfoTo3066, p_cultureInfoID.toLowerCase());
    if (mapping != null) {
      return rfc3066.toIContext(mapping);
    }

    // The original casing is passed through; rfc3066 decides how to treat it.
    return rfc3066.toIContext(p_cultureInfoID);
  }
  
  /**
   * Returns the live array, so a caller that changes or unsorts it breaks isMicrosoftSupported for
   * everyone.
   */
  public static String[] getAvailable() {
    return ms_SupportedLocales;
  }

/*
 *  2. iContext -> String
 */
  /**
   * <p>Capitalize into Microsoft form. A Microsoft tag has the language set
   * in lower case letters. Every following part with less than 4 characters
   * is set in upper case letters, longer parts are lower case with an
   * upper case initial.
   *
   * <p> Ex: en-Us-Cxx -> en-US-CXX</p>
   * <p> Ex: zh-hans-cn -> zh-Hans-CN</p>
   * <p> Ex: aa-bbbb-Cc -> aa-Bbbb-CC</p>
   *
   * @param id improperly capitalized ID
   * @return properly capitalized ID
   */
  public static String capitalize(String id) {

    if (id == null) return "";

    if (id.equals("")) return "";

    StringTokenizer stk = new StringTokenizer(id, "-");
    int count = 0;
    StringBuffer buf = new StringBuffer();
    while (stk.hasMoreTokens()) {
      String tk = stk.nextToken();

      // StringTokenizer never returns empty tokens, so "en--US" already collapses to "en-US" and
      // this check never fires.
      if (tk.length() == 0)
        continue ;

      // The first non-empty token is the language and is always lowercased, even if it is four or
      // more characters long.
      if (count == 0) 
        buf.append(tk.toLowerCase());
      else {
        buf.append('-');
        // Parts after the language with less than 4 characters
        // (e.g. countries) are upper case; longer parts such as
        // iso15924 script tags are case initial, "Hans" instead of "hans"
        if (tk.length() < 4) {
          buf.append(tk.toUpperCase());
        } else {
          buf.append(tk.toLowerCase());
          // replace first letter of the longer part with upper case
          buf.replace(buf.length() - tk.length(), buf.length() - tk.length() + 1,
                      tk.substring(0,1).toUpperCase());
        }
      }
      // count only decides between the language and the following parts, so it may keep growing
      // without effect.
      count ++;
    }
    return buf.toString();
  }

  /**
   * Transforms an <code>iContext</code> object into a <b>culture info</b>
   * language ID. If there is not enough info to create a valid language ID
   * the root language tag is created ("").
   * The data in the <code>iContext</code> will be used in the following order:
   * <ul>
   * <li/>language
   * <li/>region
   * <li/>script
   * <li/>variant
   * </ul>
   * All other data will be ignored.
   * <p>If the list of supported locale IDs is exhausted <code>null</code>
   * is returned.</p>
   * @param p_ic iContext object
   * @return Microsoft culture info (a .NET tag) representing its value.
   */
  public static String fromIContext(iContext p_ic) {
    // A null or language-less context gives "", while exhausting the loop below gives null, so
    // callers must tell these two results apart.
    if (p_ic == null ) return "";

    StringBuffer buf = new StringBuffer();
    if (p_ic.isLanguageSet() == false)
      return "";
    
    // Parts are appended in the order region, script, variant, so "az" with region "AZ" and script
    // "Cyrl" becomes "az-AZ-Cyrl".
    buf.append(p_ic.getLanguage());
    
    if (p_ic.isRegionSet() == true) {
      buf.append('-');
      buf.append(p_ic.getRegion());
    }
    if (p_ic.isScriptSet() == true) {
      buf.append('-');
      buf.append(p_ic.getScript());
    }
    if (p_ic.isVariantSet() == true) {
      buf.append('-');
      buf.append(p_ic.getVariant());
    }

    String potential_ci = buf.toString();
    // strip the potential ci from their parts until we have a
    // valid language tag that is supported by Microsoft.
    while (potential_ci.length() > 0) {

      // also check if there is a special mapping for this tag and return it
      // iff this is the case
      String mapping = getString(ms_SpecialMappings3066toCultureInfo, potential_ci.toLowerCase());
      if (mapping != null) 
        return capitalize(mapping);

      // The special mapping is tried before support, so a mapped tag wins even when its plain form
      // is also supported.
      if (isMicrosoftSupported(potential_ci) == true)
        return capitalize(potential_ci);
      
      // remove the tag portion from the back (e.g.
      // en-US-zz -> en-US -> en -> "")
      int lastPart = potential_ci.lastIndexOf("-");
      // Each pass drops one trailing part, so "en-US-zz" makes at most three tries: "en-US-zz",
      // "en-US", "en".
      if (lastPart != -1)
        potential_ci = potential_ci.substring(0, lastPart);
      else 
        potential_ci = "";
      DEBUG.println("wmCultureInfo: trim " + potential_ci);
    }
    // Reached only when no prefix, down to the bare language, is supported or mapped.
    return null;
  }

/*
 *  TESTING
 */
  private static void testRoundTrip(String p_tag) {
    System.out.println("Tag: " + p_tag);
    iContext ic = toIContext(p_tag);
    System.out.println(".NET -> iContext: " + ic);
    System.out.println("iContext -> .NET: " + fromIContext(ic));
    System.out.println("--------------------");
  }
  public static void main(String[] argv) {
    System.out.println("Straight forward");
    testRoundTrip("en-US");
    System.out.println("with script");
    testRoundTrip("az-AZ-Cyrl");
    System.out.println("micro$oft weirdness");
    testRoundTrip("en-CB");
    System.out.println("Chinese case");
    testRoundTrip("zh-CHS");
    testRoundTrip("zh-CHT");
    testRoundTrip("zh-CHS");
    testRoundTrip("zh-CHT");
    System.out.println(isMicrosoftSupported("whatever"));
  }
}
