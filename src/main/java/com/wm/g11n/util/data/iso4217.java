/*
 * Serves ISO 4217 currency data as a ListResourceBundle: accepted alphabetic codes under
 * validCodes and country-to-currency pairs under countryCurrencies. Both are fetched by those key
 * strings and cast back to String[] and String[][].
 */
package com.wm.g11n.util.data;

import java.util.ListResourceBundle;

/** This class contains information related to ISO 4217 currency codes,
including valid ISO 4217 alphabetic currency codes
and a mapping from ISO 3166 country codes to currency codes.
 */
public class iso4217 extends ListResourceBundle
{
    /**
     * Three-letter uppercase codes. Every currency that appears in countryCurrencies is also in
     * this list, and new rows should keep it that way.
     */
    private static final String [] validCodes = { 
        "AED", "ALL", "ARS", "AUD", "BGN", "BHD", "BOB", "BRL", "BYR", "CAD", 
        "CHF", "CLP", "CNY", "COP", "CRC", "CZK", "DKK", "DOP", "DZD", "EEK",
        "EGP", "EUR", "GBP", "GTQ", "HKD", "HNL", "HRK", "HUF", "ILS", "INR",
        "IQD", "ISK", "JOD", "JPY", "KRW", "KWD", "LBP", "LTL", "LVL", "LYD", 
        "MAD", "MKD", "MXN", "NIO", "NOK", "NZD", "OMR", "PAB", "PEN", "PLN", 
        "PYG", "QAR", "ROL", "RUR", "SAR", "SDD", "SEK", "SIT", "SKK", "SVC", 
        "SYP", "THB", "TND", "TRL", "TWD", "UAH", "USD", "UYU", "VEB", "YER", 
        "YUM", "ZAR"
    };
    
    /**
     * Each row is {two-letter uppercase country, currency}, and several countries share one code.
     * AT, BE and DE map to EUR, while EC and PR map to USD. IN and TH each appear twice with the
     * same currency, so a lookup gives the same answer whichever row it finds.
     */
    private static final String [][] countryCurrencies = { // see ISO-3166
        {"AE","AED"},{"AL","ALL"},{"AR","ARS"},{"AT","EUR"},{"AU","AUD"},
        {"BE","EUR"},{"BG","BGN"},{"BH","BHD"},{"BO","BOB"},{"BR","BRL"},
        {"BY","BYR"},{"CA","CAD"},{"CH","CHF"},{"CL","CLP"},{"CN","CNY"},
        {"CO","COP"},{"CR","CRC"},{"CZ","CZK"},{"DE","EUR"},{"DK","DKK"},
        {"DO","DOP"},{"DZ","DZD"},{"EC","USD"},{"EE","EEK"},{"EG","EGP"},
        {"ES","EUR"},{"FI","EUR"},{"FR","EUR"},{"GB","GBP"},{"GR","EUR"},
        {"GT","GTQ"},{"HK","HKD"},{"HN","HNL"},{"HR","HRK"},{"HU","HUF"},
        {"IE","EUR"},{"IL","ILS"},{"IN","INR"},{"IN","INR"},{"IQ","IQD"},
        {"IS","ISK"},{"IT","EUR"},{"JO","JOD"},{"JP","JPY"},{"KR","KRW"},
        {"KW","KWD"},{"LB","LBP"},{"LT","LTL"},{"LU","EUR"},{"LV","LVL"},
        {"LY","LYD"},{"MA","MAD"},{"MK","MKD"},{"MX","MXN"},{"NI","NIO"},
        {"NL","EUR"},{"NO","NOK"},{"NZ","NZD"},{"OM","OMR"},{"PA","PAB"},
        {"PE","PEN"},{"PL","PLN"},{"PR","USD"},{"PT","EUR"},{"PY","PYG"},
        {"QA","QAR"},{"RO","ROL"},{"RU","RUR"},{"SA","SAR"},{"SD","SDD"},
        {"SE","SEK"},{"SI","SIT"},{"SK","SKK"},{"SV","SVC"},{"SY","SYP"},
        {"TH","THB"},{"TH","THB"},{"TN","TND"},{"TR","TRL"},{"TW","TWD"},
        {"UA","UAH"},{"US","USD"},{"UY","UYU"},{"VE","VEB"},{"YE","YER"},
        {"YU","YUM"},{"ZA","ZAR"}
    };

    /**
     * These key names are what callers pass to getObject.
     */
    final static Object [][] contents =
    {
        { "validCodes", validCodes  },
        { "countryCurrencies", countryCurrencies  }
    };
    
    protected Object[][] getContents() { return contents; }
}
