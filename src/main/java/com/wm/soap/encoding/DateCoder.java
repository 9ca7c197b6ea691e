package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Simple type coder for dates.
 * DateCoder inherits from
 * <code>BaseTypeCoder</code> and implements the
 * <code>ISimpleTypeCoder</code> interface.
 *
 * <code>DateCoder's</code> <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * <code>DateCoder's</code> <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.util.Date</code> Java class.
 *
 * <code>DateCoder</code> is an xsd:date type coder. The format of a
 * date is CCYY-MM-DD. Example: 1950-07-04 for July 4, 1950.
 */
public class DateCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	private static final String DASH = "-";

	/**
	 * Returns <code>true</code> because we're a simple type coder.
	 *
	 * @return True.
	 */
	public boolean isSimpleTypeCoder() {

		return true;
	}

	/**
	 * Return <code>false</code> because we're not a complex type coder.
	 *
	 * @return False.
	 */
	public boolean isComplexTypeCoder() {

		return false;
	}

	/**
	 * Gets the String value of the Date object.
	 *
	 * @param data The value to encode.  Should never be null.
	 */
	public String encode(Object data) {
		//encoding could be a String, a GregorianCalendar or a Java Date
		if (data instanceof String) {
			// A String is assumed to be already in date form and is passed through unchanged.
			return (String) data;
		}
		else if (data instanceof GregorianCalendar) {
			GregorianCalendar d = (GregorianCalendar) data;
			// GregorianCalendar is checked before Date; a calendar is not a Date, so this order is
			// what catches it at all.
			int year = d.get(Calendar.YEAR);
			int month = d.get(Calendar.MONTH);
			int day = d.get(Calendar.DAY_OF_MONTH);
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			sb.append(DASH);
			// Calendar months start at 0, hence the + 1. Month and day are zero-padded, so 4
			// July 1950 encodes as "1950-07-04".
			if (month + 1 < 10) sb.append('0');
			sb.append(month + 1);
			sb.append(DASH);
			if (day < 10) sb.append('0');
			sb.append(day);
			return (sb.toString());
		}
		else if (data instanceof java.util.Date) {
			java.util.Date d = (java.util.Date) data;
			int year = d.getYear();
			int month = d.getMonth();
			int day = d.getDate();
			StringBuffer sb = new StringBuffer();
			// Date.getYear counts from 1900, so 50 becomes 1950; the fields are read in the
			// default time zone.
			sb.append(year + 1900);
			sb.append(DASH);
			if (month + 1 < 10) sb.append('0');
			sb.append(month + 1);
			sb.append(DASH);
			if (day < 10) sb.append('0');
			sb.append(day);
			return (sb.toString());
		}
		else {
			return data.toString();
		}
	}

	/**
	 * Decodes the <code>Date</code> object.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {
		// Expects year-month-day split by dashes; a missing dash gives index -1 and substring
		// throws, and a leading minus sign for a negative year is taken as the first separator.
		int dash = data.indexOf(DASH);
		int year = Integer.parseInt(data.substring(0, dash));
		data = data.substring(dash + 1);
		dash = data.indexOf(DASH);
		// Months are zero-based in Date, so "07" becomes 6.
		int month = Integer.parseInt(data.substring(0, dash)) - 1;
		data = data.substring(dash + 1);
		int day = Integer.parseInt(data);
		// The Date constructor takes year minus 1900 and is lenient, so "2001-13-01" rolls over
		// into the next year.
		return new Date((year - 1900), month, day);
	}

	/**
	 * Gets the <code>Class</code> of <code>Date</code>.
	 *
	 * @return The <code>Class</code> of <code>Date</code>.
	 */
	public Class getJavaClass() {

		return Date.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		DateCoder coder = new DateCoder();

		String [] tests = { "1991-01-01", "2001-8-13", "2000-12-31", "1970-9-2", "1966-4-23", "1850-10-4", "1066-5-6", "2055-5-5", "2222-2-22", "0001-12-31" };

		for(int i = 0; i < tests.length; i++) {

			try {
				Date date = (Date) coder.decode(tests[i]);
				String en = coder.encode(date);
				System.out.println(tests[i] + "\t round trips to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
