/*
 * Exercises the g11n text utilities: CollatorFactory ids, CollatorImpl, RangedNormalizer, the ACE
 * domain-name coders, WordWrapper and LineWrappedDocument, Accept-Language parsing and UniLocale
 * matching. sorted is the shared helper; it orders WORDS either with compare or by collation keys,
 * so one expected order checks both paths. The wrapping tests take real FontMetrics from an
 * offscreen image, so no window is needed.
 */
package com.wm.g11n.text;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.g11n.util.RangedNormalizer;
import com.wm.g11n.util.UniLocale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CollationTextTest {

    /**
     * The words mix case and accents so that linguistic and binary orders differ.
     */
    private static final List<String> WORDS = Arrays.asList("peach", "Péché", "apple", "pêche", "Zebra");

    private static List<String> sorted(String id, boolean byKey) {
        wmCollator c = CollatorFactory.getInstance(id);
        List<String> l = new ArrayList<>(WORDS);
        // With byKey the list is ordered by comparing CollationKeys, otherwise by the collator's
        // compare.
        if (byKey)
            l.sort((x, y) -> c.getCollationKey(x).compareTo((Object) c.getCollationKey(y)));
        else
            l.sort(c::compare);
        return l;
    }

    @Test
    void collatorsSortAsEachShould() {
        // The linguistic order ignores case for the first letter: apple comes first and Zebra
        // last, with peach, Péché and pêche in between.
        List<String> linguistic = Arrays.asList("apple", "peach", "Péché", "pêche", "Zebra");
        assertEquals(linguistic, sorted("uca;fr;1;strength=tertiary", false));
        assertEquals(linguistic, sorted("java;en_US", false));
        assertEquals(linguistic, sorted("uca;fr", true));
        // The binary order follows character codes. P (0x50) and Z (0x5A) sort before a (0x61),
        // and peach sorts before pêche because e (0x65) is below ê (0xEA).
        List<String> binary = Arrays.asList("Péché", "Zebra", "apple", "peach", "pêche");
        assertEquals(binary, sorted("binary;;1;case=sensitive", false));
        assertEquals(binary, sorted("binary;;1;case=sensitive", true));
        // An unknown collator kind yields null rather than an exception.
        assertNull(CollatorFactory.getInstance("nosuch;en"));
    }

    @Test
    void collatorImplKeysOrderAsItsCompare() {
        CollatorImpl c = new CollatorImpl(new java.util.Locale("sv"));
        // In the sv locale ä sorts after z, so zebra compares lower, and the key comparison must
        // agree.
        assertTrue(c.compare("zebra", "\u00e4pple") < 0);
        assertTrue(c.getCollationKey("zebra").compareTo(c.getCollationKey("\u00e4pple")) < 0);
    }

    @Test
    void rangedNormalizerFoldsOnlyItsRanges() {
        RangedNormalizer rn = new RangedNormalizer();
        rn.setMode(RangedNormalizer.COMPOSED);
        // Only U+FF01 to U+FF5E, the fullwidth ASCII forms, are folded, so fullwidth ABC123
        // becomes ABC123. Halfwidth katakana U+FF76 and the circled one U+2460 lie outside the
        // range and stay.
        rn.addRange('\uFF01', '\uFF5E');
        assertEquals("ABC123 \uFF76 \u2460", rn.normalize("\uFF21\uFF22\uFF23\uFF11\uFF12\uFF13 \uFF76 \u2460"));

        RangedNormalizer circles = new RangedNormalizer();
        circles.setMode(RangedNormalizer.COMPOSED);
        // The compatibility class named "circle" folds the circled digits to 1 and 2 but leaves
        // fullwidth A alone.
        circles.addCompatClassByName("circle");
        assertEquals("1\uFF212", circles.normalize("\u2460\uFF21\u2461"));

        // restoreSet takes the '|'-separated form that enumerateSet produces, and the output must
        // start with the restored entries.
        circles.restoreSet("65|68|");
        assertTrue(circles.enumerateSet().startsWith("65|68|"));
    }

    @Test
    void rangedNormalizerSetBackToNoneLeavesTextAlone() {
        RangedNormalizer rn = new RangedNormalizer();
        rn.setMode(RangedNormalizer.COMPOSED);
        // Setting NONE after COMPOSED must leave e followed by combining acute U+0301 as two
        // characters.
        rn.setMode(RangedNormalizer.NONE);
        assertEquals("e\u0301", rn.normalize("e\u0301"));
    }

    @Test
    void idnCodersRoundTrip() throws Exception {
        // Every coder must produce only lowercase letters, digits and hyphens, and decode back to
        // the original. The inputs are a Latin word with ü, a lone é and three CJK characters.
        for (int type : new int[] {ACECoder.PUNYCODE_TYPE, ACECoder.RACE_TYPE, ACECoder.LACE_TYPE, ACECoder.DUDE_TYPE}) {
            ACECoder coder = ACECoder.getInstance(type);
            for (String name : new String[] {"b\u00fccher", "\u00e9", "\u65e5\u672c\u8a9e"}) {
                String ace = coder.encode(name);
                assertTrue(ace.matches("[a-z0-9-]+"), ace);
                assertEquals(name, coder.decode(ace), coder.getDisplayName());
            }
        }
        assertEquals("bq--aduq", ACECoder.getInstance(ACECoder.RACE_TYPE).encode("\u00e9"));
        // A malformed RACE body must raise java.text.ParseException.
        assertThrows(java.text.ParseException.class, () -> ACECoder.getInstance(ACECoder.RACE_TYPE).decode("bq--a1"));
    }

    @Test
    void wordWrapperBreaksAtWords() {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        // The sentence must be broken into more than one line at a width of 100 pixels.
        Vector lines = new WordWrapper(fm).breakString("The quick brown fox jumps over the lazy dog", 100);
        assertTrue(lines.size() > 1);
        // Each trimmed line must fit in 100 pixels. Joining the lines and collapsing whitespace
        // must rebuild the sentence, so no text is lost.
        for (Object line : lines)
            assertTrue(fm.stringWidth(line.toString().trim()) <= 100, line.toString());
        assertEquals("The quick brown fox jumps over the lazy dog", String.join("", lines).replaceAll("\\s+", " ").trim());
    }

    @Test
    void acceptLanguageKeepsEqualWeightsAndReadsWeightsAfterNames() {
        String header = "fr,sq;q=0.5,en-US";
        // sq has q=0.5, while fr and en-US keep the default weight. The equal ones stay ahead of
        // sq in their original order.
        assertArrayEquals(new String[] {"fr", "en-US", "sq"}, AcceptLanguage.getLanguages(header));
        AcceptLanguageBean bean = new AcceptLanguageBean();
        bean.setUserLocale(header);
        assertArrayEquals(new String[] {"fr", "en-US", "sq"}, bean.getUserLocales());
    }

    @Test
    void uniLocaleMatchesTheSameElementsAddedInAnotherOrder() throws Exception {
        UniLocale regionFirst = new UniLocale();
        regionFirst.addRegion("us");
        regionFirst.addLanguage("en");
        UniLocale enUS = new UniLocale(java.util.Locale.US);
        String[] prefs = {"lang=essential", "region=essential"};
        // Elements added region first must still match the en_US locale. satisfies returns 1 under
        // the two essentials, and closestMatch returns that same object.
        assertEquals(1, regionFirst.satisfies(enUS, prefs, false));
        assertSame(enUS, regionFirst.closestMatch(Arrays.asList(enUS), prefs, false));
    }

    @Test
    void lineWrappedDocumentWrapsNarrowerThanOneChar() throws Exception {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        LineWrappedDocument doc = new LineWrappedDocument();
        // A wrap width of 1 pixel is narrower than any character. Insertion must finish within the
        // 10 s timeout and produce more than two rows.
        doc.setWrappingParams(1, fm, true);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> doc.insertString(0, "hello world", null));
        assertTrue(doc.getRows() > 2);
    }

    @Test
    void punycodeRoundTripsSupplementaryCharacters() throws Exception {
        ACECoder coder = ACECoder.getInstance(ACECoder.PUNYCODE_TYPE);
        // The string holds two surrogate pairs around a and é. The round trip must keep each pair
        // whole.
        String name = "\uD83D\uDE01a\uD83D\uDE00\u00e9";
        assertEquals(name, coder.decode(coder.encode(name)));
    }

    @Test
    void wordWrapperCutsALongFirstWord() {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        // The first word is wider than 60 pixels, and the first line must still begin with its
        // start.
        Vector lines = new WordWrapper(fm).breakString("Supercalifragilisticexpialidocious words", 60);
        assertTrue(lines.get(0).toString().startsWith("Super"), lines.toString());
    }
}
