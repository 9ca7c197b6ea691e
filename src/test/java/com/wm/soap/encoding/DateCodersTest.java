package com.wm.soap.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

import org.junit.jupiter.api.Test;

class DateCodersTest {

    @Test
    void dateTimeFractionIsMillisecondsAndOffsetIsApplied() {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();
        Date utc = (Date) coder.decode("2001-08-13T12:13:09.5Z");
        Date shifted = (Date) coder.decode("2001-08-13T14:13:09.5+02:00");

        assertEquals(500, utc.getTime() % 1000);
        assertEquals(utc, shifted);
    }

    @Test
    void timeWithAPositiveOffsetUnderAnHourKeepsItsSign() {
        GregorianCalendar cal = new GregorianCalendar(new SimpleTimeZone(30 * 60000, "half"));
        cal.set(2001, 0, 1, 10, 20, 30);
        cal.set(GregorianCalendar.MILLISECOND, 0);

        assertTrue(new TimeCoder().encode(cal).endsWith("+00:30"), new TimeCoder().encode(cal));
    }
}
