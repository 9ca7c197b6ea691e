package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerDateTypeCoder;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Carries ISO8601 date strings on the Broker date type; subclasses supply the string layouts,
 * while this class handles offsets and the shared 8-byte wire format.
 */
public abstract class ISO8601Coder extends BrokerBaseTypeCoder implements IBrokerDateTypeCoder
{
	// Token parsing helper constants.
	protected static final char Z = 'Z';
	protected static final char PLUS = '+';
	protected static final char MINUS = '-';
	protected static final char HYPHEN = '-';
	protected static final char DOT = '.';
	
	/**
	 * Offsets are plain milliseconds east of UTC, and 0 is written as 'Z'.
	 */
	protected static final Integer UTC_RAW_OFFSET = new Integer(0);
	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	
	private static final int ONE_MINUTE = 60 * 1000;
	private static final int ONE_HOUR = 60 * ONE_MINUTE;

	// Token parsing helper indices.
	protected final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5, MILLISECOND = 6;
	
	// Token parsing helper Strings.
	protected static final String STR_COLON = ":";
	protected static final String STR_SEPARATOR = "T";
	protected static final String STR_HYPHEN = "-";
	protected static final String STR_DOT = ".";
	protected static final String STR_Z = "Z";
	protected static final String STR_MINUS = "-";
	protected static final String STR_PLUS = "+";
	protected static final String STR_ZERO = "0";	

	private static final Date DEFAULT = new Date(); // current Date
	private static final int WIRE_SIZE = 8;
	
	protected ISO8601Coder()
	{
		super(DEFAULT, WIRE_SIZE);
	}
	
	/** Determine if the supplied ISO8601 date contains a time zone.
	  *
	  * @param data iso8601 date string
	  * @return true if the <code>data</code> string contains a time zone
	  *              or false otherwise
	  */
	public boolean hasTimeZone(Object data)
	{
		return (indexOfTimeZone(data) > -1);
	}
	
	/** Locate zero-based index whereupon an ISO8601 timezone resides.
	  *
	  * The time zone is either a trailing 'Z' or a trailing +HH:mm / -HH:mm.
	  *
	  * @param data iso8601 date string
	  * @return index in data string where the time zone was found,
	  *             or -1 if time zone is not present.
	  */
	private int indexOfTimeZone(Object data)
	{
		// The input must be non-empty; an empty string makes charAt(-1) throw.
		int pos;
		String dateTime = (String) data;
		
		pos = dateTime.length(); // one-based
		pos--; // zero-based
		
		char indicator = dateTime.charAt(pos);
		if (indicator == Z) // 'Z' is the final character in this case.
		{
			return pos;
		}
		
		// In a string ending in "+01:00", the sign sits 5 characters before the last one.
		pos -= 5; // Move to the sign of a +HH:mm / -HH:mm offset
		
		indicator = dateTime.charAt(pos);
		if (indicator == PLUS)
		{
			return pos;
		} else if (indicator == MINUS)
		{
			// A minus sign followed by another minus three characters later
			// belongs to the date part, not to a time zone.

			if (dateTime.charAt(pos + 3) != MINUS)
			{
				return pos;
			} else
			{
				return -1;
			}
		}
		return -1;
	}
	
	/** Extract time zone from ISO8601 formatted date string.
	  *
	  * @param data ISO8601 date string whose timezone shall be
	  *            parsed and extracted.
	  * @return the offset in milliseconds; negative for a '-' offset,
	  *            0 for 'Z'.
	  */
	public Integer retrieveTimeZone(Object data)
	{
	 	if (_verbose) log("retrieveTimeZone: (data="+data+")");
	 	
		// The index is -1 when no zone is present, which makes charAt throw below; callers should
		// check hasTimeZone first.
		int index = indexOfTimeZone(data);
		if (_verbose) log("~~~~ found time zone at position "+index+" ~~~~");

		String dateTime = (String) data;
		int length = dateTime.length();
		
		if (index == length - 1)
		{
			if (_verbose) log("~~~~ time zone is Z ~~~~");
			return UTC_RAW_OFFSET; // timezone is 'Z'
		}
		
		char sign = dateTime.charAt(index);
		int hours = 0;
		int minutes = 0;
		try
		{
			// Example: "-05:30" gives hours 5 and minutes 30, so the offset is -(5*3600000 +
			// 30*60000) = -19800000.
			hours = Integer.parseInt(dateTime.substring(index+1,index+3));
			minutes = Integer.parseInt(dateTime.substring(index+4,index+6));
		} catch (NumberFormatException nfe)
		{
			// On a parse failure the fields stay 0, so the offset returned is 0.
			JournalLogger.log(30, Debug2.FAC_CODER, 2, data, STR_ZERO);
		}
		
		if (_verbose) log("~~~~ time zone [sign="+sign+", hours="+hours+", minutes="+minutes+"] ~~~~");
		
		int rawoffset = hours*ONE_HOUR + minutes*ONE_MINUTE;
		if (sign == MINUS)
		{
			rawoffset = (-rawoffset);
		}
		
		return new Integer(rawoffset);
	}
	
