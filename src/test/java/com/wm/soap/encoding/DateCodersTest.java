/*
 * Checks the SOAP encoding coders for dates, times, base64 and QNames. It covers fraction and
 * offset handling when decoding ISO 8601 date-times, and padding and offset formatting when
 * encoding times and dates. It also checks round trips through Base64Coder and QNameCoder.
 */
package com.wm.soap.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.wm.util.QName;

import org.junit.jupiter.api.Test;

class DateCodersTest {

    @Test
    void dateTimeFractionIsMillisecondsAndOffsetIsApplied() {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();
        // The fraction .5 is half a second, so the decoded Date ends in 500 milliseconds, not 5.
        Date utc = (Date) coder.decode("2001-08-13T12:13:09.5Z");
        Date shifted = (Date) coder.decode("2001-08-13T14:13:09.5+02:00");

        assertEquals(500, utc.getTime() % 1000);
        // 14:13:09.5 at +02:00 is 12:13:09.5 UTC, so both strings decode to the same instant.
        assertEquals(utc, shifted);
    }

    @Test
    void dateTimeWithAMalformedDateIsRefused() {
        // A single-digit month and day are refused with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new ISO8601DateTimeCoder().decode("1970-9-2T10:00:00"));
    }

    @Test
    void timeWithAPositiveOffsetUnderAnHourKeepsItsSign() {
        // 30 * 60000 ms is +00:30; its whole-hour part is zero, so the plus sign has to come from
        // the full offset.
        GregorianCalendar cal = new GregorianCalendar(new SimpleTimeZone(30 * 60000, "half"));
        cal.set(2001, 0, 1, 10, 20, 30);
        cal.set(GregorianCalendar.MILLISECOND, 0);

        assertTrue(new TimeCoder().encode(cal).endsWith("+00:30"), new TimeCoder().encode(cal));
    }

    @Test
    void timeFractionIsPaddedAndReadAsMillisAndDaylightTimeIsInTheOffset() {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.set(2001, 0, 1, 10, 20, 30);
        cal.set(GregorianCalendar.MILLISECOND, 5);
        // 5 milliseconds are padded to three digits as .005.
        assertEquals("10:20:30.005+09:00", new TimeCoder().encode(cal));
        assertEquals(500, ((GregorianCalendar) new TimeCoder().decode("10:20:30.5Z")).get(GregorianCalendar.MILLISECOND));

        cal = new GregorianCalendar(TimeZone.getTimeZone("Australia/Sydney"));
        cal.set(2001, 0, 1, 10, 20, 30);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        // January is summer in Sydney, so the daylight offset +11:00 is written rather than the
        // standard +10:00.
        assertEquals("10:20:30+11:00", new TimeCoder().encode(cal));
    }

    @Test
    void dateMonthAndDayArePadded() {
        assertEquals("1950-07-04", new DateCoder().encode(new GregorianCalendar(1950, 6, 4)));
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so 50, 6,
        // 4 is 4 July 1950, the same day as the calendar above.
        assertEquals("1950-07-04", new DateCoder().encode(new Date(50, 6, 4)));
    }

    @Test
    void binaryAndQNamesWithUriNamespacesRoundTrip() {
        // Bytes with the high bit set check that sign handling survives the base64 round trip.
        byte[] b = {(byte) 0xff, 0, (byte) 0x80};
        Base64Coder bc = new Base64Coder();
        assertArrayEquals(b, (byte[]) bc.decode(bc.encode(b)));
        // A namespace URI that itself contains colons must survive encode and decode.
        QName q = QName.create("urn:a:b", "c");
        QNameCoder qc = new QNameCoder();
        assertEquals(q, qc.decode(qc.encode(q)));
    }
}
