package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * TimeCoder decodes SOAP time only values serialzed to XML time format, which has the form
 * HH:mm:ss (i.e. 01:01) in local time, or in GMT time with HH:mm:ssZ and
 * with an offset from UTC, HH:mm:ss-Z (i.e. where Z is a negative number e.g. -5 in EST).
 *
 */
public class TimeCoder
        extends BaseTypeCoder
        implements ISimpleTypeCoder
{

  /** Separator String representing ':' */
   public static final String COLON = ":";

  /** String representing '0' */
   public static final String ZERO = "0";

  /** Local time zone; offsets equal to its raw offset are not written out */
  TimeZone defaultTimeZone = TimeZone.getDefault();
  /**
   * This is read once per instance, when it is created. It is the raw offset without daylight
   * saving, which is what encode compares against.
   */
  int defaultOffset = defaultTimeZone.getRawOffset();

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
   * representing a SOAP time point value.  The date specified includes
   * all fields (year, month, day of month, hour, minute, second)
   *
   * If the API is expecting the String type here, then it is passed through as is.
   * @param data the data object to code, specified as an <code>Object</code>
   * @return String value of the data parameter, formatted for SOAP
   */
  public String encode(Object data) {
    if (data instanceof String) {
        return (String) data;
    }
    StringBuffer sb = new StringBuffer();
    if (data instanceof GregorianCalendar) {
        GregorianCalendar cal = (GregorianCalendar) data;
        int i = cal.get(Calendar.HOUR_OF_DAY);
        if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
        sb.append(COLON);
        i = cal.get(Calendar.MINUTE);
        if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
        sb.append(COLON);
        i = cal.get(Calendar.SECOND);
        if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
        i = cal.get(Calendar.MILLISECOND);
        // Milliseconds are zero padded to three digits, so 5 ms comes out as ".005".
        if (i > 0) {
          sb.append(".");
          sb.append(String.valueOf(i + 1000).substring(1));
        }
        // add the offset from UTC when it differs from the local one
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // An offset equal to the local raw offset is left out, so such a value reads back as local
        // time.
        if (offset != defaultOffset) {
          if (offset == 0) {
            sb.append("Z");
          } else {
            // Offsets are in milliseconds: 3600000 per hour and 60000 per minute. For example,
            // -19800000 gives hours -5 and minutes -30, written as "-05:30".
            int hours = offset / 3600000;
            Integer H = new Integer(hours > 0 ? hours : -hours);
            int minutes = (offset % 3600000 /60000);
            Integer M = new Integer(minutes > 0 ? minutes : -minutes);
            if (offset > 0) {
              sb.append("+");
            } else {
              sb.append("-");
            }
            if (hours < 10 && hours > -10) {
              sb.append(ZERO);
            }
            sb.append(H.toString());
            sb.append(COLON);
            if (minutes < 10 && minutes > -10) {
              sb.append(ZERO);
            }
            sb.append(M.toString());
          }
        }
    } else {
      if (data instanceof Date) {
       Date d = (Date) data;
       // These Date getters use the JVM default time zone, and no offset or milliseconds are
       // written.
       int i = d.getHours();
       if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
        sb.append(COLON);
        i = d.getMinutes();
        if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
        sb.append(COLON);
        i = d.getSeconds();
        if (i < 10) {
          sb.append(ZERO);
        }
        sb.append(String.valueOf(i));
      }
    }
    return sb.toString();
  }

  /**
   * Converts a String representation of a SOAP time point value into a Java
   * <code>GregorianCalendar</code> Object.
   *
   * @param data the String value to de-code to a Java Object
   * @return Object as a reference to a GregorianCalendar set to 1899-12-30 with
   *  the parsed time.  If the String carries a UTC offset or 'Z', the calendar's
   *  time zone is set accordingly; otherwise the local time zone is kept.
   */
  public Object decode(String data) {
    int hour = 0;
    int minute = 0;
    int second = 0;
    int millis = 0;
    int addHours = 0;
    int addMinutes = 0;
    String tz = null;
    String gmt = null;
    // get the GMT time value
    int dash = data.indexOf("-");// start of GMT -05:00 spec
    int Z = data.indexOf("Z");
    if (Z > 0) {
      data = data.substring(0,Z);
      gmt = "+0:0";
    }
    // When both 'Z' and '-' appear, the '-' branch runs after the 'Z' branch and overwrites gmt.
    if (dash > 0) {
      gmt = data.substring(dash);
      tz = data.substring(dash+1);
      data = data.substring(0,dash);
      int colon = tz.indexOf(":");
      // The addHours and addMinutes values are computed but never applied. Only the gmt string
      // sets the zone, and parseInt fails if the offset has no colon.
      addHours = 0 - Integer.parseInt(tz.substring(0,colon));
      addMinutes = 0 - Integer.parseInt(tz.substring(colon+1));
    } else {
      dash = data.indexOf("+");// start of GMT +05:00 spec
      if (dash > 0) {
        gmt = data.substring(dash);
        tz = data.substring(dash+1);
        data = data.substring(0,dash);
        int colon = tz.indexOf(":");
        addHours = Integer.parseInt(tz.substring(0,colon));
        addMinutes = Integer.parseInt(tz.substring(colon+1));
      }
    }
    // parse the time
    int colon = data.indexOf(":");
    // Without any colon, every field stays 0 and the result is midnight.
    if (colon > 0) {
      hour = Integer.parseInt(data.substring(0,colon));
      data = data.substring(colon+1); // trim the first number
      colon = data.indexOf(":");
      minute = Integer.parseInt(data.substring(0,colon));
      data = data.substring(colon+1); // trim the 2nd number
      colon = data.indexOf(".");// check for milliseconds
      if (colon > 0) {
        second = Integer.parseInt(data.substring(0,colon));
        // The fraction is read as milliseconds, so ".678" adds 678 ms and ".5" adds 500 ms; digits
        // after the third are dropped.
        millis = Integer.parseInt((data.substring(colon+1) + "00").substring(0, 3));
      } else {
        second = Integer.parseInt(data);
      }
    }
    // fixed placeholder date for a time-only value
    GregorianCalendar cal = new GregorianCalendar(1899,11,30,
                                                  hour,minute,second);
    if (gmt != null) {
      // The offset text is used as-is, for example "GMT-05:00" or "GMT+0:0". If TimeZone cannot
      // recognize it, it gives back GMT.
      String tzstr = "GMT" + gmt;
      TimeZone t = TimeZone.getTimeZone(tzstr);
      // Setting the zone after the fields are set in the local zone keeps the same instant rather
      // than the same wall time, so the displayed fields shift unless the local zone matches.
      cal.setTimeZone(t);
    }
    if (millis > 0) {
      cal.add(Calendar.MILLISECOND,millis);
    }
    return cal;

  }


  /**
   * Returns the Java class handled by this coder.
   */
   public Class getJavaClass() {
     return GregorianCalendar.class;
   }


  /**
   * Main method; used for local testing of this class.
   *
   * @param args not used
   */
  public static void main(String[] args) {
    TimeCoder tc = new TimeCoder();
    DateTimeCoder dtc = new DateTimeCoder();
    System.out.println(TimeZone.getDefault().toString());
    String[] tests = new String[] { "02:03:04",
                                    "12:13:14",
                                    "5:6:7",
                                    "23:23:23-05:00",
                                    "02:03:04.678",
                                    "02:03:04",
                                    "0:0:0",
                                    "24:1:2",
                                    "3:4:5-05:00",
                                    "3:4:5+06:00",
                                    "2:2:2-2:0",
                                    "3:3:3-5:30",
                                    "4:4:4Z",
                                    "5:5:5+1:1",
                                    "7:7:7+23:59",
                                    "8:8:8-23:59"
    };
    for (int i = 0; i < tests.length; i++) {
      try {
        GregorianCalendar d = (GregorianCalendar) tc.decode(tests[i]);
        String en = dtc.encode(d);
        System.out.println(tests[i] + "\t round trips to:  " + en);
      } catch (Exception e) { e.printStackTrace(); }
    }
  }
}
