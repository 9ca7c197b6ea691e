package com.wm.g11n.util;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ULocale {
  
  /**
   * A tag looks like urn:ulocale:pub:lang=en-US:region=AMERICA.US, or with java.sun.com and a
   * trailing variant=... section when the locale has a variant.
   */
  private static final String preamble = "urn:ulocale:";
  private static final String sectionSeparator = ":";
  private static final String groupSeparator = ".";
  private static final String javaID = "java.sun.com";
  private static final String publicID = "pub";
  private static final String webMethodsID = "webmethods.com";
  private static final String langPfx = "lang=";
  private static final String regionPfx = "region=";
  private final static MessageFormat typeFmt = new MessageFormat("{0}={1}");
  private final static ResourceBundle cres = wmResourceBundleLoader.getBundle("com.wm.g11n.util.ULocaleContinents");
  
  /**
   * Formats dialect
   */
  private static String calculateLanguage(Locale in) {
    StringBuffer c = new StringBuffer();
    String lang = in.getLanguage();
    String region = in.getCountry();
    String variant = in.getVariant();
    // The length check runs first, so a null language would throw before the null test is reached.
    if (lang.length() == 0 || lang == null) {
      return new String("");
    }
    c.append(lang);
    if (region.length() > 0) {
      c.append('-');
      c.append(region);
    }
    // Add the Nynorsk dialect descriptor
    if (lang.equalsIgnoreCase("no") && variant.equalsIgnoreCase("NY")) {
      c.append("@");
      c.append(variant);
    }
    return c.toString();

  }
  /**
   * Formats region
   */
  private static String calculateRegion(Locale in) {
    StringBuffer c = new StringBuffer();
    String lang = in.getLanguage();
    String region = in.getCountry();
    String variant = in.getVariant();
    // Determine if there is a wider region term
    String continent = new String();
    if (region.length() > 0) {
      try {
        // The bundle value is the continent prefix; a country mapped to "" gets no prefix but is
        // still a known key.
        continent = cres.getString(region);
      }
      catch (MissingResourceException mre) {
        // Don't append to ULocale on cres miss
        continent = "";
      }
      if (continent.length() > 0) {
        c.append(continent);
        c.append(".");
      }
      // If there is an euro currency variant, add prelude to region
      if (variant.equalsIgnoreCase("EURO")) {
        c.append("EURO");
        c.append(".");
      }
    }
    c.append(region);
    return c.toString();
  }
  
  /**
   * Get country tag from region
   */
  private static String buildRegionFromTokens(String lang, String region) {
    String country = new String();
    String alternate = new String();
    if (lang == null) {
      lang = "";
    }
    if (region == null) {
      region = "";
    }
    // A dialect like en-US supplies a fallback country when the region section yields none.
    if (lang.indexOf('-') > 0) {
      alternate = lang.substring(lang.indexOf('-') + 1);
    }
    StringTokenizer tk = new StringTokenizer(region, ".");
    int count = tk.countTokens();
    // The last token found as a bundle key wins, so EUROPE.EURO.DE gives DE; unknown region codes
    // are dropped.
    for (int x = 0; x < count; x++) {
      String key = tk.nextToken();
      try {
        cres.getString(key);
        country = key;
      }
      catch (MissingResourceException mre) {
        // Don't append to region on miss
      }
    }
    if (country.length() == 0 && alternate.length() > 0) {
      try {
        cres.getString(alternate);
        country = alternate;
      }
      catch (MissingResourceException mre) {
        // don't append to region on miss
      }
    }
    return country;
  }
  
  /** 
   * Constructs a URN tag that is derived from a java.util.Locale object
   * such that the locale can be reconstructed from that tag.
   */
  public static String getULocale(Locale locale) {
    StringBuffer urn = new StringBuffer();
    urn.append(preamble);
    // Language
    String lang = calculateLanguage(locale);
    boolean langExists = lang.length() > 0;
    // Region
    String region = calculateRegion(locale);
    boolean regionExists = region.length() > 0;
    // Variant
    String variant = locale.getVariant();
    boolean variantExists = variant.length() > 0;
    // The type section is java.sun.com when a variant exists and pub otherwise; parsers skip it.
    if (variantExists) {
      urn.append(javaID);
      variant = new StringBuffer("variant=").append(variant).toString();
    }
    else {
      urn.append(publicID);
    }
    // Always append first group separator
    urn.append(sectionSeparator);
    // language
    if (langExists) {
      urn.append(langPfx);
      urn.append(lang);
      if (regionExists || variantExists) {
        urn.append(sectionSeparator);
      }
    }
    // region
    if (regionExists) {
      urn.append(regionPfx);
      urn.append(region);
      if (variantExists) {
        urn.append(sectionSeparator);
      }
    }
    // variant
    if (variantExists) {
      // Variant already carries its word token in front of it
      urn.append(variant);
    }
    return urn.toString();
  }
  
  /**
   * Parses a URN tag back into a java.util.Locale.
   * @throws ParseException
   */
  public static Locale getJavaLocale(String urn) throws ParseException {
    // Sections are positional: a tag without a language shifts region into the lang slot and fails
    // with ParseException.
    StringTokenizer stk = new StringTokenizer(urn, sectionSeparator);
    String lang = new String();
    String region = new String();
    String variant = new String();
    String tok;
    int count = stk.countTokens();
    for (int x = 0; x < count; x++) {
      tok = (String) stk.nextElement();
      switch (x) {
        case 0:
          if (!tok.equalsIgnoreCase("urn")) {
            throw new ParseException(urn, x);
          }
          break;
        case 1:
          if (!tok.equalsIgnoreCase("ulocale")) {
            throw new ParseException(urn, x);
          }
          break;
        case 2:
          // the type identifier is ignored
          break;
        case 3:
          if (!tok.toUpperCase().startsWith(langPfx.toUpperCase())) {
            throw new ParseException(urn, x);
          }
          // The language keeps any dialect part here; it is stripped after the region is resolved.
          lang = tok.substring(tok.indexOf('=') + 1);
          break;
        case 4:
          if (tok.toUpperCase().startsWith("variant=".toUpperCase())) {
            variant = tok.substring(tok.indexOf('=') + 1);
            break;
          }
          if (!tok.toUpperCase().startsWith(regionPfx.toUpperCase())) {
            throw new ParseException(urn, x);
          }
          region = tok.substring(tok.indexOf('=') + 1);
          break;
        default:
          // assume it is variant
          variant = tok.substring(tok.indexOf('=') + 1);
          break;
      }
    }
    // construct a java.util.Locale from the parsed information
    // Ensure that region is unravelled if it has been transported across the
    // Wire as a qualified region.
    region = ULocale.buildRegionFromTokens(lang, region);
    // Check for a dialect component in lang.
    if (lang.indexOf('-') > 0) {
      lang = lang.substring(0,lang.indexOf('-'));
    }
    if (lang.length() == 0) {
      lang = new String("");
    }
    if (region.length() == 0) {
      region = new String("");
    }
    if (variant.length() == 0) {
      variant = new String("");
    }
    return new Locale(lang, region, variant);  
  }
  
  /** 
   * Constructs a URN tag that is derived from 2 java.util.Locale objects,
   * taking the language from the resource locale and region and variant from the format locale.
   */
  public static String getULocale(Locale resourceLocale, Locale formatLocale) {
    StringBuffer urn = new StringBuffer();
    urn.append(preamble);
    // Language
    String lang = calculateLanguage(resourceLocale);
    boolean langExists = lang.length() > 0;
    // Region
    String region = calculateRegion(formatLocale);
    boolean regionExists = region.length() > 0;
    // Variant
    String variant = formatLocale.getVariant();
    boolean variantExists = variant.length() > 0;
    if (variantExists) {
      urn.append(javaID);
      variant = new StringBuffer("variant=").append(variant).toString();
    }
    else {
      urn.append(publicID);
    }
    // Always append first group separator
    urn.append(sectionSeparator);
    // language - to be used to determine content
    if (langExists) {
      urn.append(langPfx);
      urn.append(lang);
      if (regionExists || variantExists) {
        urn.append(sectionSeparator);
      }
    }
    // region
    if (regionExists) {
      urn.append(regionPfx);
      urn.append(region);
      if (variantExists) {
        urn.append(sectionSeparator);
      }
    }
    // variant
    if (variantExists) {
      // Variant already carries its word token in front of it
      urn.append(variant);
    }
    return urn.toString();
  }
  
  /** 
   * Parses a URN tag into the resource locale, taking the region from the
   * language's dialect component when present.
   * @throws ParseException
   */
  public static Locale getResourceLocale(String urn) throws ParseException {
    StringTokenizer stk = new StringTokenizer(urn, sectionSeparator);
    String lang = new String();
    String region = new String();
    String variant = new String();
    String tok;
    int count = stk.countTokens();
    for (int x = 0; x < count; x++) {
      tok = (String) stk.nextElement();
      switch (x) {
        case 0:
          if (!tok.equalsIgnoreCase("urn")) {
            throw new ParseException(urn, x);
          }
          break;
        case 1:
          if (!tok.equalsIgnoreCase("ulocale")) {
            throw new ParseException(urn, x);
          }
          break;
        case 2:
          // we know what the args are so don't care about the type
          break;
        case 3:
          if (!tok.toUpperCase().startsWith(langPfx.toUpperCase())) {
            throw new ParseException(urn, x);
          }
          lang = tok.substring(tok.indexOf('=') + 1);
          break;
        case 4:
          if (!tok.toUpperCase().startsWith(regionPfx.toUpperCase())) {
            throw new ParseException(urn, x);
          }
          region = tok.substring(tok.indexOf('=') + 1);
          break;
        default:
          // assume it is variant
          variant = tok.substring(tok.indexOf('=') + 1);
          break;
      }
    }
    // Check lang and pull region from this if valid
    if (lang.indexOf('-') > 0) {
      // A Nynorsk dialect such as no-NO@NY yields the region NO@NY here.
      region = lang.substring(lang.indexOf('-') + 1);
      lang = lang.substring(0,lang.indexOf('-'));
    }
    else {
      // construct a java.util.Locale from the parsed information
      // Ensure that region is unravelled if it has been transported across the
      // Wire as a qualified region.
      region = ULocale.buildRegionFromTokens(lang, region);
    }
    if (lang.length() == 0) {
      lang = new String("");
    }
    if (region.length() == 0) {
      region = new String("");
    }
    if (variant.length() == 0) {
      variant = new String("");
    }
    return new Locale(lang, region, variant);  
  }
  
  /**
   * Parses a URN tag into the format locale.
   * @throws ParseException
   */
  public static Locale getFormatLocale(String urn) throws ParseException {
    try {
      return ULocale.getJavaLocale(urn);
    }
    catch (ParseException pe) {
      // Rethrown with the same message and offset.
      throw new ParseException(pe.getMessage(),pe.getErrorOffset());
    }
  }

}
