package com.wm.g11n.util.data;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/** ISO 639 language codes: the two-letter codes of the JDK with their three-letter (T) codes,
 * the bibliographic (B) codes, and the three-letter codes of iso639DisplayNames that have no
 * two-letter code.
 */
public class iso639 extends ListResourceBundle
{
    /** Bibliographic three-letter codes that differ from the terminology codes. */
    private static final String [][] bCodes = {
        {"alb","sq"},{"arm","hy"},{"baq","eu"},{"bur","my"},{"chi","zh"},{"cze","cs"},{"dut","nl"},
        {"fre","fr"},{"geo","ka"},{"ger","de"},{"gre","el"},{"ice","is"},{"mac","mk"},{"mao","mi"},
        {"may","ms"},{"per","fa"},{"rum","ro"},{"slo","sk"},{"tib","bo"},{"wel","cy"}
    };

    /** Old codes and their replacements. */
    private static final String [][] deprecationData = { {"iw","he"}, {"in","id"}, {"ji","yi"} };

    protected Object[][] getContents() {
        List code2 = new ArrayList();
        List code3 = new ArrayList();
        List seen = new ArrayList();
        String[] langs = Locale.getISOLanguages();
        for (int i = 0; i < langs.length; i++) {
            String a3 = new Locale(langs[i]).getISO3Language();
            code2.add(new String[] {langs[i], a3});
            // When two-letter codes give the same three-letter code, codes_3 keeps only the first
            // pair, so each key appears once.
            if (!seen.contains(a3)) {
                code3.add(new String[] {a3, langs[i]});
                seen.add(a3);
            }
        }
        // The B codes go in without a check; marking them seen keeps the display-name keys below
        // from adding them a second time.
        for (int i = 0; i < bCodes.length; i++) {
            code3.add(bCodes[i]);
            seen.add(bCodes[i][0]);
        }
        // Locale.ROOT asks for the base bundle, whose keys are the three-letter codes that have
        // display names.
        Enumeration keys = ResourceBundle.getBundle("com.wm.g11n.resources.iso639DisplayNames", Locale.ROOT).getKeys();
        while (keys.hasMoreElements()) {
            String a3 = (String)keys.nextElement();
            // Only three-letter keys not yet present are added; they have no two-letter code, so
            // they map to the empty string.
            if (a3.length() == 3 && !seen.contains(a3)) {
                code3.add(new String[] {a3, ""});
                seen.add(a3);
            }
        }
        return new Object[][] {
            { "codes_3", code3.toArray(new String[0][]) },
            { "codes_2", code2.toArray(new String[0][]) },
            { "deprecationData", deprecationData }
        };
    }
}
