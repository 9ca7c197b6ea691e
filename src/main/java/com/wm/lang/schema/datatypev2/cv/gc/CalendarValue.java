/*
 * Base for date, time and duration canonical values stored as a map of named fields.
 * setCanonicalValue checks the lexical form against the subclass pattern, has the subclass split
 * it into fields, and rejects days beyond the month's length. Every comparison reparses the other
 * value's string with this instance's toFieldValues and calls compareTo, which shifts both maps to
 * UTC through normalize and addDurationToDateTime, then compares fields from year down to second.
 * When only one side has a time zone, the other is tried at both extreme offsets, and the result
 * is INDETERMINATE if neither attempt settles the order.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.util.GregorianCalendar;

/**
 * Calendar and Date base canonical value classes
 */
public abstract class CalendarValue extends CanonicalValue implements Datatype2Keys {

	/**
	 * Field map read under the names in fieldKeys plus dateTimeZone and dateIsUTC; filled by
	 * setCanonicalValue.
	 */
	Values _value = null;

	/**
	 * Lexical form returned by toString; recorded only once the pattern and validity checks have
	 * passed.
	 */
	String _lexRep = null;

	/**
	 * Default passed to getInt so addDurationToDateTime can tell an absent year from year 0.
	 */
	static final int NOT_A_YEAR = -5000;

	static final int INDETERMINATE = 5000; // result when two values cannot be ordered

	/**
	 * Ordered from most to least significant for fieldCompare; index 5, the seconds, is compared
	 * as a double.
	 */
	static final String[] fieldKeys = { "dateyear", "dateMonth", "dateDay",
			"dateHour", "dateMinute", "dateSecond" };

	/**
	 * Shared instance used only for its leap-year test.
	 */
	private final static GregorianCalendar calendar = new GregorianCalendar();

	/**
	 * Days per month indexed by month number, with index 0 unused; February is -1 so isValid
	 * decides it by leap year.
	 */
	private final static int[] monthToMaxDays = { 0, 31, -1, 31, 30, 31, 30,
			31, 31, 30, 31, 30, 31 };

