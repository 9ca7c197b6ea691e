/*
 * Converts date strings of the form yyyy-MM-dd to an 8-byte binary form and back, using parsing,
 * calendar and zone helpers inherited from ISO8601Coder. encode parses into a seven-slot array,
 * builds a calendar, subtracts the timezone in milliseconds and writes its fields; decode reads a
 * calendar, optionally applies an offset and zone suffix, and formats it in UTC.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchemaDateCoder extends ISO8601Coder
{
	/**
	 * Set to UTC in the constructor, so decoded fields print without a shift to the JVM's default
	 * zone.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	public SchemaDateCoder()
	{
		dateFormatter.setTimeZone(UTC);
	}

	//////////////////////////////////////////////////////////////////////
	// encode
	//////////////////////////////////////////////////////////////////////

	public void encode(BytePoolWriter writer, Object data, Integer timezone)
	{
		int timespace[] = new int[7];
		parseDateInUTC((String) data, 0, timespace);

		Calendar calendar = computeCalendarInUTC(timespace);
		// Apply timezone bias in case encoding the value
		calendar.add(Calendar.MILLISECOND, -timezone.intValue());

		short year = (short) calendar.get(Calendar.YEAR);
		byte month = (byte) calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so this writes January as 1.
		month++;
		byte days = (byte) calendar.get(Calendar.DATE);
		byte hours = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		byte minutes = (byte) calendar.get(Calendar.MINUTE);
		short seconds = (short) (0xFF & calendar.get(Calendar.SECOND));
		short milliSeconds = (short) calendar.get(Calendar.MILLISECOND);

		hours &= 0x7F;
		// seconds occupy the upper 6 bits, milliseconds the lower 10 bits
		seconds = (short) ((seconds << 10) & 0xFC00);
		// For 30 s and 250 ms, 30<<10 is 0x7800 and OR 250 gives 0x78FA; 0-59 fits 6 bits and
		// 0-999 fits 10.
		seconds |= milliSeconds;

		// Wire order: 2-byte year, month, day, hour, minute, then the packed seconds short.
		writer.writeShort(year);
		writer.writeByte(month);
		writer.writeByte(days);
		writer.writeByte(hours);
		writer.writeByte(minutes);
		writer.writeShort(seconds);
	}

	//////////////////////////////////////////////////////////////////////
	// decode
	//////////////////////////////////////////////////////////////////////

	public Object decode(BytePoolReader reader, Integer timezone)
	{
		Calendar calendar = _decode(reader);
		if (timezone != null)
			applyRawOffset(calendar, timezone);
		String date = dateFormatter.format(calendar.getTime());
		if (timezone != null)
			date = appendTimeZone(date, timezone);
		return date;
	}

	protected String format(Calendar date)
	{
		return dateFormatter.format(date.getTime());
	}
}