	/** Format calendar into an ISO8601 string.
	  *
	  * @param calendar the calendar to be formatted
	  */
	protected abstract String format(Calendar calendar);
	
	/** Get the wm broker type code enumeration that this custom type code is designed for.
	 *
	 * @return the wm broker type code enumeration.
	 */
	public int getBrokerType()
	{
		return 40;
	}
	
	/** Get the type code enumeration that this type coder implements.
	 * 
	 * @return the type code enumeration.
	 */
	public int getCoderType()
	{
		return CODER_SIMPLE_DATE;
	}

	/** Parse a time of day into the timespace int array, using UTC time zone.
	  *
	  * HH:mm:ss is required.  Fractional seconds are optional; when present
	  * they are stored in the milliseconds field.
	  *
	  * @param data string that contains the date/time
	  * @param startIndex index where the time of day starts in data
	  * @param timespace an int[] used as outparam to encode years, months, days, hours, ...
	  */
	protected void parseTimeInUTC(String data, int startIndex, int[] timespace)
	{
		try
		{
			// Fixed layout: hours at startIndex, minutes at +3, seconds at +6, optional '.' at +8.
			timespace[HOUR] = Integer.parseInt( data.substring(startIndex,startIndex+2) );
			int fieldSubIndex = startIndex+3;
			timespace[MINUTE] = Integer.parseInt( data.substring(fieldSubIndex,fieldSubIndex+2) );
			fieldSubIndex = startIndex+6;
			timespace[SECOND] = Integer.parseInt( data.substring(fieldSubIndex,fieldSubIndex+2) );
			
			// After a period, the fraction runs until a time zone
			// marker or the end of the string.
			fieldSubIndex = startIndex+8;
			if (data.length() > fieldSubIndex && data.charAt(fieldSubIndex) == DOT)
			{
				fieldSubIndex = startIndex+9;
				int m = data.length();
				for (int i=fieldSubIndex; i<m; i++)
				{
					char c = data.charAt(i);
					if (c == Z || c == PLUS || c == MINUS)
					{
						break;
					}
					fieldSubIndex++;
				}
				// The first three digits between '.' and the zone marker, padded on the right with
				// zeros, give the milliseconds.
				String fraction = (data.substring(startIndex+9, fieldSubIndex) + "000").substring(0, 3);
				timespace[MILLISECOND] = Integer.parseInt( fraction );
			}
		} catch (NumberFormatException nfe)
		{
			JournalLogger.log(30, Debug2.FAC_CODER, 2, data, STR_ZERO);
		}
	}

	/** Parse a date into the timespace int array, using UTC time zone.
	  *
	  * @param data string that contains the date
	  * @param startIndex index to begin the parse at
	  * @param timespace an int array where [0]=year, [1]=month, [2]=day, for
		 *			 pulling in the yyyy-MM-dd date portion into timespace.
		 *			 timespace[3,4,5,6] are ignored.  Callers expectation is
		 *			 to followup with parseTimeInUTC().
	  * @return zero-based index into date string where date parse ended.
	  */
	protected int parseDateInUTC(String data, int startIndex, int[] timespace)
	{
		// the first hyphen after a possible leading sign ends the year
		int yearOffset = data.indexOf(HYPHEN,1);
		try
		{
			timespace[YEAR] = Integer.parseInt( data.substring(startIndex,yearOffset) );
			timespace[MONTH] = Integer.parseInt( data.substring(yearOffset+1,yearOffset+3) );
			timespace[DAY] = Integer.parseInt( data.substring(yearOffset+4,yearOffset+6) );  
			
			// Calendar.MONTH is zero based.
			timespace[MONTH]--;
		} catch (NumberFormatException nfe)
		{			
			JournalLogger.log(30, Debug2.FAC_CODER, 2, data, STR_ZERO);
		}
		// Returns the index just past the day; for "yyyy-MM-dd" it is 4 + 6 = 10.
		return yearOffset + 6;
	}

	/** Compute a UTC calendar from the parsed date and time fields.
	  * 
	  * @param timespace where the year, month, day, hour, minute,
	  *			second and milliseconds are stored.
	  *	@return Calendar in UTC.
	  */
	protected Calendar computeCalendarInUTC(int[] timespace)
	{
		// Fields that were never parsed are 0 in a fresh int[7].
		GregorianCalendar c = new GregorianCalendar(UTC);
		c.set(Calendar.YEAR, timespace[YEAR]);
		c.set(Calendar.MONTH, timespace[MONTH]);
		c.set(Calendar.DATE, timespace[DAY]);
		c.set(Calendar.HOUR_OF_DAY, timespace[HOUR]);
		c.set(Calendar.MINUTE, timespace[MINUTE]);
		c.set(Calendar.SECOND, timespace[SECOND]);
		c.set(Calendar.MILLISECOND,timespace[MILLISECOND]);
		return c;
	}
	
	/** Encode the ISO8601 date string to the BytePoolWriter, using UTC
	  * as the time zone.
	  *
	  * @param output the BytePoolWriter output where data is written.
	  * @param objValue an ISO8601 date string
	  */
	public void encode(BytePoolWriter output, Object objValue)
	{
		encode(output, objValue, UTC_RAW_OFFSET);
	}
	