	public void setCanonicalValue(String lexRep) throws NSException {
		if (checkPattern(lexRep)) {
			try {
				_value = toFieldValues(lexRep);
				boolean valid = isValid(_value);
				if (!valid)
					throw new NSException(DatatypeMessageBundle.class,
							DatatypeMessageBundle.INVALID_VALUE, "");
				_lexRep = lexRep;
			} catch (NSException e) {
				// Parsing and validity failures are rethrown as a new NSException carrying the
				// original's text.
				throw new NSException(e.toString());
			}
		} else
			throw new NSException(DatatypeMessageBundle.class,
					DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");

	}

	/**
	 * 
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if this value is greaterThan otherValue anything else false
	 */
	public boolean greaterThan(CanonicalValue cValue) {
		// The other value is reparsed with this subclass's toFieldValues, so its string must be
		// parseable as this type. INDETERMINATE is neither 1 nor -1, so unordered pairs give
		// false; unlike the other comparisons, any exception here yields false.
		if (cValue == null || _value == null || cValue.toString() == null)
			return false;
		else {
			try {
				Values value = this.toFieldValues(cValue.toString());
				int i = compareTo(_value, value);
				if (i == 1)
					return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if this value is lessThan otherValue anything else false
	 */
	public boolean lessThan(CanonicalValue cValue) {
		// An INDETERMINATE result, such as a zoned and an unzoned time less than 14 hours apart,
		// makes this false.
		if (cValue == null || _value == null || cValue.toString() == null)
			return false;
		else {
			try {
				Values value = this.toFieldValues(cValue.toString());
				int i = compareTo(_value, value);
				if (i == -1)
					return true;
			} catch (NSException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if this value is greater than or equal to otherValue
	 *         anything else false
	 */
	public boolean greaterThanOrEqualTo(CanonicalValue cValue) {
		if (cValue == null || _value == null || cValue.toString() == null)
			return false;
		else {
			try {
				Values value = this.toFieldValues(cValue.toString());
				int i = compareTo(_value, value);
				if (i == 1 || i == 0)
					return true;
			} catch (NSException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if this value is lessThanOrEqualTo otherValue anything else
	 *         false
	 */
	public boolean lessThanOrEqualTo(CanonicalValue cValue) {
		if (cValue == null || _value == null || cValue.toString() == null)
			return false;
		else {
			try {
				Values value = this.toFieldValues(cValue.toString());
				int i = compareTo(_value, value);
				if (i == -1 || i == 0)
					return true;
			} catch (NSException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if both values point to the same instant (e.g 2001-04-21Z
	 *         and 2001-04-21-05:00 interpreted to be equal)
	 */
	public boolean equals(CanonicalValue cValue) {
		if (cValue == null || _value == null || cValue.toString() == null)
			return false;
		else {
			try {
				Values value = toFieldValues(cValue.toString());
				int result = compareTo(_value, value);
				if (result == 0)
					return true;
			} catch (NSException e) {
				return false;
			}
		}
		return false;
	}

	public String toString() {
		return _lexRep;
	}

	abstract Values toFieldValues(String lexRep) throws NSException;

	abstract PlugableRegex getPattern();

	/**
	 * Check lexRep matches pattern of this instance
	 * 
	 * @param lexRep
	 *            The lexical representation of the date time
	 * @return true if lexRep matches, else false
	 */
	public boolean checkPattern(String lexRep) throws NSException {
		// If the subclass supplies no pattern nothing matches, so setCanonicalValue rejects every
		// input.
		PlugableRegex pattern = getPattern();
		if (pattern != null)
			return pattern.match(lexRep);
		else
			return false;
	}

	protected static int compareTo(Values first, Values second)
			throws NSException {

		// clone the input values before messing with it
		Values p = (Values) first.clone();
		// Both maps are cloned because normalize removes dateTimeZone from the map it is given.
		Values q = (Values) second.clone();
		// normalize the two input values to UTC
		try {
			p = normalize(p);
			q = normalize(q);
		} catch (NSException e) {
			throw new NSException(e.toString());
		}

		boolean pIsUtc = p.getBoolean("dateIsUTC");
		boolean qIsUtc = q.getBoolean("dateIsUTC");

		int j;

		// compare the input values
		if ((pIsUtc && qIsUtc) || (!pIsUtc && !qIsUtc)) // both in UTC or both without a time zone
			return fieldCompare(p, q);
		else if ((pIsUtc && !qIsUtc)) { // p is in UTC whereas q has no time zone
			// q has no zone; placing it at -14:00 gives its latest possible UTC instant, so if p
			// is still later, p is surely greater. This probe reuses q itself, but normalize
			// removes the added zone key from q, so the clone below again lacks a zone.
			Values qClone = q;
			qClone.put("dateTimeZone", "-14:00");
			qClone = normalize(qClone);
			j = fieldCompare(p, qClone);
			if (j == 1)
				return j;
			// At +14:00 q takes its earliest instant, and p is surely smaller only if it falls
			// before that. For p = 2000-01-01T12:00Z and unzoned q = 2000-01-01T00:00, q spans
			// 1999-12-31T10:00Z to 2000-01-01T14:00Z, so neither probe decides and INDETERMINATE
			// is returned.
			qClone = (Values) q.clone();
			qClone.put("dateTimeZone", "14:00");
			qClone = normalize(qClone);
			j = fieldCompare(p, qClone);
			if (j == -1)
				return j;
			return INDETERMINATE;
		} else { // if p is not in utc whereas q is
			// Mirror case: p has no zone, so its latest instant must be before q to return -1, and
			// its earliest must be after q to return 1.
			Values pClone = p;
			pClone.put("dateTimeZone", "-14:00");
			pClone = normalize(pClone);
			j = fieldCompare(pClone, q);
			if (j == -1)
				return j;
			pClone = (Values) p.clone();
			pClone.put("dateTimeZone", "14:00");
			pClone = normalize(pClone);
			j = fieldCompare(pClone, q);
			if (j == 1)
				return j;
			return INDETERMINATE;
		}
	}

	/**
	 * Keys missing on both sides are skipped, and a key present on only one side makes the pair
	 * unordered. The first differing field decides the result; 0 means every present field
	 * matched.
	 */
	private static int fieldCompare(Values p, Values q) throws NSException {
		for (int i = 0; i < fieldKeys.length; i += 1) {
			if (p.get(fieldKeys[i]) != null || q.get(fieldKeys[i]) != null) {
				if ((p.get(fieldKeys[i]) == null && q.get(fieldKeys[i]) != null)
						|| (p.get(fieldKeys[i]) != null && q.get(fieldKeys[i]) == null))
					return INDETERMINATE;
				if (i != 5) {
					if ((p.getInt(fieldKeys[i]) - q.getInt(fieldKeys[i])) < 0)
						return -1;
					if ((p.getInt(fieldKeys[i]) - q.getInt(fieldKeys[i])) > 0)
						return 1;
				} else { // seconds comparison (double) 00.00 vs 00.00000
					try {
						double dp = new Double(p.getString(fieldKeys[i]))
								.doubleValue();
						double dq = new Double(q.getString(fieldKeys[i]))
								.doubleValue();
						if ((dp - dq) > 0)
							return 1;
						if ((dp - dq) < 0)
							return -1;
					} catch (Exception e) {
						// A seconds string that does not parse is rethrown as NSException.
						throw new NSException(e.toString());
					}
				}
			}
		}
		return 0;
	}

	/**
	 * given a gregorian date time normalize it to an equivalent date time in UTC time.
	 * @param dateFields
	 * @return
	 * @throws NSException
	 */
    protected static Values normalize(Values dateFields) throws NSException {
		if (dateFields == null)
			return dateFields;
		if ((dateFields.getBoolean("dateIsUTC")) == false
				&& dateFields.get("dateTimeZone") != null) {
			// Only zoned, non-UTC maps change. The offset is negated and added as a duration:
			// "-05:00" adds 5 hours, so 2001-04-21T03:00-05:00 becomes 08:00 UTC, while "+05:30"
			// adds -5 hours and -30 minutes.
			String tz = (String) dateFields.get("dateTimeZone");
			boolean neg = false;
			if (tz.startsWith("-"))
				neg = true;
			int index = tz.indexOf(':');
			int min = -1;
			int h;
			Values timeZone = new Values();
			try {
				// Minutes are the two characters after the colon and hours the two before it, so
				// the sign is taken separately from the leading character.
				min = Integer.parseInt(tz.substring(index + 1, index + 3));
				h = Integer.parseInt(tz.substring(index - 2, index));
				if (!neg) {
					h *= -1;
					min *= -1;
				}
				timeZone.put("dateHour", h);
				timeZone.put("dateMinute", min);
			} catch (NumberFormatException e) {
				throw new NSException("invalid timeZone value");
			}

			// The zone key is removed from the caller's own map, not from a copy.
			dateFields.remove("dateTimeZone");
			Values normalizedValue = addDurationToDateTime(dateFields, timeZone);
			// The result is a new map flagged as UTC.
			normalizedValue.put("dateIsUTC", "true");
			return normalizedValue;
		}
		// no normalization needed (input is already normalized)
		return dateFields;
	}

	/**
	 * Floor division: fQuotient(-1, 60) is -1 rather than 0, so negative sums borrow from the next
	 * larger field.
	 */
	private static int fQuotient(double a, double b) {
		Double d = new Double(Math.floor(a / b));
		return d.intValue();
	}

	/**
	 * Quotient for values kept within [low, high), with reversed bounds swapped; fQuotient(13, 1,
	 * 13) is 1, the year carry for month 13.
	 */
	private static int fQuotient(double a, double low, double high) {
		double l = low;
		double h = high;
		if (l > h) {
			l = high;
			h = low;
		}
		return fQuotient(a - l, h - l);
	}

	/**
	 * The result lies in [0, divisor): modulo(-30, 60) is 30.
	 */
	private static double modulo(double number, double divisor) {
		return number - fQuotient(number, divisor) * divisor;
	}

	/**
	 * Wraps a number into [low, high): modulo(13, 1, 13) is 1 and modulo(0, 1, 13) is 12.
	 */
	private static double modulo(double number, double low, double high) {
		double l = low;
		double h = high;
		if (l > h) {
			l = high;
			h = low;
		}
		return modulo(number - l, h - l) + l;
	}

	/**
	 * The month is wrapped into 1..12 and the year adjusted first, so (2000, 0) is treated as
	 * December 1999 and gives 31.
	 */
	private static int maxDayInMonthFor(int yearValue, int monthValue) {
		double month = modulo(monthValue, 1, 13);
		int year = yearValue + fQuotient(monthValue, 1, 13);

		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12)
			return 31;
		else if (month == 4 || month == 6 || month == 9 || month == 11)
			return 30;
		else if ((month == 2 && modulo(year, 400.0) == 0)
				|| (modulo(year, 100) != 0 && modulo(year, 4.0) == 0)) {
			// Only February reaches this test, which applies the Gregorian leap-year rule: 2000
			// and 2004 give 29, while 1900 gives 28.
			return 29;
		} else
			return 28;

	}

	/**
	 * Adds a duration's fields to a date-time field map, carrying from seconds through minutes and
	 * hours into days, and from months into years. Absent date-time fields default to month 1,
	 * year 0 and zero otherwise, and they are left out of the result; absent duration fields count
	 * as 0.
	 */
	static Values addDurationToDateTime(Values dateTime, Values duration) {
		boolean hasMonth = false;
		boolean hasYear = false;
		boolean hasZone = false;
		boolean hasSeconds = false;
		boolean hasMinutes = false;
		boolean hasHours = false;
		boolean hasDays = false;
		boolean isUTC = false;

		int sMonth = dateTime.getInt("dateMonth", -1);
		if (sMonth != -1)
			hasMonth = true;
		else
			sMonth = 1;
		int dMonth = duration.getInt("dateMonth", 0);

		// Months are carried first so that the day limits below use the final month and year.
		double temp = sMonth + dMonth;
		double dValue = modulo(temp, 1, 13);
		Double d = new Double(dValue);
		int eMonth = d.intValue();
		int carry = fQuotient(temp, 1, 13);

		int sYear = dateTime.getInt("dateyear", NOT_A_YEAR);
		int dYear = duration.getInt("dateyear", 0);

		if (sYear != NOT_A_YEAR)
			hasYear = true;
		else
			sYear = 0;

		int eYear = sYear + dYear + carry;

		String eZone = dateTime.getString("dateTimeZone");

		double sSecond = 0, dSecond = 0;
		String t = dateTime.getString("dateSecond");
		// A seconds string that fails to parse counts as 0 and, on the date-time side, is left out
		// of the result.
		if (t != null) {
			try {
				sSecond = new Double(t).doubleValue();
				hasSeconds = true;
			} catch (Exception e) {
			}
		}

		t = duration.getString("dateSecond");
		if (t != null) {
			try {
				dSecond = new Double(t).doubleValue();
			} catch (Exception e) {
			}
		}

		temp = sSecond + dSecond;
		double eSecond = modulo(temp, 60);
		carry = fQuotient(temp, 60);

		int sMinute = dateTime.getInt("dateMinute", -1);
		if (sMinute != -1)
			hasMinutes = true;
		else
			sMinute = 0;
		int dMinute = duration.getInt("dateMinute", 0);

		temp = sMinute + dMinute + carry;
		int eMinute = new Double(modulo(temp, 60)).intValue();
		carry = fQuotient(temp, 60);

		int sHour = dateTime.getInt("dateHour", -1);
		if (sHour != -1)
			hasHours = true;
		else
			sHour = 0;
		int dHour = duration.getInt("dateHour", 0);

		temp = sHour + dHour + carry;
		int eHour = new Double(modulo(temp, 24)).intValue();
		carry = fQuotient(temp, 24);

		int sDay = dateTime.getInt("dateDay", -1);
		if (sDay != -1)
			hasDays = true;
		else
			sDay = 0;
		int dDay = duration.getInt("dateDay", 0);

		int maxDay = maxDayInMonthFor(eYear, eMonth);
		int nMaxDay = maxDayInMonthFor(eYear, eMonth - 1);

		// A start day past the month's end is clamped to its last day, and one below 1 is clamped
		// to day 1, before the duration is added.
		int tempDays = -1;
		if (sDay > maxDay)
			tempDays = maxDay;
		else if (sDay < 1)
			tempDays = 1;
		else
			tempDays = sDay;

		int eDay = tempDays + dDay + carry;
		// Moves one month per pass until the day fits: a day below 1 borrows the previous month's
		// length, and one above the maximum subtracts this month's length. For example,
		// 2000-12-31T23:00 plus 1 hour carries 1 into day 32, which becomes day 1 of month 13,
		// wrapped to January 2001.
		while (true) {
			if (eDay < 1) {
				eDay = eDay + nMaxDay;
				carry = -1;
			} else if (eDay <= maxDay)
				break;
			else {
				eDay = eDay - maxDay;
				carry = 1;
			}
			temp = eMonth + carry;
			eMonth = new Double(modulo(temp, 1, 13)).intValue();
			eYear = eYear + fQuotient(temp, 1, 13);

			maxDay = maxDayInMonthFor(eYear, eMonth);
			nMaxDay = maxDayInMonthFor(eYear, eMonth - 1);
		}
		Values finalDateTime = new Values();
		if (hasYear)
			finalDateTime.put("dateyear", eYear);

		if (hasMonth)
			finalDateTime.put("dateMonth", eMonth);

		if (hasDays)
			finalDateTime.put("dateDay", eDay);

		if (hasHours)
			finalDateTime.put("dateHour", eHour);

		if (hasMinutes)
			finalDateTime.put("dateMinute", eMinute);

		if (hasSeconds)
			finalDateTime.put("dateSecond", Double.toString(eSecond));

		if (hasZone)
			finalDateTime.put("dateTimeZone", eZone);

		return finalDateTime;

	}

	/**
	 * Debug helper that prints the two maps' fields side by side on standard output.
	 */
	public static void report(Values result, Values result2) {
		System.out.println(result.get("dateyear") + " "
				+ result2.get("dateyear"));
		System.out.println(result.get("dateMonth") + " "
				+ result2.get("dateMonth"));
		System.out.println(result.get("dateDay") + " "
				+ result2.get("dateDay"));
		System.out.println(result.get("dateHour") + " "
				+ result2.get("dateHour"));
		System.out.println(result.get("dateMinute") + " "
				+ result2.get("dateMinute"));
		System.out.println(result.get("dateSecond") + " "
				+ result2.get("dateSecond"));
		System.out.println(result.getBoolean("dateIsUTC") + " "
				+ result2.get("dateIsUTC"));
	}

	/**
	 * Durations and values lacking a day or month always pass. Signs are dropped from day and
	 * month, and the month indexes monthToMaxDays, so it must lie within 0..12.
	 */
	private boolean isValid(Values calendarValue) {
		if (this.getType() == TYPE_DURATION)
			return true;
		String d = calendarValue.getString("dateDay");
		String m = calendarValue.getString("dateMonth");
		if (d == null || m == null)
			return true; // partial representation only
		int day = Integer.parseInt(d);
		if (day < 0)
			day = day * -1;
		int month = Integer.parseInt(m);
		if (month < 0)
			month = month * -1;

		int maxDays = monthToMaxDays[month];
		if (maxDays != -1) {
			if (day <= maxDays)
				return true;
			else
				return false;
		} else {
			// February allows day 29 only in a leap year or when no year is present, so 2001-02-29
			// fails.
			if (day <= 29) {
				String y = calendarValue.getString("dateyear");
				if (y == null)
					return true;
				int year = Integer.parseInt(y);
				if (calendar.isLeapYear(year))
					return true;
				else {
					if (day <= 28)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param args
	 *            command line args
	 */
	public static void main(String[] args) {
		// Sample run that parses one duration string and prints the stack trace of any failure.
		try {
			VDuration dt = new VDuration();
			dt.setCanonicalValue("P1Y0M2DT30M");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
