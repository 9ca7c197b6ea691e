package com.wm.util.xform;

import com.wm.util.Config;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class of static utility functions for formatting and building dates.
 */
public class DateTimeDT {

  /**
   * Converts a date string to a specified format
   *
   * @param inDate      The date feed-in
   * @param inFormat    The currently specified format of the date feed-in
   * @param outFormat   The target format to convert to
   *
   * @return            The date translated to the target format
   *
   */
  public static String dateTimeFormat ( String inDate, String inFormat,
    String outFormat )
  {
    // Uses the JVM default locale, so month and day names in both patterns follow the server's
    // locale.
    return dateTimeFormat(inDate, inFormat, outFormat, Locale.getDefault());
  }

  /**
   * Returns the input unchanged when it is null or empty, and null when the input does not parse
   * with inFormat. Parsing starts at position 0 and stops where the pattern ends, so trailing text
   * after a match is ignored rather than rejected.
   */
  public static String dateTimeFormat ( String inDate, String inFormat,
    String outFormat, Locale loc )
  {
    if (inDate == null || inDate.length() == 0)
      return inDate;

    if (loc == null)
      loc = Locale.getDefault();

    SimpleDateFormat currentForm = new SimpleDateFormat (inFormat, loc);
    SimpleDateFormat newForm = new SimpleDateFormat (outFormat, loc);

    // The window is replaced only while the property reads "false", which is also the default when
    // it is unset. Any other value keeps SimpleDateFormat's own two-digit-year window.
    if ( Config.getProperty("false", "watt.server.pubDateTimeFormat.javaSlidingWindow").equals("false") )
    {
      // Two-digit years are read as falling in the 100 years that start 50 years ago.
      Calendar c = Calendar.getInstance();
      // The window starts 50 years before now, counting from the current month and day. If the
      // current year is 2030, "79" parses as 1979 and "81" parses as 2081, depending on the day.
      c.set(Calendar.YEAR, c.get(Calendar.YEAR)-50);
      currentForm.set2DigitYearStart(c.getTime());
    }

    // The non-throwing parse overload returns null on failure instead of throwing ParseException.
    // The caller sees that null unchanged.
    Date d = currentForm.parse (inDate, new ParsePosition (0));
    if (d == null)
      return null;

    return newForm.format (d);
  }

  /**
   * Returns the current time in a given timezone and format.
   *
   * @param pattern     The format pattern to format the date and time
   * @param timeZoneID  The timezone to use
   * @return            The date and time
   */
  public static String currentDate ( String pattern, String timeZoneID )
  {
    // A null locale makes the formatter use the JVM default locale.
    return currentDate (pattern, timeZoneID, null);
  }

  public static String currentDate ( String pattern, String timeZoneID, Locale loc )
  {
    return convertDate (new Date(), pattern, timeZoneID, loc);
  }

  /**
   * Converts a Date object and returns it in a given timzeone and format.
   *
   * @param dt          The Date object to format
   * @param pattern     The format pattern to format the date and time
   * @param timeZoneID  The timezone to use
   * @return            The date and time
   */
  public static String convertDate ( Date dt, String pattern, String timeZoneID)
  {
    return convertDate (dt, pattern, timeZoneID, null);
  }

  /**
   * A null timeZoneID, or a lookup that yields no zone, formats in the JVM default zone.
   * TimeZone.getTimeZone returns GMT, not null, for an unknown ID, so a misspelled ID formats in
   * GMT.
   */
  public static String convertDate ( Date dt, String pattern, String timeZoneID,  Locale loc )
  {
    SimpleDateFormat sdf;

    if (loc == null)
      sdf = new SimpleDateFormat(pattern);
    else
      sdf = new SimpleDateFormat(pattern, loc);

    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);


    if (tz == null)
      sdf.setTimeZone(TimeZone.getDefault());
    else
      sdf.setTimeZone(tz);

