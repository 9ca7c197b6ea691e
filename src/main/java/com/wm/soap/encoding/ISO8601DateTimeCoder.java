package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * ISO8601DateTimeCoder decodes SOAP date values serialized to XML date format based on ISO 8601,
 * which has the form "yyy-MM-dd'T'hh:mm:ss.SSSSSSSSSZ" where T, Z, and . are literal and are used
 * as delimiters. The GMT offset and Daylight Savings Time are ignored; decoded values are
 * always interpreted in Greenwich Mean Time.
 *
 */
public class ISO8601DateTimeCoder
        extends BaseTypeCoder
        implements ISimpleTypeCoder
{

    /** Index for the year within the date array of the cached values */
    protected final int YEAR = 0;

    /** Index for the month within the date array of the cached values */
    protected final int MONTH = 1;

    /** Index for the day within the date array of the cached values */
    protected final int DAY = 2;

    /** Index for the hour within the time array of the cached values */
    protected final int HOUR = 3;

    /** Index for the minute within the time array of the cached values */
    protected final int MINUTE = 4;

    /** Index for the second within the time array of the cached values */
    protected final int SECOND = 5;

    /** Index for the millisecond within the time array of the cached values */
    protected final int MILLISECOND = 6;

    /** Separator string representing ':' */
    protected static final String STR_COLON = ":";

    /** Separator string representing 'T' */
    protected static final String STR_SEPARATOR = "T";

    /** Separator string representing '-' */
    protected static final String STR_HYPHEN = "-";

    /** Separator string representing '.' */
    protected static final String STR_DOT = ".";

    /** Separator string representing 'Z' */
    protected static final String STR_Z = "Z";

    /** Separator string representing '-' */
    protected static final String STR_MINUS = "-";

    /** Separator string representing '+' */
    protected static final String STR_PLUS = "+";

    /** Separator character representing 'Z' */
    protected static final char Z = 'Z';

    /** Separator character representing '+' */
    protected static final char PLUS = '+';

    /** Separator character representing '-' */
    protected static final char MINUS = '-';

    /** Separator character representing '-' */
    protected static final char HYPHEN = '-';

    /** Separator character representing '.' */
    protected static final char DOT = '.';

    /** Separator string representing '0' */
    protected static final String STR_ZERO = "0";

    /** Hyphen used for YMD separation */
    private static final String DASH = "-";

    /** Raw offset of the UTC time zone */
    protected static final Integer UTC_RAW_OFFSET = new Integer(0);

    // UTC time zone
    protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");


    /**
     * This type coder represents a <em>SOAP simple type</em>.  This method
     * returns true.
     *
     * @return boolean  true
     */
    public boolean isSimpleTypeCoder() {
        return true;
    }


    /**
     * This type coder does not represent a <em>SOAP complex type</em>.  This
     * method returns false.
     *
     * @return boolean  false
     */
    public boolean isComplexTypeCoder() {
        return false;
    }


    /**
     * Converts the specified Object (which should be a Date) into a String
     * representing a SOAP date/time value. ISO date has the form
     * "yyy-MM-dd'T'hh:mm:ss.SSSSSSSSSZ", ie: 1999-11-07T19:58:26.543Z
     *
     * @param data the data object to code, specified as an <code>Object</code>
     * @return the String value of the data parameter, formatted for SOAP
     */
    public String encode(Object data) {
        // Strings are passed through unchanged
        if ( data.getClass() == String.class)
        {
            return data.toString();
        }

        Date d = (Date) data;
        // The output has no 'Z' or offset suffix, even though the value is formatted in GMT.
        return DateTimeDT.convertDate(d,"yyyy-MM-dd'T'HH:mm:ss.SSS","GMT");
    }


    /**
     * Converts a String representing a SOAP date/time value into a Date Object.
     * ISO date has the form "yyy-MM-dd'T'hh:mm:ss.SSSSSSSSSZ", ie: 1999-11-07T19:58:26.543Z
     *
     * @param data the String value representing a SOAP dateTime value
     * @return a reference to an Object that is a Date converted from data
     */
    public Object decode(String data) {
        // Slots 0 to 6 are year, month, day, hour, minute, second and millisecond; slots that are
        // never filled stay 0.
        int[] timespace = new int[7];
        // If the date cannot be parsed, -1 is returned and the value is refused with a
        // NumberFormatException, as the other coders do.
        int dateOffset = parseDateInUTC(data,0,timespace);
        if (dateOffset != -1) {
          // The offset returned points at the character before the time, the 'T' separator, so
          // parsing starts one past it. For "2001-08-13T12:13:09" the return is 10 and the time
          // begins at 11.
          parseTimeInUTC(data, dateOffset + 1, timespace);
        } else {
          throw new NumberFormatException(data);
        }
        return getDate(timespace);
    }


    /**
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass() {
        return Date.class;
    }


    /**
     * Parse a date into Java values UTC time.
     * See encode descriptions above for dateTime format
     * @param data the ISO8601 string
     * @param startIndex the character index into data that marks the start date to parse
     * @param timespace to be filled with values corresponding to the Date fields
     * @return startIndex + length (startIndex of time marker ('T' or '::')),
     * or -1 if the date could not be parsed and the current time was used
     */
    protected int parseDateInUTC(String data, int startIndex, int[] timespace) {
        // The search starts at index 1 so a leading minus sign on the year is not taken as the
        // separator.
        int yearOffset = data.indexOf('-',1);
        try {
            timespace[YEAR] = Integer.parseInt(data.substring(startIndex,yearOffset));
            String month = data.substring(yearOffset + 1, yearOffset + 3);
            timespace[MONTH] = Integer.parseInt(data.substring(yearOffset + 1, yearOffset + 3));
            // Month and day must each be exactly two digits. For "1970-9-2" the month substring is
            // "9-", which fails to parse, so decode refuses the value.
            timespace[DAY] = Integer.parseInt(data.substring(yearOffset + 4,yearOffset + 6));
             // convert from 1 based months to 0 based months.
            timespace[MONTH]--;
        } catch (Exception e) {
            Date date = new Date();
            GregorianCalendar cal = new GregorianCalendar(UTC);
            timespace[YEAR] = cal.get(Calendar.YEAR);
            timespace[MONTH] = cal.get(Calendar.MONTH);
            timespace[DAY] = cal.get(Calendar.DATE);
            timespace[HOUR] = cal.get(Calendar.HOUR_OF_DAY);
            timespace[MINUTE] = cal.get(Calendar.MINUTE);
            timespace[SECOND] = cal.get(Calendar.SECOND);
            timespace[MILLISECOND] = cal.get(Calendar.MILLISECOND);
            return -1;
        }
        // This is the index just past the two-digit day, which is where the 'T' separator sits.
        return yearOffset + 6;
    }


    /**
     * Parse the time element of an XML dateTime instance into Java setup time
     * @param data the ISO8601 XML dateTime string
     * @param startIndex the character index into 'data' that marks the start of the time portion.
     * @param timespace to be filled with values corresponding to the Date fields.
     */
    protected void parseTimeInUTC(String data, int startIndex, int[] timespace) {
        try {
            // Hour, minute and second are read at fixed offsets 0-1, 3-4 and 6-7 from the start,
            // with any single separator between them.
            timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex + 2));
            timespace[MINUTE] = Integer.parseInt(data.substring(startIndex + 3, startIndex + 5));
            timespace[SECOND] = Integer.parseInt(data.substring(startIndex + 6, startIndex + 8));
            int zone = startIndex + 8;
            if (data.length() > startIndex + 8 && data.charAt(startIndex + 8) == DOT) {
                int i = startIndex + 9;
                int size = data.length();
                for (; i < size; i++) {
                  char end = data.charAt(i);
                  // The fraction runs until 'Z', '+' or '-'; its first three digits are the
                  // milliseconds, so ".5" gives 500 ms.
                  if (end == 'Z' || end == '+' || end == '-')
                    break;
                }
                timespace[MILLISECOND] = Integer.parseInt((data.substring(startIndex + 9 ,i) + "00").substring(0, 3));
                zone = i;
            }
            // A UTC offset "+hh:mm" or "-hh:mm" is taken off to give GMT.
            if (data.length() >= zone + 6 && (data.charAt(zone) == PLUS || data.charAt(zone) == MINUS)) {
                int sign = data.charAt(zone) == MINUS ? -1 : 1;
                timespace[HOUR] -= sign * Integer.parseInt(data.substring(zone + 1, zone + 3));
                timespace[MINUTE] -= sign * Integer.parseInt(data.substring(zone + 4, zone + 6));
            }
         } catch (Exception e) {
            // If the time cannot be parsed, the parsed date is kept and only the clock fields take
            // the current UTC time.
            GregorianCalendar cal = new GregorianCalendar(UTC);
            timespace[HOUR] = cal.get(Calendar.HOUR_OF_DAY);
            timespace[MINUTE] = cal.get(Calendar.MINUTE);
            timespace[SECOND] = cal.get(Calendar.SECOND);
            timespace[MILLISECOND] = cal.get(Calendar.MILLISECOND);
        }
    }


    /**
     * Convert a Java time representation to a Java Date object in GMT,
     * ignoring the server properties
     *
     * @param timespace Java date and time values.
     */
    protected Date getDate(int[] timespace) {
        Calendar calendar = computeCalendarInUTC(timespace);
        return calendar.getTime();
    }


    /**
     * Compute Calendar value in GMT time zone
     * @param timespace Java date Calendar fields
     */
    protected java.util.Calendar computeCalendarInUTC( int[] timespace) {
        // The calendar is in GMT, so the parsed fields mean GMT wall time whatever the JVM default
        // zone is.
        GregorianCalendar calendar = new GregorianCalendar(UTC);

        // date fields
        calendar.set(Calendar.YEAR,timespace[YEAR]);
        calendar.set(Calendar.MONTH,timespace[MONTH]);
        calendar.set(Calendar.DATE,timespace[DAY]);
        // time fields
        calendar.set(Calendar.HOUR_OF_DAY,timespace[HOUR]);
        calendar.set(Calendar.MINUTE,timespace[MINUTE]);
        calendar.set(Calendar.SECOND,timespace[SECOND]);
        calendar.set(Calendar.MILLISECOND,timespace[MILLISECOND]);

        return calendar;
    }


    /**
     * Main method; used for local testing of this class.
     *
     * @param args array of Java objects to be transformed via decode and encode
     */
    public static void main(String[] args) {
        ISO8601DateTimeCoder coder = new ISO8601DateTimeCoder();

        String[] tests = new String[] {
            "1991-01-01",
            "2001-08-13:12:13:09:99",
            "2000-12-31",
            "1970-9-2",
            "1966-4-23",
            "1850-10-4",
            "1066-5-6",
            "2055-5-5",
            "2222-2-22",
            "0001-12-31"
        };

        for (int i = 0; i < tests.length; i++) {
            try {
                Date date = (Date) coder.decode(tests[i]);
                String en = coder.encode(date);
                System.out.println(tests[i] + "\t round trips to " + en);
            } catch (Exception e) { e.printStackTrace(); }
        }

    }
}
