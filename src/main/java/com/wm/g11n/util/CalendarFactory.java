package com.wm.g11n.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import com.ibm.icu.util.ULocale;

/**
 * Creates calendars by the IDs of resources.CalendarDisplayNames. "Java" is the JDK's Gregorian
 * calendar; the others are ICU calendars.
 */
public class CalendarFactory {

	/** ID, ICU calendar type, JDK calendar type. */
	private static final String[][] ms_Types = {
		{"Java", "gregorian", "gregory"},
		{"Gregorian", "gregorian", "gregory"},
		{"Arabic", "islamic-civil", "gregory"},
		{"Hebrew", "hebrew", "gregory"},
		{"Buddhist", "buddhist", "buddhist"},
		{"Chinese", "chinese", "gregory"},
		{"Japanese", "japanese", "japanese"},
		{"Islamic", "islamic", "gregory"}
	};

	public static String getDefaultCalendarID() {
		return "Gregorian";
	}

	public static boolean isValidID(String p_id) {
		return ArrayUtils.contains(ms_Types, p_id);
	}

	public static com.ibm.icu.util.Calendar getICUInstance(String p_id, Locale p_loc, TimeZone p_tz)
		throws InstantiationException {
		int i = ArrayUtils.getIndex(ms_Types, p_id);
		if (i == -1)
			throw new InstantiationException(p_id);
		// Null locale and zone fall back to the defaults, so only the ID can fail.
		if (p_loc == null) p_loc = Locale.getDefault();
		if (p_tz == null) p_tz = TimeZone.getDefault();
		// The ICU type goes in as the locale's calendar keyword. For example, "Arabic" gives
		// islamic-civil.
		ULocale loc = ULocale.forLocale(p_loc).setKeywordValue("calendar", ms_Types[i][1]);
		// The JDK zone is passed to ICU by its ID.
		return com.ibm.icu.util.Calendar.getInstance(com.ibm.icu.util.TimeZone.getTimeZone(p_tz.getID()), loc);
	}

	/** The calendar of the ID in the default locale and time zone; an unknown ID throws IllegalArgumentException. */
	public static com.ibm.icu.util.Calendar getICUInstance(String p_id) {
		try {
			return getICUInstance(p_id, Locale.getDefault(), TimeZone.getDefault());
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(p_id);
		}
	}

	/** A JDK calendar; IDs the JDK has no calendar for give the Gregorian calendar. */
	public static java.util.Calendar getInstance(String p_id) {
		int i = ArrayUtils.getIndex(ms_Types, p_id);
		// An unknown ID also gets the Gregorian calendar, unlike getICUInstance, which throws.
		return new java.util.Calendar.Builder().setCalendarType(i == -1 ? "gregory" : ms_Types[i][2])
			.setInstant(System.currentTimeMillis()).build();
	}

	public static Iterator getAvailable() {
		List ids = new ArrayList();
		for (int i = 0; i < ms_Types.length; i++)
			ids.add(ms_Types[i][0]);
		return ids.iterator();
	}

	public static String getDisplayName(String p_id, Locale p_loc) {
		try {
			// A missing bundle or key gives the ID itself as the name.
			return wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarDisplayNames", p_loc).getString(p_id);
		} catch (Exception e) {
			return p_id;
		}
	}
}