    return sdf.format(dt);
  }

  /**
   * Converts date fields into a formatted date - everything except the time.
   * Fields left null or empty keep the current date's value.
   *
   * @param pattern     e.g. yyyy-MM-dd
   * @param year        The year, two-digit years are expanded
   * @param month       The month, starting at 1
   * @param dayofmonth  The day of the month
   * @param timeZoneID  e.g. GMT, EST, etc.
   */
  public static String dateBuild ( String pattern, String year, String month, String dayofmonth, String timeZoneID )
  {
    return dateBuild(pattern, year, month, dayofmonth, timeZoneID, null);
  }

  /**
   * Fields are set on a calendar holding the current instant, so the time of day, and any date
   * field left empty, come from now. Non-numeric fields throw NumberFormatException. The calendar
   * is lenient, so out-of-range values roll over: month "13" becomes January of the next year.
   */
  public static String dateBuild ( String pattern, String year, String month, String dayofmonth, String timeZoneID, Locale loc )
  {
    if (pattern == null)
      return null;

    if (loc == null)
      loc = Locale.getDefault();

    Calendar cal = Calendar.getInstance();

    // Start with the current date & time
    cal.setTime(new Date());

    if (year != null && year.length() != 0)
    {
      // Expansion depends on the digit count of the text, not on its value. "05" and "5" are
      // expanded, while "005" stays year 5.
      int iYear = Integer.parseInt(year);
      if (year.length() <= 2)
        iYear = convertTwoDigitYear(iYear);

      cal.set(Calendar.YEAR, iYear);
    }

    // The month field counts from 1 here, and Calendar.MONTH counts from 0.
    if (month != null && month.length() != 0)
      cal.set(Calendar.MONTH, Integer.parseInt(month)-1);

    if (dayofmonth != null && dayofmonth.length() != 0)
      cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayofmonth));

    SimpleDateFormat sdf = new SimpleDateFormat(pattern, loc);

    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);

    // The calendar was filled in the JVM default zone but is printed in tz. A date near midnight
    // can therefore show a different day in the output.
    if (tz == null)
      sdf.setTimeZone(TimeZone.getDefault());
    else
      sdf.setTimeZone(tz);

    return sdf.format(cal.getTime());
  }

  /**
   * Converts date and time fields into a formatted date.
   * Empty date fields keep the current date's value, empty time fields become 0.
   *
   * @param pattern     e.g. yyyy-MM-dd_HH:mm:ss
   * @param year        The year, two-digit years are expanded
   * @param month       The month, starting at 1
   * @param dayofmonth  The day of the month
   * @param hour        The hour of the day
   * @param minute      The minute
   * @param second      The second
   * @param millis      The millisecond
   * @param timeZoneID  e.g. GMT, EST, etc.
   */
  public static String dateTimeBuild ( String pattern, String year, String month, String dayofmonth, String hour, String minute, String second, String millis, String timeZoneID )
  {
    return dateTimeBuild(pattern, year, month, dayofmonth, hour, minute, second, millis, timeZoneID, null);
  }

  public static String dateTimeBuild ( String pattern, String year, String month, String dayofmonth, String hour, String minute, String second, String millis, String timeZoneID, Locale loc )
  {
    if (pattern == null)
      return null;

    if (loc == null)
      loc = Locale.getDefault();

    // Empty time fields become 0 rather than the current time. Empty date fields keep today's
    // values.
    Calendar cal = Calendar.getInstance(loc);

    // Start with the current date & time
    cal.setTime(new Date());

    if (year != null && year.length() != 0)
    {
      int iYear = Integer.parseInt(year);
      if (year.length() <= 2)
        iYear = convertTwoDigitYear(iYear);

      cal.set(Calendar.YEAR, iYear);
    }

    if (month != null && month.length() != 0)
      cal.set(Calendar.MONTH, Integer.parseInt(month)-1);

    if (dayofmonth != null && dayofmonth.length() != 0)
      cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayofmonth));

    if (hour != null && hour.length() != 0)
      cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
    else
      cal.set(Calendar.HOUR_OF_DAY, 0);

    if (minute != null && minute.length() != 0)
      cal.set(Calendar.MINUTE, Integer.parseInt(minute));
    else
      cal.set(Calendar.MINUTE, 0);

    if (second != null && second.length() != 0)
      cal.set(Calendar.SECOND, Integer.parseInt(second));
    else
      cal.set(Calendar.SECOND, 0);

    if (millis != null && millis.length() != 0)
      cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
    else
      cal.set(Calendar.MILLISECOND, 0);

    SimpleDateFormat sdf = new SimpleDateFormat(pattern, loc);

    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);

    if (tz == null)
      sdf.setTimeZone(TimeZone.getDefault());
    else
      sdf.setTimeZone(tz);

    return sdf.format(cal.getTime());
  }

  /**
   * Method to format a dateTime for output
   */
  public static String dateTimeFormat(long when, String format) {
    // first create a Date object for the passed in values
    Date d = new Date(when);

    // then format the Date
    SimpleDateFormat sdf = new SimpleDateFormat(format);

    // finally return the data in the new format
    return sdf.format(d);
  }

  /**
   * Create a dateTime value for the given date and format, in the default timezone.
   */
  public static long dateTimeBuild(String dateTime, String format) {
    // create a Date object in the given format, using the default timezone
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    // Returns -1 on parse failure. That value is also the valid instant one millisecond before the
    // epoch, so callers cannot tell the two apart.
    sdf.setTimeZone(TimeZone.getDefault());
    Date d = sdf.parse(dateTime, new ParsePosition(0));

    // return the Date value as a long, or -1 if failed
    return (d != null ? d.getTime() : -1);
  }

  /**
   * Expands a 2 digit year to the year within 49 years before
   * or 50 years after the current year.
   */
  private static int convertTwoDigitYear(int yy) {
    // Only values above 100 pass through. The value 100 itself is treated as a two-digit year: in
    // 2030 it gives 2130, then 2030.
    if (yy > 100)
      return yy;

    // Determine what CCYY value is most appropriate
    // CC is century, YY is 2 digit year

    // Starting point will be current year
    int thisCCYY = Calendar.getInstance().get(Calendar.YEAR);

    // Split this year into CC
    int thisCC = thisCCYY/100;
    // And add YY
    int CCYY = thisCC*100 + yy;

    // Now see if CCYY is within 49 years before or 50 years after this year
    int delta = CCYY-thisCCYY;
    // This keeps the result in the range thisCCYY-49 to thisCCYY+50. In 2030, 81 gives 2081, which
    // becomes 1981, and 79 gives 2079, which stays. This window starts from the year alone and
    // differs slightly from the parse window in dateTimeFormat.
    if (delta > 50)
      CCYY -= 100;
    else if (delta < -49)
      CCYY += 100;

    return CCYY;
  }

}
