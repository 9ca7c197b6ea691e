/*
 * Converts time-of-day strings to binary and back. encode parses only a time into a seven-slot
 * array and passes it to the inherited encodeDateTime. decode reads a calendar, optionally applies
 * a zone offset and suffix, and formats just the time in UTC.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchemaTimeCoder extends ISO8601Coder
{
	/**
	 * Both formatters are set to UTC in the constructor, so the printed clock matches the decoded
	 * fields.
	 */
	private DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

	private DateFormat longTimeFormatter;

	public SchemaTimeCoder()
	{
		timeFormatter.setTimeZone(UTC);

		longTimeFormatter = new SimpleDateFormat("HH:mm:ss.SSS");
		longTimeFormatter.setTimeZone(UTC);
	}

	//////////////////////////////////////////////////////////////////////
	// encode
	//////////////////////////////////////////////////////////////////////

	public void encode(BytePoolWriter writer, Object data, Integer timezone)
	{
		String time = (String) data;
		int timespace[] = new int[7];
		parseTimeInUTC(time, 0, timespace);

		encodeDateTime(writer, timespace, timezone);
	}

	//////////////////////////////////////////////////////////////////////
	// decode
	//////////////////////////////////////////////////////////////////////

	public Object decode(BytePoolReader reader, Integer timezone)
	{
		Calendar calendar = _decode(reader);
		if (timezone != null)
			applyRawOffset(calendar, timezone);
		String timeString;
		// The fraction appears only for non-zero milliseconds, e.g. 08:15:00 versus 08:15:00.005.
		if (calendar.get(Calendar.MILLISECOND) > 0)
			timeString = longTimeFormatter.format(calendar.getTime());
		else
			timeString = timeFormatter.format(calendar.getTime());
		if (timezone != null)
			timeString = appendTimeZone(timeString, timezone);
		return timeString;
	}

	protected String format(Calendar time)
	{
		// Unlike decode, always prints milliseconds and adds no zone.
		return longTimeFormatter.format(time.getTime());
	}
}
