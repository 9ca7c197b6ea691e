package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> for date resources that aren't
 * meant to be localized. The date patterns aren't standardized enough
 * to be localized so they're placed here instead.
 */
public class DateUtilsNXLMessages extends ListResourceBundle {

    /**
     * Returns fixed date patterns that are the same in every locale.
     */
    protected Object[][] getContents() { return contents; }

    /**
     * Pattern lists are String arrays, so callers must cast. The candidate patterns run from most
     * specific to least, from fractional seconds with a zone down to none, and end with the ISO
     * form. Keys "1" to "3" list date field order: year-month-day, month-day-year and
     * day-month-year.
     */
    private static Object[][] contents = {
	/**
	    "Canonical" Date format.
	*/
	{"invariantGmtDatePatternNXL", "yyyy/MM/dd HH:mm:ss.SS z"},
	/**
	     Pattern that appends Z to the time value to denote UTC time.
	*/
	 {"invariantGmtDateTimePatternNXL","yyyy/MM/dd HH:mm:ss.SS'Z'"},

	{"invariantGmtPatternsNXL", new String[] {
	    "yyyy/MM/dd HH:mm:ss.SS z",
	    "yyyy-MM-dd HH:mm:ss.SS z",
	    "yyyy/MM/dd HH:mm:ss z",
	    "yyyy-MM-dd HH:mm:ss z",
	    "yyyy/MM/dd HH:mm:ss",
	    "yyyy-MM-dd HH:mm:ss",
	    "yyyy-MM-dd'T'HH:mm:ss'Z'"
	}},
	//ISO-8601 formatter pattern String, cannot be localized.
     	{ "iso8601DatePatternNXL", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" },

	{"fallback_date_string_ymd", "yyyy-MM-dd"},

	{"1", new String[] {"year", "month", "day",  "hour", "minute", "sec", "msec", "tz"}},
	{"2", new String[] {"month", "day", "year", "hour", "minute", "sec", "msec", "tz"}},
	{"3", new String[] {"day", "month", "year", "hour", "minute", "sec", "msec", "tz"}}

    };

}
