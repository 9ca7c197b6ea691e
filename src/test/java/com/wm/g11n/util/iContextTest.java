package com.wm.g11n.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class iContextTest {

    @Test
    void contextsFromEveryNameForm() {
        iContext urn = new iContext("urn:icontext:lang=fr:region=CA:timezone=America/Montreal:calendar=Buddhist");
        // Fields come out in a fixed order, lang, region, calendar, timezone, whatever order the
        // URN used.
        assertEquals(new iContext("").toString() + ":lang=fr:region=CA:calendar=Buddhist:timezone=America/Montreal", urn.toString());
        assertEquals(new Locale("fr", "CA"), urn.getJavaLocale(false));
        assertEquals("America/Montreal", urn.getTimeZone().getID());
        assertEquals("buddhist", urn.getICUCalendar().getType());
        // The ICU calendar and the Java calendar both report the type as "buddhist".
        assertEquals("buddhist", urn.getCalendar().getCalendarType());

        iContext rfc = new iContext("en-US");
        assertEquals("US", rfc.getRegion());
        assertEquals("", rfc.getVariant());
        assertEquals("USA", rfc.getISOCountry3());

        iContext posix = new iContext("ja_JP.SJIS");
        assertEquals("ja", posix.getLanguage());
        // The POSIX encoding is the part after the dot, and the name rebuilds unchanged.
        assertEquals("SJIS", posix.getEncoding());
        assertEquals("ja_JP.SJIS", posix.getPosix());

        iContext net = new iContext("zh-CHS");
        assertEquals("Hans", net.getScript());
        assertEquals("zh-CHS", net.getCultureInfo());
        // The .NET name gives the script Hans, but the Java locale keeps only the language.
        assertEquals(new Locale("zh"), net.getJavaLocale(false));

        // an empty or missing name gives the default context instead of recursing
        assertTrue(new iContext("").toString().matches("urn:icontext:[A-Za-z]+"), new iContext("").toString());
        assertEquals(new iContext((String) null).toString(), new iContext("").toString());
    }

    @Test
    void codeTablesLookUpBothWays() {
        assertEquals("eng", iso639.getCode3("en"));
        assertEquals("de", iso639.normalize("ger"));
        assertEquals("de", iso639.normalize("deu"));
        // The legacy code "iw" normalizes to "he".
        assertEquals("he", iso639.normalize("iw"));
        assertTrue(iso639.exists("haw"));
        assertEquals("USA", iso3166.getCode3("us"));
        assertEquals("JP", iso3166.normalize("JPN"));
        // An unknown region gives an empty string, not null.
        assertEquals("", iso3166.getCode("ZZ"));
        assertEquals("EUR", iso4217.getCountryCurrency("DE"));
        assertTrue(iso15924.isValid("latn"));
        // A bare "klingon" gets the "i-" prefix.
        assertEquals("i-klingon", rfc3066.normalizePrimaryTag("klingon"));
        assertTrue(wmTimeZoneID.isTZsupported("Europe/Paris"));
        assertEquals("fr_CA.UTF8", wmPosix.fromIContext(rfc3066.toIContext("fr-CA")));
        assertEquals("zh-CHT", wmCultureInfo.fromIContext(wmCultureInfo.toIContext("zh-CHT")));
    }

    @Test
    void regionWithCapitalIParsesUnderATurkishDefault() {
        Locale saved = Locale.getDefault();
        // A Turkish default changes how 'i' and 'I' convert case, so parsing must not depend on
        // the default locale for "IT" to stay "IT".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("IT", new iContext("it-IT").getRegion());
            assertEquals("it-IT", wmCultureInfo.fromIContext(new iContext("it-IT")));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void emptyTimeZoneFieldLeavesTheZoneUnset() {
        iContext noZone = new iContext("urn:icontext:lang=fr:timezone=");
        // An empty timezone= counts as if the field were not there.
        assertEquals(new iContext("urn:icontext:lang=fr").toString(), noZone.toString());
    }
}
