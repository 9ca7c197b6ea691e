package com.wm.g11n.util.data;

import java.util.ListResourceBundle;
import java.util.Locale;

/** ISO 3166 country codes of the JDK: codes_3 maps each alpha-3 code to its alpha-2 code,
 * codes_2 the other way.
 */
public class iso3166 extends ListResourceBundle
{
    protected Object[][] getContents() {
        String[] countries = Locale.getISOCountries();
        String[][] code2 = new String[countries.length][];
        String[][] code3 = new String[countries.length][];
        for (int i = 0; i < countries.length; i++) {
            // A locale with no language and only this country gives the JDK's alpha-3 code for the
            // alpha-2 code.
            String a3 = new Locale("", countries[i]).getISO3Country();
            code2[i] = new String[] {countries[i], a3};
            code3[i] = new String[] {a3, countries[i]};
        }
        // Both tables have one row per JDK country, in the same order.
        return new Object[][] { { "codes_3", code3 }, { "codes_2", code2 } };
    }
}