	/** Decode the date from the BytePoolReader without a time zone.
	  *
	  * @param input the BytePoolReader input where data is read
	  */
	public Object decode(BytePoolReader input)
	{
		return decode(input, null);
	}
	
	public abstract void encode(BytePoolWriter output, Object objValue, Integer timezone);
	
	public abstract Object decode(BytePoolReader input, Integer timezone);
	
	protected Calendar _decode(BytePoolReader input)
	{
		int[] timespace = new int[7];
		timespace[YEAR] = input.readShort();
		// The wire format is one based; Calendar.MONTH is zero based.
		timespace[MONTH] = input.readByte() - 1;
		timespace[DAY] = input.readByte();
		timespace[HOUR] = input.readByte();
		
		// Strip the flag bit set by encodeDateTime.
		timespace[HOUR] &= 0x7F;
 		
		timespace[MINUTE] = input.readByte();
		timespace[SECOND] = input.readShort();
		timespace[MILLISECOND] = timespace[SECOND] & 0x000003FF;
		timespace[SECOND] = timespace[SECOND] >> 10;
		timespace[SECOND] &= 0x00003F;
		
		return computeCalendarInUTC(timespace);
	}

	protected void encodeDateTime(BytePoolWriter output, int[] timespace, Integer timezone)
	{
		Calendar c = computeCalendarInUTC(timespace);
		// Subtracting the offset converts local time to UTC; for example 10:00 at +3600000 becomes
		// 09:00.
		c.add(Calendar.MILLISECOND, -timezone.intValue());

		if (_verbose) log("encodDateTime: (data="+format(c)+")");

		short year = (short) c.get(Calendar.YEAR);
		byte month = (byte) c.get(Calendar.MONTH);
		// Calendar.MONTH is zero based; the wire format is one based.
		month = (byte) ((int)month + 1);
		byte days = (byte) c.get(Calendar.DATE);
		byte hours = (byte) c.get(Calendar.HOUR_OF_DAY);
		byte minutes = (byte) c.get(Calendar.MINUTE);
		short seconds = (short) c.get(Calendar.SECOND);
		short milliSeconds = (short) c.get(Calendar.MILLISECOND);

		// The high bit of the hour byte is always set on the wire.
		hours = (byte)(hours & 0x7F | 0x80);		
	 	
		// Seconds take the top 6 bits, milliseconds the low 10 bits.
	 	seconds = (short)(seconds << 10 & 0x0000FC00);	
	 	seconds = (short)(seconds | milliSeconds);

		output.writeShort(year);
		output.writeByte(month);
		output.writeByte(days);
		output.writeByte(hours);
		output.writeByte(minutes);
		output.writeShort(seconds);
	}

	/**
	  * @return the Java class type that this type code implements
	  */
	public Class getJavaClass()
	{
		return String.class;
	}

	/** Shift the calendar by the given raw offset in milliseconds.
	  */
	protected void applyRawOffset(Calendar calendar, Integer timezone)
	{
		if (_verbose) log("applyRawOffset: (data="+format(calendar)+", timezone="+timezone+")");
		// Adds the offset back, turning a decoded UTC calendar into local wall time.
		calendar.add(Calendar.MILLISECOND, timezone.intValue());
	}
	
	/** Add the supplied offset to the supplied String using ISO8601 syntax
	  *
	  * @param timezone raw offset in milliseconds.  Not comparable
	  *		to the TimeZone class in Java.
	  * @return the supplied string, date, with 'Z' for a zero offset or
	  *		+HH:mm / -HH:mm appended.
	  */
	protected String appendTimeZone(String date, Integer timezone)
	{
		if (_verbose) log("appendTimeZone: (data="+date+", timezone="+timezone+")");
		if (timezone.equals(UTC_RAW_OFFSET)) // 'Z'
		{
			return date+Z;
		}
		
		int rawoffset = timezone.intValue();
		boolean isNegative = (rawoffset < 0);
		// Division truncates toward zero, so for -19800000 hours is -5 and minutes is -30, and
		// both are negated below to give "-05:30".
		int hours = rawoffset / ONE_HOUR;
		int minutes = (rawoffset % ONE_HOUR) / ONE_MINUTE;
		if (isNegative)
		{
			hours = (-hours);
			minutes = (-minutes);
		}
		
		String dateTZ = date;
		dateTZ = Strings.cat(dateTZ, isNegative ? STR_MINUS : STR_PLUS);
		
		// Pads to two digits; an offset of 24 hours or more prints extra digits.
		if (hours < 10)
		{
			dateTZ = Strings.cat(dateTZ, STR_ZERO, Integer.toString(hours));
		} else
		{
			dateTZ = Strings.cat(dateTZ, Integer.toString(hours));
		}
		if (minutes < 10)
		{
			dateTZ = Strings.cat(dateTZ, STR_COLON, STR_ZERO, Integer.toString(minutes));
		} else
		{
			dateTZ = Strings.cat(dateTZ, STR_COLON, Integer.toString(minutes));
		}

		return dateTZ;
	}
}
