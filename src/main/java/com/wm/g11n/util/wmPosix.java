package com.wm.g11n.util;

/**
 * A class to map iContext objects to posix language tags.
 * <p/>Posix prefers a "xx_yy" format. "C" or "POSIX" language is the
 * default (root) locale. Posix language tags can have an optional encoding
 * that is specified after a dot ("."), such as "en_US.UTF8".
 */
public class wmPosix {
  // root posix tags is the same as unset.
  public static final String POSIX = "POSIX";
  public static final String C = "C";

  /**
   * Turn a Posix language tag into an iContext object.
   * Sets the encoding, if one is given.
   *
   * @param p_posix the Posix language tag (i.e. xx_YY.enc)
   */
  public static iContext toIContext(String p_posix) {
    // This context is only filled for a real tag; the early returns each build a fresh empty one.
    iContext ic = new iContext();
    if ((p_posix == null) || (p_posix.length() == 0))
      return new iContext();

    // "C" and "POSIX" are compared case-sensitively; "c" is taken as a language.
    if (p_posix.equals(POSIX) || (p_posix.equals(C)))
      return new iContext();
    
    // Strip away encoding, if any.
    if (p_posix.indexOf('.') != -1) {
      // Everything after the first dot is the encoding, so "ja_JP.SJIS" gives encoding "SJIS" and
      // leaves "ja_JP".
      ic.setEncoding(p_posix.substring(p_posix.indexOf('.')+1));
      p_posix = p_posix.substring(0, p_posix.indexOf('.'));
    }
    if (p_posix.indexOf('_') != -1) {
      // The encoding must be stripped first, or it would end up in the region ("JP.SJIS").
      ic.setRegion(p_posix.substring(p_posix.indexOf('_')+1));
      p_posix = p_posix.substring(0, p_posix.indexOf('_'));
    }
    // Whatever is left, even "", becomes the language; no validation is done here.
    ic.setLanguage(p_posix);

    return ic;
  }

  /**
   * Converts the iContext into a Posix tag. The encoding of the
   * iContext is used if it is set, otherwise the "UTF8" encoding is
   * chosen as default.
   * <p>The result of this function is analogous to the
   * <code>getContextString()</code> method in iContext.</p>
   * @param p_ic a iContext object
   * @return the respective posix tag with encoding and country.
   *         If the language is not set the Posix
   *         "POSIX" tag is returned, which implies the "C" locale.
   */

  public static String fromIContext(iContext p_ic) {
    // p_ic must not be null; this dereferences it at once.
    if (p_ic.isLanguageSet() == false)
      return POSIX; 
    if (p_ic.isEncodingSet())
      return fromIContext(p_ic, p_ic.getEncoding());
    // Only the no-encoding case defaults to "UTF8", so an encoding set on the context always wins.
    return fromIContext(p_ic, "UTF8", true);
  }

 /**
  * Converts the iContext into a Posix readable tag. See above for detailed
  * instructions.
  * <p>Is analogous to fromIContext(p_ic,p_encoding,true).
  *
  * @param p_encoding encoding, only contents are appended
  */
  public static String fromIContext(iContext p_ic, String p_encoding) {
    return fromIContext(p_ic, p_encoding, true);
  }

  /**
   * Convert into a POSIX tag. If there is no language avaiable
   * return Posix tag for the root locale (depends on <code>usePosix</code>).
   *
   * @param usePosix use the POSIX specific tag (<code>wmPosix.POSIX</code>)
   *        otherwise <code>wmPosix.C</code> will be returned.
   */
  public static String fromIContext(iContext p_ic, String p_encoding, boolean usePosix) {
    if (p_ic.isLanguageSet() == false) {
      if (usePosix) 
        return POSIX;
      else 
        return C;
    }
    String res = iso639.normalize(p_ic.getLanguage());
    // A language that iso639.normalize rejects falls back to the root tag, just like an unset one.
    if (res == null) {
      if (usePosix)
        return POSIX;
      else
        return C;
    }
    // The region test is on getRegion() != null, not isRegionSet(), so the two must agree.
    res = res + ((p_ic.getRegion() != null) ? ("_" + iso3166.normalize(p_ic.getRegion())) : "");
    // An explicit p_encoding, even "", wins over the context's own encoding; "" produces a
    // trailing dot, e.g. "en_US.".
    if (p_encoding != null) {
      res = res + "." + p_encoding;
    } else {
      if (p_ic.getEncoding() != null) {
	res = res + "." + p_ic.getEncoding();
      }
    }
    return res;
  }

  private static void testRoundTrip(String p_tag) {
    System.out.println("Tag: " + p_tag);
    iContext ic = toIContext(p_tag);
    System.out.println("POSIX -> iContext: " + ic);
    System.out.println("iContext -> POSIX: " + fromIContext(ic));
    System.out.println("--------------------");
  }

  public static void main(String[] argv) {
    System.out.println("Straight forward");
    testRoundTrip("en_US");
    System.out.println("with script");
    testRoundTrip("az_AZ.UTF8");
    System.out.println("with script");
    testRoundTrip("ja_JP.SJIS");
    System.out.println("Language only");
    testRoundTrip("en");
  }
}
