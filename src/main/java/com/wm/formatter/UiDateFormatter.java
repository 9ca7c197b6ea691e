/*
 * Formats Date or Calendar values as text in one of three styles fixed at creation, with a locale
 * fixed per instance. getInstance validates the style, format(Object) dispatches on the runtime
 * type, and the Calendar path reduces to the Date path.
 */
package com.wm.formatter;

import com.wm.g11n.text.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class UiDateFormatter extends UiFormatter {

    public final static int DATE = 1;
    public final static int TIME = 2;
    public final static int DATETIME = 3;

    private int type;
    private Locale locale;

    private UiDateFormatter(int dType, Locale aLocale) {        
        super();
        this.type = dType;
        this.locale = aLocale;
    }

    public static UiFormatter getInstance(int dType, Locale aLocale) {
        switch(dType) {
            case DATE: 
            case TIME: 
            case DATETIME:
                break;
            default: 
                // Any code other than DATE, TIME or DATETIME fails here, so instances only ever
                // hold one of these three.
                throw new IllegalArgumentException();
        }
        return new UiDateFormatter(dType, aLocale);
    }

    public String format(Object o) throws ParseException {
        if (o instanceof Date) {
            return format((Date)o);
        }
        else if (o instanceof Calendar) {
            return format((Calendar)o);
        }
        else throw new ParseException("", 0);
    }

    public String format(Date d) throws java.text.ParseException {
        String dString = "";
        switch (type) {
            case TIME:
                // TIME uses a fixed 24-hour pattern with milliseconds and zone name, localized
                // through DateUtils.
                dString = DateUtils.getLocalizedStringUsingPattern(d, locale, "HH:mm:ss.SSS z");
                break;
            case DATE:
            case DATETIME:
                String pattern = DateUtils.calculateDatePattern(locale, true);
                TimeZone tz = TimeZone.getDefault();
                GregorianCalendar cal = new GregorianCalendar(tz, locale);
                cal.setTime(d);
                // If the locale pattern has no zone letter in either case, one is appended with no
                // space, so "dd.MM.yyyy HH:mm" becomes "dd.MM.yyyy HH:mmz".
                int idxMili = pattern.indexOf('z');
                if (idxMili == -1)  
                    idxMili = pattern.indexOf('Z');                 
                if (idxMili == -1) 
                    pattern = pattern + "z";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
                // The calendar and the formatter share the JVM default zone, so the printed fields
                // and zone name agree.
                sdf.setTimeZone(tz);
                dString = sdf.format(cal.getTime());
                break;
            case 99:
                dString = DateUtils.getStringFromDate(d, locale);
                break;
            default:
                throw new java.text.ParseException("", 0);
        }
        return dString;
    }

    public String format(Calendar c) throws java.text.ParseException {
        // Only the Calendar's instant is kept, so its own time zone does not affect the output.
        return format(c.getTime());
    }

}
