package com.wm.g11n.util;

import java.util.ListResourceBundle;

/**
 * Continent regions defined for ULocale qualifications.
 */
public class ULocaleContinents extends ListResourceBundle {

  /**
   * Index order matters: entries below refer to these by position, e.g. continents[3] is EUROPE.
   */
  private static String[] continents = new String[] {
    "ASIA", "AFRICA", "AMERICA", "EUROPE", "AUSTRALIA", "ANTARCTICA", "OTHER", "MIDDLE_EAST"
  };
  
  /* (non-Javadoc)
   * @see java.util.ListResourceBundle#getContents()
   */
  protected Object[][] getContents() {
    // Keys are the country codes looked up by ULocale; a code absent here makes the region unknown
    // when parsing a tag.
    return contents;
  }
  
  /**
   * The first argument is the country key, and the second is the continent region applied to it.
   */
  private static Object[][] contents = {
  
    {"AE", continents[0]},      // United Arab Emirates
    {"AL", continents[3]},      // Albania
    {"AR", continents[2]},      // Argentina
    {"AT", ""},                 // Austria
    {"AU", continents[4]},      // Australia
    {"BE", continents[3]},      // Belgium
    {"BG", ""},                 // Bulgaria
    {"BH", ""},                 // Bahrain
    {"BO", continents[2]},      // Bolivia
    {"BR", ""},                 // Brazil
    {"BY", ""},                 // Belarus
    {"CA", continents[2]},      // Canada
    {"CH", continents[3]},      // Switzerland
    {"CL", ""},                 // Chile
    {"CN", continents[0]},      // China
    {"CO", continents[2]},      // Colombia
    {"CR", ""},                 // Costa Rica
    {"CZ", continents[3]},      // Czech Republic
    {"DE", continents[3]},      // Germany
    {"DK", continents[3]},      // Denmark
    {"DO", ""},                 // Dominican Republic
    {"DZ", ""},                 // Algeria
    {"EC", ""},                 // Ecuador
    {"EE", ""},                 // Estonia
    {"EG", ""},                 // Egypt
    {"ES", continents[3]},      // Spain
    {"FI", continents[3]},      // Finland
    {"FR", continents[3]},      // France
    {"GB", continents[3]},      // Great Britain
    {"GR", continents[3]},      // Greece
    {"GT", ""},                 // Guatemala
    {"HK", continents[0]},      // Hong Kong
    {"HN", ""},                 // Honduras
    {"HR", continents[3]},      // Croatia
    {"HU", continents[3]},      // Hungary
    {"IE", continents[3]},      // Ireland
    {"IL", continents[7]},      // Israel
    {"IN", continents[0]},      // India
    {"IQ", ""},                 // Iraq
    {"IS", continents[3]},      // Iceland
    {"IT", continents[3]},      // Italy
    {"JO", continents[7]},      // Jordan
    {"JP", continents[0]},      // Japan
    {"KR", continents[0]},      // Korea
    {"KW", ""},                 // Kuwait
    {"LB", ""},                 // Lebanon
    {"LT", continents[3]},      // Lithuania
    {"LU", continents[3]},      // Luxembourg
    {"LV", continents[3]},      // Latvia
    {"LY", ""},                 // Libya
    {"MA", ""},                 // Morocco
    {"MK", continents[3]},      // Macedonia (FYROM)
    {"MX", continents[2]},      // Mexico
    {"NI", ""},                 // Nicaragua
    {"NL", continents[3]},      // Netherlands
    {"NO", continents[3]},      // Norway
    {"NZ", continents[6]},      // New Zealand
    {"OM", ""},                 // Oman
    {"PA", ""},                 // Panama
    {"PE", ""},                 // Peru
    {"PL", ""},                 // Poland
    {"PR", ""},                 // Puerto Rico
    {"PT", continents[3]},      // Portugal
    {"PY", ""},                 // Paraguay
    {"QA", ""},                 // Qatar
    {"RO", continents[3]},      // Romania
    {"RU", continents[3]},      // Russia
    {"SA", ""},                 // Saudi Arabia
    {"SD", continents[1]},      // Sudan
    {"SE", ""},                 // Sweden
    {"SI", ""},                 // Slovenia
    {"SK", continents[3]},      // Slovakia
    {"SV", continents[2]},      // El Salvador
    {"SY", ""},                 // Syria
    {"TH", continents[0]},      // Thailand
    {"TN", ""},                 // Tunisia
    {"TR", ""},                 // Turkey
    {"TW", continents[0]},      // Taiwan
    {"UA", continents[3]},      // Ukraine
    {"US", continents[2]},      // United States of America
    {"UY", ""},                 // Uruguay
    {"VE", continents[2]},      // Venezuela
    {"YE", ""},                 // Yemen
    {"YU", continents[3]},      // Yugoslavia
    {"ZA", continents[1]}       // South Africa

  };

}
