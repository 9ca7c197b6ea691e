package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * This class provide general purpose date-handling utilities,
 * some date validation methods, and some methods for dealing in parsing date-related strings.
 */
public class DateUtils {

	/**
	 * NXL DateUtils Messages resource bundle
	 */
	protected static ResourceBundle nxlRB = null;

	 
	/**
	 * static initialization
	 */
	static {
	    try {
		// Loaded once per class load. A missing bundle is rethrown with the bundle name filled in,
		// so the class fails to initialise rather than leaving nxlRB null for every later lookup.
		nxlRB = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.DateUtilsNXLMessages");
	    } catch (MissingResourceException mre) {
		throw new MissingResourceException(mre.getLocalizedMessage(),
		    "com.wm.g11n.resources.DateUtilsNXLMessages", mre.getKey());
	    }
	}


	/**
	 * Indicates a legal date.
	 */
	public static final int OKAY = 0;
	
	/**
	 * Indicates that the month portion of a potential legal date is in error.
	 */
	public static final int MONTH_ERROR = 1;
	
	/**
	 * Indicates that the day portion of a potential legal date is in error.
	 */
	public static final int DAY_ERROR = 2;
	
	/**
	 * Indicates that the year portion of a potential legal date is in error.
	 */
	public static final int YEAR_ERROR = 3;
	
	/**
	 * Indicates that the null date was passed.
	 */
	public static final int NULL_ERROR = -1;
	
	/**
	 * Indicates that the date conforms to YY/MM/DD format, eg, 1999/05/01
	 */
	public static final int YMD_PATTERN = 1;
	
	/**
	 * Indicates that the date conforms to MM/DD/YY format, eg, 05/01/1999
	 */
	public static final int MDY_PATTERN = 2;
	
	/**
	 * Indicates that the date conforms to DD/MM/YY format, eg, 03/07/1882
	 */
	public static final int DMY_PATTERN = 3;

	/**
	 * Returns a new date pattern based on the default packaged date formats for a Locale.
	 * The pattern is derived from the SHORT date format of the locale (with the LONG
	 * time format when the time is included).
	 * SUCH A PATTERN WILL NOT PRESERVE THE LOCAL CHARACTERS FOR NON-ASCII CHARACTERS.
	 * @param l	the Locale of interest
	 * @param showTime    Include the time section in the date. 
	 */
	public static String calculateDatePattern(Locale l, boolean showTime) {
		// A null locale means the root locale. The same rule applies in every public method below
		// that takes a Locale, except getLocalDayName and getCalendarValues, which fall back to
		// Locale.getDefault().
		if (l == null)
			l = new Locale("", "");

		SimpleDateFormat sdf;
		if (showTime)
		    sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.LONG, l); 
		else
		    sdf = (SimpleDateFormat) DateFormat.getDateInstance(
						DateFormat.SHORT, l); 
		// The pattern is rebuilt one character at a time. For a SHORT pattern "dd.MM.yy", the two
		// 'y' are appended, the loop ends still inside the year, the while loop pads to "yyyy",
		// and a trailing "z" is added, giving "dd.MM.yyyyz".
		StringBuffer pattern = new StringBuffer();
		String initial = sdf.toPattern();
		int yCount = 0;
		int MCount = 0;
		boolean inYear = false;
		boolean foundTZMarker = false;
	
		/*
		 * Keep at most two month markers, pad year markers to four
		 * and switch 12-hour markers to 24-hour ones.
		 */

		for (int x=0; x < initial.length(); x++) {
			char c = initial.charAt(x);
			switch(c) {
				case 'a':		// Turn ante/post meridiem marker
							// off.  We're using 24-hr time only
							// here.
						break;
				case 'h':		// Switch to 24-hr time marker.
						pattern.append('H');
						break;
				// MCount runs over the whole pattern, so only the first two 'M' are kept. "MMM"
				// becomes "MM", which gives a numeric month instead of a month name.
				case 'M':		// Make sure Month is correct
						if (++MCount > 2)
							break;
						pattern.append(c);
						break;
				case 'y':		// Make sure year is correct
						inYear = true;
						yCount++;
						pattern.append(c);
						break;
				case 'Z':		// Remember that a timezone
				case 'z':		// marker was found.
						foundTZMarker = true;
						pattern.append(c);
						// falls through
	
				default:		// Tack whatever character we found
						// A year run shorter than four that is followed by another character is
						// padded here. For "yy/MM/dd", the '/' after "yy" appends "yy" first,
						// giving "yyyy/MM/dd".
						if (inYear && yCount < 4) {
							pattern.append("yy");	// add the yy if we dropped one
							pattern.append(c);
						} else {
							pattern.append(c);
						}
						inYear = false;
						break;
			}
		}

		/*
		 * Totally take care of 4-digit years.
		 */
		while (inYear && yCount < 4) {
			pattern.append('y');
			yCount++;
		}


		// The result always ends with a zone marker, so patterns from this method format and parse
		// a zone name.
		if (foundTZMarker == false) {
			pattern.append("z");	// Add a pattern marker for general timezone display.
		}
			
