package com.wm.formatter;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class FormattersTest {

    @Test
    void formattersFormatValues() throws Exception {
        // The German format uses a decimal comma and no grouping separator, so 1234.5 formats as
        // "1234,5".
        assertEquals("1234,5", UiNumberFormatter.getInstance(UiNumberFormatter.DOUBLE, Locale.GERMANY).format(1234.5));
        assertEquals("0x0A", UiNumberFormatter.getInstance(UiNumberFormatter.BYTE, Locale.US).format((byte) 10));
        assertEquals("-\u221E", UiNumberFormatter.getInstance(UiNumberFormatter.DOUBLE, Locale.US).format(Double.NEGATIVE_INFINITY));
        assertEquals("true", UiBooleanFormatter.getInstance(Locale.US).format(Boolean.TRUE));
        assertEquals("abc", UiTextFormatter.getInstance(Locale.US).format("abc"));
        // The default time zone is shared by the whole JVM, so it is saved here and restored in
        // finally, where later tests cannot see GMT.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            String time = UiDateFormatter.getInstance(UiDateFormatter.TIME, Locale.US).format(new Date(1700000000123L));
            // Only the prefix is checked, so anything the pattern adds after the milliseconds does
            // not matter.
            assertTrue(time.startsWith("22:13:20.123"), time);
            assertTrue(UiDateFormatter.getInstance(UiDateFormatter.DATE, Locale.US).format(new Date(1700000000000L)).startsWith("11/14/2023"));
        } finally {
            TimeZone.setDefault(saved);
        }
        // A String handed to a date formatter is parsed first, and "x" is not a date.
        assertThrows(ParseException.class, () -> UiDateFormatter.getInstance(UiDateFormatter.DATE, Locale.US).format("x"));
        // 99 is not one of the formatter type constants.
        assertThrows(IllegalArgumentException.class, () -> UiNumberFormatter.getInstance(99, Locale.US));
    }
}
