/*
 * Tests NCName escaping and validation, QName creation and ordering, and StringMatcher patterns.
 * NCName.encode turns characters illegal in a name into an _x…_ escape with eight hex digits. Only
 * that eight-digit form is reversed by decode. QName instances are created through a factory that
 * returns the same object for equal parts. They order by namespace first and then by local name,
 * with a null namespace first.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NamesTest
{
    @Test
    void ncNamesEncodeDecodeAndQNamesCompare()
    {
        assertEquals("a_x0000003A_b", NCName.encode("a:b"));
        assertEquals("a:b", NCName.decode("a_x0000003A_b"));
        // The four-digit escape form is not decoded and stays as written.
        assertEquals("a_x003a_b", NCName.decode("a_x003a_b"));
        assertEquals("xml:lang", NCName.decode(NCName.encode("xml:lang")));
        assertTrue(NCName.validate(NCName.encode("@1 xml")));
        assertTrue(NCName.validate("_xPort"));
        // A name beginning with "xml" is rejected, while "_xPort" is accepted.
        assertFalse(NCName.validate("xmlData"));
        assertFalse(NCName.validate("1a"));

        QName po = QName.create("urn:x", "po");
        // Equal namespace and local name give the identical instance, whether built from strings
        // or from Name objects.
        assertSame(po, QName.create(Name.create("urn:x"), Name.create("po")));
        assertNotEquals(po, QName.create("urn:y", "po"));
        assertTrue(po.compare(QName.create("urn:x", "zz"), false, 0) < 0);
        assertTrue(po.compare(QName.create("urn:a", "po"), false, 0) > 0);
        assertTrue(QName.create((String) null, "po").compare(po, false, 0) < 0);
        assertEquals("po", QName.create((String) null, "po").getView().get("local name"));
    }

    @Test
    void patternsMatchLaterSuffixesCaseAndTrailingLiterals()
    {
        // After a first ".co" the star must keep trying later matches for the suffix.
        assertTrue(new StringMatcher("*.co").match("a.co.co"));
        StringMatcher m = new StringMatcher("*.COM");
        m.setIgnoreCase(true);
        assertTrue(m.match("a.com"));
        m = new StringMatcher("Host");
        m.setIgnoreCase(true);
        assertTrue(m.match("host"));
        // With ignore case set, getTokens returns the part of the input that the & stands for,
        // here "a".
        m = new StringMatcher("&/X", true);
        m.setIgnoreCase(true);
        assertEquals("a", m.getTokens("a/x"));
        // A trailing $ is matched literally.
        assertTrue(new StringMatcher("a$").match("a$"));
    }
}
