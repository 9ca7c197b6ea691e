package com.wm.g11n.ui;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 *  A TimeZoneInfo object contains the name of it's associated
 * TimeZone class object; a pointer to the TimeZone object itself;
 * it's locale of origin (useful for sorting and/or naming, but by
 * itself carries no other meaning); and exports methods that 
 * facilitate the sorting, comparison, and naming of timezones
 * associated with this object.
 *
 */

public class TimeZoneInfo implements Comparator, Comparable {
	private String name;
	private TimeZone tz;
	private Locale locale;
	/**
	 * Arguments are {0} city or name, {2} whole hours and {3} minutes; the +00;-00 subpattern puts
	 * the sign on the hours, e.g. hours -3 and minutes 30 give "GMT-03:30".
	 */
	private static final String pattern = "{0} [GMT{2,number,+00;-00}:{3,number,00}]";

	/**
	 * Constructor
	 *
	 * @name the TimeZone's name  (i.e.,  'America/Los_Angeles')
	 * @t the TimeZone object that is associated with this object
	 *
	 * The locale used by this TimeZne is the current default locale.
	 */
	
	public TimeZoneInfo(String val, TimeZone t) { 
		this(val, t, Locale.getDefault());
	}

	/**
	 * Constructor
	 *
	 * @name the TimeZone's name  (i.e.,  'America/Los_Angeles')
	 * @t the TimeZone object that is associated with this object
	 * @l the locale used to name this TimeZone
	 *
	 */
	public TimeZoneInfo(String val, TimeZone t, Locale l) { 
		name = val; 
		tz = t; 
		locale = l; 
	}

	/**
	 * @return bare name (in English; no locale used here) of this TimeZone (excludes city)
	 * 
	 */

	public String getName() { return name; }

	/**
	 * @return the locale of origin of this object
	 */

	public Locale getLocale() { return locale; }

	/**
	 * @return the TimeZone object associated with this TimeZoneInfo object
	 */

	public TimeZone getTimeZone() { return tz; }

	/**
	 * @return the raw offset for this TimeZone
	 */

	public int getOffset() { 
		if (tz == null) return 0;
		return tz.getRawOffset(); 
	}

	/**
	 * @return the result of the tz.useDaylightTime() method, or 
	 * false if no TimeZone is associated with this object
	 */

	public boolean getDaylightTime() {
		if (tz == null) return false;
		return tz.useDaylightTime();
	}

	/**
	 * @return the display name associated with this object,
	 * using the default locale
	 */

	public String getDisplayName() { 
		return getDisplayName(Locale.getDefault()); 
	}

	/**
	 * @return the display name associated with this object,
	 * using the provided locale
	 */

	public String getDisplayName(Locale l) {
		// A group entry has no TimeZone, so its assigned name stands in for the display name.
		if (tz == null) return name;
		return tz.getDisplayName(false, TimeZone.LONG, l);
	}

	/**
	 * @return the display string associated with this object,
	 * using the provided locale
	 *
	 * TimeZoneInfo.toString returns all of the information
	 * returned by TimeZoneInfo.getDisplayString, but in the
	 * default locale.
	 */