		return pattern.toString();
	}

	/**
	 * Returns the localized form of the pattern calculated by calculateDatePattern
	 * for a given locale.
	 * Be aware that the characters in the returned pattern will be Unicode characters,
	 * and that you will need to use SimpleDateFormat.parse(String, ParsePosition) or
	 * other international-aware parsing mechanisms to extract the date value.
 	 * @param l       the locale of interest, defaulted to the root locale.
	 */
	public static String getLocalizedPattern(Locale l) {
		if (l == null)
			l = new Locale("", "");

		SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, l);
		String pattern = calculateDatePattern(l, false);
		// The pattern is applied to a formatter for the same locale so that toLocalizedPattern
		// maps the pattern letters to that locale's localized symbols.
		formatter.applyPattern(pattern);
		return formatter.toLocalizedPattern();
	}

	/**
	 * Returns the localized form of the pattern calculated by calculateDatePattern,
	 * including the time, for a given locale.
	 * @param aLocale       the locale of interest, defaulted to the root locale.
	 */		
	public static String getLocalizedPatternWithTime(Locale aLocale) {
		if (aLocale == null)
			aLocale = new Locale("", "");

		SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, aLocale);
		String pattern = calculateDatePattern(aLocale, true);
		formatter.applyPattern(pattern);
		return formatter.toLocalizedPattern();
	}


	/**
	 * Returns a string returned from a Date object representing a date
	 * in GMT that is not intended to be localizable.
	 * @param d the Date
	 * @return the String Date.
	 */
	public static String getGmtDateString(Date d) {
		if (d== null)
			return null;
		
		TimeZone tz = TimeZone.getTimeZone("GMT");
		// Unlike the localized methods, the output uses a fixed pattern from the bundle, the root
		// locale and the GMT zone, so the same Date gives the same text on any machine.
		SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("invariantGmtDatePatternNXL"),
							    new Locale("",""));
		sdf.setTimeZone(tz);
		return sdf.format(d);
	}
	
	/**
	 * Returns a string returned from a Date object representing a date and time
	 * in GMT that is not intended to be localizable.
	 * @param d the Date
	 * @return the String Date.
	 */
	public static String getGmtDateTimeString(Date d) {
		if (d== null)
			return null;
		
		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("invariantGmtDateTimePatternNXL"),
							    new Locale("", ""));
		sdf.setTimeZone(tz);
		return sdf.format(d);
	}	

	/**
	 * Returns an ISO 8601 date string in GMT.
	 * @param d
	 * @return the Date in textual ISO 8601 form.
	 */
	public static String get8601String(Date d) {
		if (d== null)
			return null;
		
		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("iso8601DatePatternNXL"),
						new Locale("", ""));
		sdf.setTimeZone(tz);
		return sdf.format(d);
	}

	/**
	 * Returns a String value based on the input date and the
	 * calculated date pattern for the locale.
 	 * @param l       the locale of interest, defaulted to the root locale.
	 * @param d             the Date
	 * @return the String Date.
	 */
	public static String getStringFromDate(Date d, Locale l) {
		if (d == null)
			return null;
			
		if (l == null)
			l = new Locale("", "");

		String pattern = calculateDatePattern(l, false);
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, l);
		return formatter.format(d);
	} 

	/**
	 * Returns a String with a date in the SHORT DateFormat style.
 	 * @param l       the locale of interest, defaulted to the root locale.
	 * @param d             the Date
	 * @return the String Date.
	 */
	public static String getShortLocalizedDateString(Date d, Locale l) {
		if (d == null)
			return null;
			
		if (l == null)
			l = new Locale("", "");

		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
				l);

		return df.format(d);
	}

	/**
	 * Returns a String with a date in the MEDIUM DateFormat style.
 	 * @param l       the locale of interest, defaulted to the root locale.
	 * @param d             the Date
	 * @return the String Date.
	 */
	public static String getMediumLocalizedDateString(Date d, Locale l) {
		if (d == null)
			return null;
			
		if (l == null)
			l = new Locale("", "");

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, l);

		return df.format(d);
	}

	/**
	 * Returns a String with a date formatted using the provided date pattern string.
	 * @param d             the Date
	 * @param l       the locale of interest, defaulted to the root locale.
	 * @param pattern       the date pattern.  See the Java documentation for java.text.SimpleDateFormat
	 * and java.text.DateFormat for a description of the pattern symbols.  If this parameter is null or empty
	 * the fallback pattern from the resource bundle is used.
	 * @return the String Date.
	 */
	public static String getLocalizedStringUsingPattern(Date d, Locale l, String pattern) {
		if (d== null)
			return null;
	
		if (l == null)
			l = new Locale("", "");
	
		if (pattern == null || pattern.length() == 0)
			pattern = nxlRB.getString("fallback_date_string_ymd");

		SimpleDateFormat df = new SimpleDateFormat(pattern, l);
		// Formats in the JVM default zone, not GMT, unlike the get*Gmt* and get8601String methods.
		TimeZone tz = TimeZone.getDefault();
		df.setTimeZone(tz);
		return df.format(d);
	}

	/**
	 * Returns a valid Date, if one can be constructed from the user's
	 * locale and the input string; otherwise returns null.
	 *
 	 * @param l       the locale of interest, defaulted to the root locale.
 	 * @param s    the string expected to be a valid date
 	 * @return the Date parsed from the string.
	 */
	public static Date getDateFromString(String s, Locale l) throws ParseException {
		Date d = null;
		ParsePosition pp = new ParsePosition(0);
		TimeZone tz = TimeZone.getTimeZone("GMT");

		// perform only null and length checking.
		if (s == null || s.length() == 0)
			return null;

		if (l == null)
			l = new Locale("", "");

		int count = 0;
		// Tries up to four formatters in a fixed order and stops at the first full parse. The
		// order is the calculated pattern with time, then the SHORT date, then the MEDIUM date,
		// then an empty pattern. All of them parse in GMT.
		while (d == null && count < 4) {
			SimpleDateFormat df;
			switch (++count) {
			case 1:		// Try parsing with the calculated pattern
					df = new SimpleDateFormat (calculateDatePattern(l, true),
									l);
					df.setTimeZone(tz);
					break;
			case 2:		//
					// Try to parse the date with the
					// DateFormat.SHORT specification
					// eg, for en_US, this is MM/dd/yy.
					//
					df =  (SimpleDateFormat ) DateFormat.getDateInstance(
								DateFormat.SHORT, l);
					df.setTimeZone(tz);
					break;

			case 3:		// Use MEDIUM.
					df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,l);
					df.setTimeZone(tz);
					break;
		
			// An empty pattern consumes no characters, so processString rejects any non-empty
			// input with it.
			default:		// Fall back to an empty pattern.
					df = new SimpleDateFormat ("", l);
					df.setTimeZone(tz);
					break;
				}

			try {	
				d = processString(s, df );
			} catch (ParseException pe) {
				// A failed attempt only moves on to the next formatter; the exception is never
				// passed to the caller.
				d = null;
			}
		}

		// A null result from every formatter gives NULL_ERROR here, so it also ends up in the
		// digit-based fallback below.
		int f = checkForAbsurdities(d);
		if (f == OKAY)
			return d;

		 
		// Couldn't come up with anything reasonable, so try picking
		// the fields out of the digits.
		//
		try {
			// The last resort assigns digit runs to fields by the locale's year/month/day order.
			// Only its ParseException is absorbed, and any failure returns null.
			d = performPerverseParse(s, l);
			return d;
		} catch (ParseException pe) {
		}
		return null;
	}
	
	/**
	 * Returns a valid Date and time, if one can be constructed from the user's
	 * locale and the input string; otherwise returns null.
	 *
 	 * @param l       the locale of interest, defaulted to the root locale.
 	 * @param s      the string expected to be a valid date-time
 	 * @return the Date parsed from the string.
	 */
	public static Date getDateTimeFromString(String s, Locale l) throws ParseException {
		TimeZone tz = TimeZone.getDefault();
		TimeZone Utc = TimeZone.getTimeZone("UTC");
	
		Date d = null;
		ParsePosition pp = new ParsePosition(0);

		// perform only null and length checking.
		if (s == null || s.length() == 0)
			return null;

		if (l == null)
			l = new Locale("", "");
		
		boolean parsed = false;
		
		// Tries all 16 date-style and time-style pairs, from SHORT/SHORT to FULL/FULL, with the
		// date style in the outer loop. Each pair is tried in the default zone and then in UTC.
		// The first full parse ends both loops.
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				int dFormat;
				switch (x) {
					case 0:
						dFormat = DateFormat.SHORT;
						break;
					case 1:
						dFormat = DateFormat.MEDIUM;
						break;
					case 2:
						dFormat = DateFormat.LONG;
						break;
					default:
						dFormat = DateFormat.FULL;
				}
		
				int tFormat;
				switch (y) {
					case 0:
						tFormat = DateFormat.SHORT;
						break;
					case 1:
						tFormat = DateFormat.MEDIUM;
						break;
					case 2:
						tFormat = DateFormat.LONG;
						break;
					default:
						tFormat = DateFormat.FULL;
				}

				SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance(dFormat, tFormat, l);
				df.setTimeZone(tz);

				// try parsing with the user's timezone
				if (d == null) {
					try {
						d = processString(s, df );
					} catch (ParseException pe) {
						d = null;
					}
				}
		
				// Try parsing with UTC.
				if (d== null) {
					df.setTimeZone(Utc);
					try {
						d = processString(s, df );
					} catch (ParseException pe) {
						d = null;
					}
				}

				if (d != null) { 
					parsed = true;
					break;
				}
			}

			if (parsed == true)
				break;
		}
		
		// If no date-time form matched, each date-only style is tried (default zone, then UTC),
		// then the time-only style of the same level. The first success leaves the loop through
		// one of the breaks.
		if (d == null) {
			for (int x = 0; x < 4; x++) {
				int dFormat;
				switch (x) {
					case 0:
						dFormat = DateFormat.SHORT;
						break;
					case 1:
						dFormat = DateFormat.MEDIUM;
						break;
					case 2:
						dFormat = DateFormat.LONG;
						break;
					default:
						dFormat = DateFormat.FULL;
				}
				
				SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(dFormat, l);
				df.setTimeZone(tz);

				try {
					d = processString(s, df );
					break;
				} catch (ParseException pe) {
					d = null;

					// try parsing with UTC.
					if (d == null) {
						df.setTimeZone(Utc);
						try {
							d = processString(s, df );
							break;
						} catch (ParseException pe1) {
							d = null;
						}
					}
				
					// If still null, see if the time is acceptable.
					if (d == null) {
						// A time-only parse yields a Date on the formatter's base day, not on the
						// current day.
						df = (SimpleDateFormat) DateFormat.getTimeInstance(dFormat, l);
						df.setTimeZone(tz);
						try {
							d = processString(s, df );
							break;
						} catch (ParseException pe1) {
							d = null;
					
							if (d== null) {
								df.setTimeZone(Utc);
								try {
									d = processString(s, df );
									break;
								} catch (ParseException pe2) {
									d = null;
								}
							}
						}
					}
				}
			}
		}
		
		// The remaining fallbacks are the calculated pattern, then a fixed locale-independent
		// pattern, then an empty pattern. Each is tried in the default zone and then in UTC.
		if (d == null) {
			// Try the calculated pattern for the locale.
			SimpleDateFormat pa = new SimpleDateFormat(calculateDatePattern(l, true), l);
			try {
				pa.setTimeZone(tz);
				d = processString(s, pa);
			} catch (ParseException pe) {
				d = null;
			}
			if (d == null) {
				try {
					pa.setTimeZone(Utc);
					d = processString(s, pa);
				} catch (ParseException pe) {
					d = null;
				}
			}

		}

		if (d == null) {
			// Try a fixed, locale-independent pattern.
			SimpleDateFormat gmd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", new Locale("", ""));
			try {
				gmd.setTimeZone(tz);
				d = processString(s, gmd);
			} catch (ParseException pe) {
				d = null;
			}
			if (d == null) {
				try {
					gmd.setTimeZone(Utc);
					d = processString(s, gmd);
				} catch (ParseException pe) {
					d = null;
				}
			}
		}

		if (d == null) {
			// try any. 
			SimpleDateFormat gmt = new SimpleDateFormat("", l);
			try {
				gmt.setTimeZone(tz);
				d = processString(s, gmt);
			} catch (ParseException pe) {
				d = null;
			}
			if (d == null) {
				try {
					gmt.setTimeZone(Utc);
					d = processString(s, gmt);
				} catch (ParseException pe) {
					d = null;
				}
			}
		}

		// A parsed date whose year is below 100, or whose fields fail the checks in
		// checkForAbsurdities, is discarded in favour of the digit-based parse.
		int f = checkForAbsurdities(d);
		if (f == OKAY)
			return d;

		// Couldn't come up with anything reasonable, so try picking
		// the fields out of the digits.
		try {
			d = performPerverseParse(s,l);
			return d;
		} catch (ParseException pe) {
		}
		return null;
	}


	/**
	 * Returns the integer indicating the relative order of the year, month, and day symbols
	 * in the SHORT date pattern of the locale, or 0 if the order is not recognized.
	 */
	public static int getYearMonthDayOrder(Locale l) {
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, l);
		String pattern = df.toPattern();
		// indexOf gives -1 for a missing letter, which sorts before the others. A pattern with no
		// 'y', 'M' or 'd' can therefore still match one of the orders, or give 0.
		int y = pattern.indexOf('y');
		int M = pattern.indexOf('M');
		int d = pattern.indexOf('d');

		if (y < M && M < d)
			return YMD_PATTERN;
		else if (M < d && d < y)
			return MDY_PATTERN;
		else if (d < M && M < y)
			return DMY_PATTERN;
		return 0;
	}

	/**
	 * Builds a date from runs of digits in the input. Each run is assigned, in order, to the field
	 * names stored in the bundle under the key returned by getYearMonthDayOrder ("0" when the
	 * order is unknown). Throws ParseException when year, month or day cannot be found or is out
	 * of range.
	 */
	private static Date performPerverseParse(String in, Locale aLocale) throws ParseException {
		Hashtable ht = new Hashtable();

		if (in == null) 	
			throw new ParseException(in, -1);

		if (aLocale == null)
			aLocale = new Locale("", "");
		
		in = in.trim();
		int monthOrder = getYearMonthDayOrder(aLocale);
		String[] htKEYS = (String[]) nxlRB.getObject(Integer.toString(monthOrder));
		int numberOfKeys = htKEYS.length;

		// If the month is given by name, store its value and blank
		// the name out of the input.
		//
		int[] monthValue = getMonthValue(in, aLocale);
		boolean monthDetect = false;
		// When a month name was found, the month is taken from it, and the name is replaced by a
		// space so its letters do not split or join digit runs.
		if (monthValue[0] != -1) {
			ht.put("month", new Integer(monthValue[0]));
			StringBuffer sb = new StringBuffer(in);
			sb.delete(monthValue[1], monthValue[2]);
			sb.insert(monthValue[1], ' ');
			in = sb.toString();
			monthDetect = true;
		}

		// Detect the timezone of the input
		//
		TimeZone tz = detectTimeZone(in, aLocale);
		// A detected zone with the same raw offset as the default zone is replaced by the default
		// zone, so that zone's daylight rules apply.
		if (tz.getRawOffset() == TimeZone.getDefault().getRawOffset())
			tz = TimeZone.getDefault();

		// Everything from "GMT" onward is dropped so that offset digits such as "+01:00" are not
		// taken as date fields.
		int start = in.indexOf("GMT");	// Prune out any timezone we found,
		if (start >= 0)						// since we're doing digits only.
			in = in.substring(0, start);


		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeZone(tz);

		//
		// Split the input into runs of digits and assign them, in order,
		// to the keys for the locale's year/month/day order.
		//

		int start2 = 0;
		int field = 0;
		boolean inDigit = false;
		StringCharacterIterator sci = new StringCharacterIterator(in);
		int value = 0;
		for (char c = sci.first(); c != StringCharacterIterator.DONE; c = sci.next()) {
			if (Character.isDigit(c)) {
				if (!inDigit) {	// Transition from nondigit to digit state
					inDigit = true;
					start2 = sci.getIndex();
				}
			} else if (inDigit) {		// Transition from digit to non-digit state
				inDigit = false;
				// A digit run longer than six characters is rejected rather than parsed.
				if ((sci.getIndex() - start2) > 6) {
					throw new ParseException(in, sci.getIndex());
				}

				try {
					value = Integer.parseInt(in.substring(start2, sci.getIndex()));
				} catch (NumberFormatException nfe) {
					throw new ParseException(in, sci.getIndex());
				}

				String key = htKEYS[field++];
				// The month slot is skipped when a month name already supplied the month, so the
				// next run goes to the field after it. For a day-month-year order, "5 March 2004"
				// gives day 5 and year 2004.
				if (key.equalsIgnoreCase("month") && monthDetect == true)
					key = htKEYS[field++];
				ht.put(key, new Integer(value));
				if (field >= numberOfKeys)
					break;
			}
		}
						
		// Hit the string end marker or end-of-key-array; see
		// if we can pick up things.
		//
		if (inDigit && field < numberOfKeys) {
			if ((sci.getIndex() - start2) > 6) {
				throw new ParseException(in, sci.getIndex());
			}

			try {
				value = Integer.parseInt(in.substring(start2, sci.getEndIndex()));
			} catch (NumberFormatException nfe) {
				throw new ParseException(in, sci.getIndex());
			}

			String key = htKEYS[field++];
			if (key.equalsIgnoreCase("month") && monthDetect == true)
				key = htKEYS[field++];
			ht.put(key, new Integer(value));
		}
		
		// Without a month name, at least three digit runs are required. With one, a year and a day
		// are still needed and are checked below.
		if (field < 3 && monthDetect == false)
			throw new ParseException(in, 0);

		// Try to pick year, month, day out of found
		Integer y = (Integer) ht.get("year");
		if (y == null) {
			throw new ParseException(in, 0);
		}

		int year = y.intValue();
		// A two-digit year is placed in the century window of SimpleDateFormat. With a window
		// start of 1950, 49 becomes 2049 and 60 becomes 1960. Negative years are rejected.
		if (year < 100) {
			if (year < 0)
				throw new ParseException(in, 0);

			// Resolve the 2-digit year against the
			// formatter's century start.
			//
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", aLocale);
			Date centuryStartDate = sdf.get2DigitYearStart();
			Calendar cdr = sdf.getCalendar();
			cdr.setTime(centuryStartDate);
			int centuryBoundary = cdr.get(Calendar.YEAR);
			if ((year + 1900) - centuryBoundary < 0)
				year += 2000;
			else
				year += 1900;
		} else if (year > 9999) {
			throw new ParseException(in, 0);
		}

		y = (Integer) ht.get("month");
		if (y == null) {
			throw new ParseException(in, 0);
		}
			
		int month = y.intValue();
		// Calendar months are zero-based, so input 1 to 12 becomes 0 to 11.
		month--;
		if (month > gc.getActualMaximum(Calendar.MONTH))
			throw new ParseException(in, 0);
			
		y = (Integer) ht.get("day");
		if (y == null) {
			throw new ParseException(in, 0);
		}
			
		int day = y.intValue();
		// The day is checked against the parsed year and month.
		gc.set(year, month, 1);
		if (day > gc.getActualMaximum(Calendar.DAY_OF_MONTH))
			throw new ParseException(in, 0);

		int hour = 0;
		if (ht.containsKey("hour")) {
			y = (Integer) ht.get("hour");
		} else {
			y = new Integer(hour);
		}
		hour = y.intValue();
		if (hour > 24)
			throw new ParseException(in, 0);

		// Shift to afternoon hours when the
		// locale's PM marker appears in the input.
		//
		if (hour < 12 && hour > 0) {
			DateFormatSymbols dfx = new DateFormatSymbols(aLocale);
			String[] AmPmStrings = dfx.getAmPmStrings();
			if (AmPmStrings.length > 1 && AmPmStrings[1].length() > 0) {
				if (in.indexOf(AmPmStrings[1]) != -1)
					hour += 12;
			}
		}

		int min = 0;
		if (ht.containsKey("minute")) {
			y = (Integer) ht.get("minute");
		} else {
			y = new Integer(min);
		}
		min = y.intValue();
		if ((min > 59) || (min < 0))
			throw new ParseException(in, 0);

		int sec = 0;
		if (ht.containsKey("sec")) {
			y = (Integer) ht.get("sec");
		} else {
			y = new Integer(sec);
		}
		sec = y.intValue();
		if (sec > 59 || sec < 0)
			throw new ParseException(in, 0);

		int msec = 0;
		if (ht.containsKey("msec")) {
			y = (Integer) ht.get("msec");
		} else {
			y = new Integer(msec);
		}
		msec = y.intValue();
		if (msec > 999)
			throw new ParseException(in, 0);

		// Fields are set on a calendar in the detected zone, so the same wall time gives different
		// instants for different zones.
		gc.set(year, month, day, hour, min, sec);
		gc.set(Calendar.MILLISECOND, msec);
		return gc.getTime();
	}

	/**
	 * Find a timezone string that is passed in and return the TimeZone object that
	 * represents it.  If the TimeZone is not found, return the default TimeZone.
	 */
	private static TimeZone detectTimeZone(String in, Locale aLoc) {
		in = in.trim();
		in = in.toUpperCase(aLoc);	// Match locale's idea of case.
		// An explicit "GMT+" or "GMT-" offset takes priority. Everything from that marker to the
		// end of the string is passed as the zone ID.
		int plusMark = in.indexOf("GMT+");
		if (plusMark == -1)
			plusMark = in.indexOf("GMT-");	
		if (plusMark == -1) {
 			DateFormatSymbols dfs = new DateFormatSymbols(aLoc);
 			String zStrs[][] = dfs.getZoneStrings();
 	
 			for (int z = 0; z < zStrs.length; z++) {
 				String[] zones = zStrs[z];
 				
 				for (int y = 0; y < zones.length; y++) {
					// Compares the upper-cased input against the locale's zone names as they
					// stand. A name found only at index 0 is not counted.
					if (in.lastIndexOf(zones[y]) > 0) {
 						TimeZone returnThis = TimeZone.getTimeZone(zones[y]);
				
						// An unknown zone name comes back as GMT; use the default instead.
						if (returnThis.getID().equals("GMT") && 
							(zones[y].compareToIgnoreCase("GMT") != 0 && 
							 zones[y].compareToIgnoreCase("UTC") != 0))
							returnThis = TimeZone.getDefault();
 	
 						return returnThis;
 					}
 				}
 			}
		
			return TimeZone.getDefault();
 		}

		// Returned when the input contains an explicit GMT offset.
		return TimeZone.getTimeZone(in.substring(plusMark));
	}

	/**
	 * Replaces the first month name found in the input with its numeric value.
	 */
	public static String replaceMonthWithValue(String input, Locale l) {
		int location = -1;
		DateFormatSymbols dfs = new DateFormatSymbols(l);
		String[] longMonthNames  = dfs.getMonths();
		String[] shortMonthNames = dfs.getShortMonths();
		StringBuffer sb = new StringBuffer(input);

		// Only the first month found is replaced, checking the long name before the short name for
		// each month from January. For example, "12 March 2004" becomes "12  3  2004".
		for (int x = 0; x < longMonthNames.length; x++) {
			if (longMonthNames[x].length() == 0 || longMonthNames[x] == null)
				break;
	
			location = input.indexOf(longMonthNames[x]);
			if (location >= 0) {
				sb.delete(location, location + longMonthNames[x].length());
				// The three inserts at the same index build " N " in reverse order, keeping the
				// number apart from neighbouring digits.
				sb.insert(location, ' ');
				sb.insert(location, x + 1);
				sb.insert(location, ' ');
				break;
			}

			location = input.indexOf(shortMonthNames[x]);
			if (location >= 0) {
				sb.delete(location, location + shortMonthNames[x].length());
				sb.insert(location, ' ');
				sb.insert(location, x + 1);
				sb.insert(location, ' ');
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Searches the input for a month name. The return holds the numeric value of the month
	 * (or -1 if none was found), the index where the name starts and the index of its last character.
	 */
	public static int[] getMonthValue (String input, Locale aLocale) {
		DateFormatSymbols dfs = new DateFormatSymbols(aLocale);
		String[] longMonthNames  = dfs.getMonths();
		String[] shortMonthNames = dfs.getShortMonths();
		int retValues[] = {-1, -1, -1};
		boolean		ignoreShortNames = false;

		// Short month names that are plain numbers are not searched for.
		try {
			// Some locales use plain numbers as short month names. Those are not searched for,
			// because they would match any digit in the input.
			if (Integer.parseInt(shortMonthNames[0]) == 1)
				ignoreShortNames = true;
		} catch (NumberFormatException nfe) {;
		}

		// Months are searched from the last to the first, and the first match is returned.
		// retValues[2] is the index of the last character of the name, not one past it.
		for (int x = longMonthNames.length - 1; x >= 0; x--) {
			if (longMonthNames[x].length() == 0 || longMonthNames[x] == null)
				continue;

			retValues[1] = input.indexOf(longMonthNames[x]);
			if (retValues[1] >= 0) {
				retValues[0] = x + 1;
				retValues[2] = retValues[1] + longMonthNames[x].length() - 1;
				return retValues;
			} 
			if (!ignoreShortNames) {
				retValues[1] = input.indexOf(shortMonthNames[x]);
				if (retValues[1] >= 0) {
					retValues[0] = x + 1;
					retValues[2] = retValues[1] + shortMonthNames[x].length() - 1;
					return retValues;
				}
			}
		}

		retValues[1] = -1;	// Couldn't find it.
		return retValues;
	}

	/**
	 * Matches the whole name, ignoring case, against the long and short names. Returns -1 when
	 * nothing matches.
	 */
	public static Integer getMonthFromName(String name, Locale l) {
		DateFormatSymbols dfs = new DateFormatSymbols(l);
		String[] longMonthNames  = dfs.getMonths();
		String[] shortMonthNames = dfs.getShortMonths();

		for (int x = 0; x < longMonthNames.length; x++) {
			if (longMonthNames[x].equalsIgnoreCase(name)) {
				return new Integer(x + 1);
			} else if (shortMonthNames[x].equalsIgnoreCase(name)) {
				return new Integer(x + 1);
			}
		}
		
		return new Integer(-1);
	}

	/**
	 * Uses a SimpleDateFormat object to return a Date object representing the input string. 
   	 * It is the caller's responsibility to get the right formatter. The SimpleDateFormat
	 * is passed by reference, and may be changed by this method
	 */
	private static Date processString(String input, SimpleDateFormat sdf) throws ParseException {
		if (input == null || input.length() == 0)
			return null;

		if (sdf == null)
			return null;

		ParsePosition pp = new ParsePosition(0);
	
		// Parse strictly.
		sdf.setLenient(false);
		Date d = sdf.parse(input, pp);
		// A parse that consumes nothing fails. Trailing unparsed text also fails, so partial
		// matches such as a date followed by extra words are rejected.
		if (pp.getIndex() == 0 || d == null)
			throw new ParseException(input,pp.getIndex());
	
		// input offset must equal input string length.
		if (pp.getIndex() < input.length())
			throw new ParseException(input, pp.getIndex());
	
		return d;
	}

	/**
	 * Returns OKAY or one of the *_ERROR codes. Fields are read in the default zone. Years below
	 * 100 are rejected because two-digit input parsed with a four-digit year pattern lands there.
	 */
	private static int checkForAbsurdities(Date d) {
		if (d == null)
			return NULL_ERROR;

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		int year  = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);
		int day  = gc.get(Calendar.DAY_OF_MONTH);
		
		// Any year less than 100 is treated as invalid.

		if (year < 100) {
			return DateUtils.YEAR_ERROR;
		} else if (month > 12) {
			return DateUtils.MONTH_ERROR;
		} else if (day <= 31) {
			if (day > gc.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				return DateUtils.DAY_ERROR;
			} else if (month > gc.getActualMaximum(Calendar.MONTH)) {
				return DateUtils.MONTH_ERROR;
			}
		} else {	
			return DateUtils.DAY_ERROR;
		}

		return DateUtils.OKAY;
	}

	/**
	 * Given a String, this method will return a valid Java Date
	 * object representing the String if it is parsable.  The
	 * String is not localized; it must match one of the invariant
	 * GMT patterns from the resource bundle.
	 *
	 * @param	d String representation of a date in GMT
	 */
	public static Date getGmtDate(String d)
			throws ParseException {

	ParsePosition pp = null;
		Date result = null;

		if (d == null)
			throw new ParseException(d, -1);

		d = d.trim();
		// Each invariant pattern is tried in order in GMT, first strictly and then leniently, and
		// the first acceptable result ends the loop.
		String[] patterns = nxlRB.getStringArray("invariantGmtPatternsNXL");
	TimeZone tz = TimeZone.getTimeZone("GMT");

	for (int i = 0; i < patterns.length; i++) {
		DEBUG.println("trying pattern " + patterns[i]);
		SimpleDateFormat sdf = new SimpleDateFormat(patterns[i], new Locale("", ""));
		sdf.setTimeZone(tz);
		sdf.setLenient(false);
		pp = new ParsePosition(0);
		result = sdf.parse(d, pp);
		if (pp.getErrorIndex() == -1)	// Exit when pattern
			break;						// doesn't contain error index

		// Retry the same pattern leniently.

		DEBUG.println("non-lenient " + pp.getErrorIndex());
			pp = new ParsePosition(0);
			sdf.setLenient(true);
			result = sdf.parse(d, pp);
		// A lenient parse is also accepted when it returns any date, even if an error index is
		// set.
		if (pp.getErrorIndex() == -1 || result != null)		// Exit when pattern doesn't contain error index
			break;

		DEBUG.println("Lenient parse " + pp.getErrorIndex());
	}

		if (result == null) {
		DEBUG.println("DateUtils: getGmtDate: parse error: "+d+" "+pp.getErrorIndex());
			// Only the error index from the last pattern tried is reported.
			throw new ParseException("",pp.getErrorIndex());
		}

		return result;
	}

	/**
	 * Returns a valid Date given a ISO 8601 representation
	 * of a date string; if the string is not parsable by this method,
	 * a ParseException is thrown.
	 *
	 * Dates are processed in the GMT timezone.
	 *
	 * @param	d String representation of the ISO 8601 date
	 * @return	Date object representing that ISO 8601 date
	 */
	public static Date get8601Date(String d) throws ParseException {

	ParsePosition pp = null;
		Date result = null;

		if (d == null)
			throw new ParseException(d, -1);

		d = d.trim();

		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("iso8601DatePatternNXL"), new Locale("", ""));
		sdf.setTimeZone(tz);
		pp = new ParsePosition(0);
		sdf.setLenient(false);
		result = sdf.parse(d, pp);
		// A lenient retry happens only when the strict parse consumed nothing. pp is still at
		// index 0 then, so the retry starts at the beginning.
		if (pp.getIndex() == 0) {
			sdf.setLenient(true);
			result = sdf.parse(d, pp);
			if (result == null) {
				throw new ParseException("", pp.getErrorIndex());
			}
		}
		return result;
	}

	/****************************************************************************************
	 * BAD AND EVIL - DO NOT USE                                                            *
	 ****************************************************************************************/

	/**
	 * Returns a string from a Date object using the invariant GMT date pattern.
	 * The timezone of the formatter is NOT set to GMT; the default timezone is used.
	 * @param d the date
	 * @return string tied to the date in the invariant GMT date pattern.
	 */

	public static String badGetGmtDateString(Date d) {
		// Formats in the JVM default zone even though the pattern is the GMT one, so the result
		// differs from getGmtDateString unless the default zone is GMT.
		SimpleDateFormat sdf = new SimpleDateFormat(nxlRB.getString("invariantGmtDatePatternNXL"),
							    new Locale("", ""));
		return sdf.format(d);
	}

	/**
	 * This method returns an array of all TimeZone IDs that match the given
	 * raw offset.
	 * @param rawoffset offset from GMT in hours, from -25 to 25
	 * @return String array of IDs that share the given offset, or empty array 
	 * if no IDs are found.
	 */
	
	public static String[]  getTZNames(int rawoffset) {
		// Only the range of the argument is checked here. The hours are passed to
		// TimeZone.getAvailableIDs as milliseconds.
		if ((rawoffset > 25) || (rawoffset < -25))
			throw new IllegalArgumentException();
		return TimeZone.getAvailableIDs(rawoffset * 60 * 60 * 1000);
	}
	
	/**
	 * Returns the local name of a day.  
	 * @param dayNumber 1-7, with 1 = sunday, using Java Calendar constant values
	 * @param loc the locale, defaults to the current system default if null
	 * @return String in local format.  If the dayNumber is invalid,
	 * an IllegalArgumentException is thrown.
	 */
	 
	public static String getLocalDayName(int dayNumber, Locale loc) {
		if (dayNumber < 1 || dayNumber > 7)
			throw new IllegalArgumentException();
		if (loc == null)
			loc = Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", loc);
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Rolling DATE stays within the current month. Every month has at least 28 days, so every
		// weekday is reached and the loop ends.
		while (c.get(Calendar.DAY_OF_WEEK) != dayNumber) {
			c.roll(Calendar.DATE,true);
		}
		return sdf.format(c.getTime());
	}

	/**
	 * Returns the LDML english name of a day.  
	 * @param dayNumber 1-7, with 1 = sunday, using Java Calendar constant values
	 * @return the abbreviated english day name.  If the dayNumber is invalid,
	 * an IllegalArgumentException is thrown.
	 */
	 
	public static String getLDMLDayName(int dayNumber) {
		switch (dayNumber) {
			case Calendar.SUNDAY:
				return "Sun";
			case Calendar.MONDAY:
				return "Mon";
			case Calendar.TUESDAY:
				return "Tue";
			case Calendar.WEDNESDAY:
				return "Wed";
			case Calendar.THURSDAY:
				return "Thu";
			case Calendar.FRIDAY:
				return "Fri";
			case Calendar.SATURDAY:
				return "Sat";
			default:
				throw new IllegalArgumentException();
		}
	}

	/*
	 * Returns the field values of the given date in the given calendar system.
	 */
	public static int[] getCalendarValues(Date d, String calendarID, Locale locale,
		TimeZone tz) {
		
		if (d == null) d = new Date();
		if (calendarID == null) calendarID = CalendarFactory.getDefaultCalendarID();
		if (locale == null) locale = Locale.getDefault();
		if (tz == null) tz = TimeZone.getDefault();
		
		// Layout: 0 year, 1 month (one-based), 2 day, 3 hour (0-23), 4 minute, 5 second, 6
		// millisecond, 7 zone offset, 8 DST offset, 9 day of week, 10 week of year, 11 day of
		// year, 12 Julian day, 13 era, 14 first day of week.
		int[] values = new int[15];
		
			if (! CalendarFactory.isValidID(calendarID) )throw new IllegalArgumentException();
			com.ibm.icu.util.Calendar c;
			try {
			c = CalendarFactory.getICUInstance(calendarID, locale, tz);
			}
			catch (InstantiationException ix) {
			DEBUG.println("InstantiationException");
			// This fallback uses the ICU default zone, not the tz argument.
			c = com.ibm.icu.util.Calendar.getInstance(com.ibm.icu.util.TimeZone.getDefault(), locale);
			}
			
			c.setTime(d);
			values[0] = c.get(com.ibm.icu.util.Calendar.YEAR);
			values[1] = c.get(com.ibm.icu.util.Calendar.MONTH) + 1;
			values[2] = c.get(com.ibm.icu.util.Calendar.DATE);
			values[3] = c.get(com.ibm.icu.util.Calendar.HOUR_OF_DAY);
			values[4] = c.get(com.ibm.icu.util.Calendar.MINUTE);
			values[5] = c.get(com.ibm.icu.util.Calendar.SECOND);
			values[6] = c.get(com.ibm.icu.util.Calendar.MILLISECOND);
			values[7] = c.get(com.ibm.icu.util.Calendar.ZONE_OFFSET);
			values[8] = c.get(com.ibm.icu.util.Calendar.DST_OFFSET);
			values[9] = c.get(com.ibm.icu.util.Calendar.DAY_OF_WEEK);
			values[10] = c.get(com.ibm.icu.util.Calendar.WEEK_OF_YEAR);
			values[11] = c.get(com.ibm.icu.util.Calendar.DAY_OF_YEAR);
			values[12] = c.get(com.ibm.icu.util.Calendar.JULIAN_DAY);
			values[13] = c.get(com.ibm.icu.util.Calendar.ERA);
			values[14] = c.getFirstDayOfWeek();
			DEBUG.println("getCalendarValues: type: " + c);
		return values;
	}

	/**
	 * Runs sample strings through getGmtDate. The first ParseException skips the rest. The last
	 * date parsed is then shown in four calendar systems.
	 */
	public static void main(String[] args) {
		Date d = null;
		try {
			String testme = "2003-10-11 12:13:14.00 GMT-01:00";
			d = getGmtDate(testme);
			System.out.println("getGmtDate: " + d);
			testme = "2003/10/11 12:13:14.00 GMT-01:00";
			d = getGmtDate(testme);
			System.out.println("getGmtDate: " + d);
			testme = "2003-10-11 12:13:14 GMT-01:00";
			d = getGmtDate(testme);
			System.out.println("getGmtDate: " + d);
			testme = "2003/10/11 12:13:14 GMT-01:00";
			d = getGmtDate(testme);
			System.out.println("getGmtDate: " + d);
			testme = "2003-10-11 12:13:14";
			d = getGmtDate(testme);
			System.out.println("getGmtDate: " + d);
		} catch (ParseException pe) {
			System.out.println(pe.getErrorOffset());
			pe.printStackTrace();
		}
		
		if (d != null) {
			System.out.println("Gregorian for " + d);
			int[] snark = getCalendarValues(d, "Gregorian", Locale.getDefault(), TimeZone.getDefault());
			for (int x = 0; x < snark.length;x++)
				System.out.println(snark[x]);
		
			System.out.println("Buddhist for " + d);	
			snark = getCalendarValues(d, "Buddhist", Locale.getDefault(), TimeZone.getDefault());
			for (int x = 0; x < snark.length;x++)
				System.out.println(snark[x]);
		
			System.out.println("Islamic for " + d);
			snark = getCalendarValues(d, "Islamic", Locale.getDefault(), TimeZone.getDefault());
			for (int x = 0; x < snark.length;x++)
				System.out.println(snark[x]);

			System.out.println("Japanese for " + d);
			snark = getCalendarValues(d, "Japanese", Locale.getDefault(), TimeZone.getDefault());
			for (int x = 0; x < snark.length;x++)
				System.out.println(snark[x]);
		}				
	}
}
