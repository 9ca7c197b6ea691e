package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Simple type coder for date-time values.
 * DateTimeCoder inherits from
 * <code>BaseTypeCoder</code> and implements the
 * <code>ISimpleTypeCoder</code> interface.
 *
 * <code>DateTimeCoder's</code> <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * <code>DateTimeCoder's</code> <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.util.GregorianCalendar</code> Java class.
 *
 * <code>DateTimeCoder</code> is an xsd:dateTime type coder. The format of a
 * dateTime is CCYY-MM-DDThh:mm:ss, where the time part is handled by
 * <code>TimeCoder</code>. Text without a time part is decoded as a date by
 * <code>DateCoder</code>.
 */
public class DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	private static final String DASH = "-";

	/**
	 * SimpleDateFormat is not thread-safe; this per-instance formatter should not be shared across
	 * threads.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat(
		"yyyy-MM-dd'T'HH:mm:ss");

	TimeCoder tc = new TimeCoder();

	/**
	 * Returns <code>true</code> because we're a simple type coder.
	 *
	 * @return True.
	 */
	public boolean isSimpleTypeCoder() {

		return true;
	}

	/**
	 * Returns <code>false</code> because we're not a complex type coder.
	 *
	 * @return False.
	 */
	public boolean isComplexTypeCoder() {

		return false;
	}

	/**
	 * Gets the String value of the DateTime object.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {
		//encoding could be a String, a GregorianCalendar or a Java Date
		if (data instanceof String) {
			return (String) data;
		}
		else if (data instanceof GregorianCalendar) {
			GregorianCalendar gc = (GregorianCalendar) data;
			// The time part is produced by TimeCoder from the same calendar and appended after the
			// "T".
			String time = tc.encode(data);
			int year = gc.get(Calendar.YEAR);
			int month = gc.get(Calendar.MONTH);
			int day = gc.get(Calendar.DAY_OF_MONTH);
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			sb.append(DASH);
			// must pad month and day zeroes up to 2 digits
			if (month < 9) {
				sb.append("0");
			}
			sb.append(month + 1);
			sb.append(DASH);
			if (day < 10) {
				sb.append("0");
			}
			sb.append(day);
			sb.append("T");
			sb.append(time);
			return (sb.toString());
		}
		//a plain java.util.Date is formatted as a dateTime
		else if (
			data.getClass() == Date.class) {
			return formatter.format((Date) data);
		}
		else {
			return data.toString();
		}
	}

	/**
	 * Decodes the <code>DateTime</code> object.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		new Date();
		// The "T" separator must come after at least one character; text without one is decoded by
		// DateCoder and comes back as a Date, not a GregorianCalendar.
		int T = data.indexOf("T");
		if (T > 0) {
			String date = data.substring(0, T);
			String time = data.substring(T + 1);
			// TimeCoder decodes the time first, then the date fields are set on the same calendar,
			// so the date set here overrides any date that time decoding left.
			GregorianCalendar cal = (GregorianCalendar) tc.decode(time);
			int dash = date.indexOf(DASH);
			int year = Integer.parseInt(date.substring(0, dash));
			String monthDay = date.substring(dash + 1);
			dash = monthDay.indexOf(DASH);
			int month = Integer.parseInt(monthDay.substring(0, dash));
			int day = Integer.parseInt(monthDay.substring(dash + 1));
			// Calendar months are zero-based, so "2001-8-13" sets month 7.
			cal.set(year, (month - 1), day);
			return cal;
		}
		DateCoder dc = new DateCoder();
		return dc.decode(data);
	}

	/**
	 * Gets the <code>Class</code> of <code>GregorianCalendar</code>.
	 *
	 * @return The <code>Class</code> of <code>GregorianCalendar</code>.
	 */
	public Class getJavaClass() {

		return GregorianCalendar.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		DateTimeCoder coder = new DateTimeCoder();

		String [] tests = { "1991-01-01T12:12:12", "2001-8-13T2:2:2", "2000-12-31", "1970-9-2T0:0:0", "1966-4-23T23:23:23.234", "1850-10-4T12:12:12-7:00", "1066-5-6T13:13:13+4:00", "2055-5-5T22:22:22-6:54", "2222-2-22T22:22:22.22-2:22", "0001-12-31" };

		for(int i = 0; i < tests.length; i++) {

			try {
				GregorianCalendar cal = (GregorianCalendar) coder.decode(tests[i]);
				String en = coder.encode(cal);
				System.out.println(tests[i] + "\t round trips to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
