package com.wm.g11n.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.g11n.io.wmInputStreamReader;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class EncodingBundleTest {

    @Test
    void encodingsConvertAndFixedFieldsRead() throws Exception {
        assertEquals("a\nb\n", new String(encodingUtils.dos2unix("a\r\nb\r\n".getBytes())));
        assertEquals("a\r\nb\r\n", new String(encodingUtils.unix2dos("a\nb\n".getBytes())));
        // a character that does not fit the field is left out, the rest is padded with spaces
        byte[] field = encodingUtils.getBytesFixedLen("\u65e5\u672c\u8a9e", "Shift_JIS", 5);
        assertArrayEquals(new byte[] {(byte) 0x93, (byte) 0xfa, (byte) 0x96, 0x7b, 0x20}, field);
        String ascii = encodingUtils.native2ascii("n\u00e9\u65e5");
        assertEquals("n\\u00E9\\u65E5", ascii);
        assertEquals("n\u00e9\u65e5", encodingUtils.ascii2native(ascii));
        assertFalse(encodingUtils.isAsciiOnly("n\u00e9"));

        byte[] data = "\u65e5\u672c\u8a9eabc".getBytes("Shift_JIS");
        wmInputStreamReader in = new wmInputStreamReader(new ByteArrayInputStream(data), "Shift_JIS");
        assertEquals("\u65e5\u672c\u8a9e", in.readField(6));
        assertEquals("abc", in.readField(3));
        assertThrows(EOFException.class, () -> in.readField(1));
    }

    @Test
    void bundlesLoadAndAreCached() {
        ResourceBundle ja = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarDisplayNames", Locale.JAPANESE);
        assertEquals(Locale.JAPANESE, ja.getLocale());
        assertSame(ja, wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarDisplayNames", Locale.JAPANESE));
        assertEquals("Gregorian [ICU]", CalendarFactory.getDisplayName("Gregorian", Locale.ENGLISH));
        assertThrows(MissingResourceException.class, () -> wmResourceBundleLoader.getBundle("com.wm.g11n.NoSuchBundle"));
    }
}