	public String getDisplayString(Locale l) {
		if (tz == null) return name;
		String City = "";
		int cityPos;
		// Only an ID with a slash after its first character yields a city, taken as everything
		// after the first slash: "America/Argentina/Buenos_Aires" gives "Argentina/Buenos Aires".
		if ((cityPos = tz.getID().indexOf("/")) > 0) {
			City = tz.getID().substring(cityPos+1);
			City = City.replace('_',' ');
		}
		Object[] arguments = new Object[] { City, getDisplayName(l), 
			new Integer(getOffsetHoursPortion()), 
			new Integer(getOffsetMinutesPortion()) };
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * @return the portion of the offset that represents the
	 * integer number of hours that different from UTC 
	 */
		
	public int getOffsetHoursPortion() {
		// Integer division truncates toward zero: a raw offset of -12600000 ms (-3:30) gives -3,
		// not -4.
		return getOffset()/ (60 * 60 * 1000);
	}

	/**
	 * @return the portion of the offset that represents the
	 * integer number of minutes that different from UTC, factoring
	 * out the hours that differe from UTC
	 *
	 * The result is always non-negative, so that in combination with
	 * getOffsetHoursPortion negative fractional offsets display
	 * correctly (e.g., GMT-03:30).
	 */

	public int getOffsetMinutesPortion() {
		// The remainder keeps the sign of the offset: -12600000 / 60000 = -210, and -210 % 60 =
		// -30, which is then turned into 30.
		int mins = getOffset() / (60 * 1000) % 60;
		mins = (mins < 0) ? -mins : mins;
		return mins;
	}

	/**
	 * @return the ID of the TimeZone object that is associated with
	 * this object
	 */

	public String getID() { 
		if (tz == null) return name;
		return tz.getID(); 
	}

	/**
	 * @return a String in the default locale representing the offset and name
	 */

	public String toString() {
		// Group entries print as their bare name, which is the text a tree cell shows for them.
		if (tz == null) return name;
		Object[] arguments = new Object[] { name, getDisplayName(),
			new Integer(getOffsetHoursPortion()), 
			new Integer(getOffsetMinutesPortion()) };
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * This is a notably lenient comparison that may not pass 
	 * most smoke tests, but is handy when performing lots of
	 * dynamic comparisons.
	 *
	 * @return true if called with an argument that has the same
	 * ID as this object's associated TimeZone
	 * 
	 */

	public boolean zoneEquals(TimeZone t) {
		// The argument must not be null once a TimeZone is present, since its ID is read directly.
		if (tz == null) return false;
		if (tz.getID().equals(t.getID())) return true;
		return false;
	}

	/**
	 * Compare objects of this type; implementation of the Comparator
	 * interface.
	 *
	 * @obj one TimeZoneInfo object to compare
	 * @obj1 another TimeZoneInfo object to compare
	 *
	 * @return -1 if obj sorts before obj1; 0 if they are equal; 1 if obj
	 * sorts after obj1.
	 *
	 * A TimeZoneInfo object with a higher offset sorts first; two objects
	 * with the same offset are ordered by their assigned names. Objects of
	 * other types are compared by their string representations.
	 */

	public int compare(Object obj, Object obj1) {
		// Entries without a TimeZone all have offset 0, so group keys in a TreeMap sort by name
		// alone. Two entries with equal offset and name compare as 0 and count as the same TreeMap
		// key.
		if (obj instanceof TimeZoneInfo && obj1 instanceof TimeZoneInfo) {
			TimeZoneInfo zone = (TimeZoneInfo)obj;
			TimeZoneInfo zone_a = (TimeZoneInfo)obj1;
			int offset = zone.getOffset();
			int offset_a = zone_a.getOffset();
			if (offset == offset_a)
				return (zone.getName().compareTo(zone_a.getName()));
			// Higher offsets come first: GMT+05:00 sorts before GMT-03:00.
			if (offset > offset_a) return -1;
			return 1;
		}
		return obj.toString().compareTo(obj1.toString());
	}

	/**
	 *  Compare objects of this type; implementation of the Comparable
	 * interface. For another TimeZoneInfo object this has the same
	 * meaning as the 'compare' method of this class; other objects are
	 * compared by name against their string representation.
	 *
	 * @obj one TimeZoneInfo object to compare
	 *
	 * @return -1 if this sorts before obj; 0 if they are equal; 1 if this
	 * sorts after obj
	 */

	public int compareTo(Object obj) {
		// TreeMap keys use this natural ordering, so it must stay consistent with compare.
		if (obj instanceof TimeZoneInfo)
			return compare(this, obj);
		return getName().compareTo(obj.toString());
	}
}
