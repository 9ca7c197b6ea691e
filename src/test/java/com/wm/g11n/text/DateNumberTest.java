/*
 * Checks DateUtils and NumberUtils against a fixed instant and fixed numbers in several locales.
 * The date checks cover ISO 8601 and GMT formatting and parsing, locale-specific parsing, calendar
 * fields in other zones and calendars, and zone names by offset. The number checks parse within
 * type bounds, and each failure is identified by its gParseException error type.
 */
package com.wm.g11n.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateNumberTest {

    @Test
    void datesPerLocaleAndIso8601() throws Exception {
        Date d = new Date(1700000000000L); // 2023-11-14 22:13:20 GMT
        assertEquals("2023-11-14T22:13:20.000Z", DateUtils.get8601String(d));
        assertEquals(d, DateUtils.get8601Date(DateUtils.get8601String(d)));
        assertEquals("2023/11/14 22:13:20.00 GMT", DateUtils.getGmtDateString(d));
        // US month/day/year and German day.month.year input must parse to the same Date.
        assertEquals(DateUtils.getDateFromString("11/14/2023", Locale.US),
            DateUtils.getDateFromString("14.11.2023", Locale.GERMANY));
        // At 22:13:20 GMT, Tokyo at GMT+9 is 07:13 on the next day, so year, month, day and hour
        // read 2023, 11, 15, 7. The month here is 1-based.
        int[] v = DateUtils.getCalendarValues(d, "Gregorian", Locale.US, TimeZone.getTimeZone("Asia/Tokyo"));
        assertArrayEquals(new int[] {2023, 11, 15, 7}, new int[] {v[0], v[1], v[2], v[3]});
        // The Buddhist era counts 543 years ahead of the Gregorian year: 2023 + 543 = 2566.
        assertEquals(2566, DateUtils.getCalendarValues(d, "Buddhist", Locale.US, TimeZone.getTimeZone("GMT"))[0]);
    }

    @Test
    void iso8601WritesThreeDigitMilliseconds() throws Exception {
        // A 5 ms fraction must be padded to three digits, .005.
        assertEquals("2023-11-14T22:13:20.005Z", DateUtils.get8601String(new Date(1700000000005L)));
    }

    @Test
    void digitParseReadsNoonAndMonthNames() throws Exception {
        // 12:30 PM is half past noon, hour 12, not midnight. A month name with day, year and time
        // parses as well.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 31, 12, 30).getTime(),
            DateUtils.getDateFromString("5/31/2024 12:30 PM", Locale.US));
        assertEquals(new GregorianCalendar(2004, Calendar.MARCH, 5, 10, 20).getTime(),
            DateUtils.getDateFromString("March 5 2004 10:20", Locale.US));
    }

    @Test
    void timeZoneNamesComeByHourOffset() {
        // America/Panama stays at GMT-5 all year, so it is listed under offset -5.
        assertTrue(Arrays.asList(DateUtils.getTZNames(-5)).contains("America/Panama"));
    }

    @Test
    void numbersPerLocaleWithinBounds() throws Exception {
        // German uses . for grouping and , for decimals, so 1.234,5 is 1234.5.
        assertEquals(1234.5, NumberUtils.parse("1.234,5", Locale.GERMANY, NumberUtils.TYPE_DOUBLE, false).doubleValue());
        assertEquals(1234L, NumberUtils.parse("1,234", Locale.US, NumberUtils.TYPE_INTEGER, true).longValue());
        // An empty string gives null rather than an exception.
        assertNull(NumberUtils.parse("", Locale.US, NumberUtils.TYPE_INTEGER, true));
        assertCode(gParseException.ILLEGAL_CHARACTER, "12x", NumberUtils.TYPE_INTEGER);
        assertCode(gParseException.ILLEGAL_INTEGER_ERROR, "1.5", NumberUtils.TYPE_INTEGER);
        // 300 lies outside the byte range -128..127, and 99999999999 lies above the int maximum
        // 2147483647.
        assertCode(gParseException.VALUE_OUT_OF_RANGE_ERROR, "300", NumberUtils.TYPE_BYTE);
        assertCode(gParseException.VALUE_OUT_OF_RANGE_ERROR, "99999999999", NumberUtils.TYPE_INTEGER);
        assertEquals("-\u221E", NumberUtils.formatDouble(Double.NEGATIVE_INFINITY, Locale.US));
        assertEquals("\u221E", NumberUtils.formatFloat(Float.POSITIVE_INFINITY, Locale.US));
    }

    private static void assertCode(int code, String input, int type) {
        // Parses in Locale.US with the last flag true, and reports the input as the message when
        // the error type does not match.
        gParseException e = assertThrows(gParseException.class, () -> NumberUtils.parse(input, Locale.US, type, true));
        assertEquals(code, e.getErrorType(), input);
    }
}
