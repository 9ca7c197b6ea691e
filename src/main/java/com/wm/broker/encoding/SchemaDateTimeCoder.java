/*
 * Converts date-time strings to binary and back. encode parses the date and then the time into one
 * seven-slot array and hands it to the inherited encodeDateTime. decode reads a calendar,
 * optionally applies a zone offset and suffix, and formats it in UTC.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchemaDateTimeCoder extends ISO8601Coder
{
	private DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private DateFormat longDateTimeFormatter;

	public SchemaDateTimeCoder()
	{
		dateTimeFormatter.setTimeZone(UTC);

		longDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		longDateTimeFormatter.setTimeZone(UTC);
	}

	//////////////////////////////////////////////////////////////////////
	// encode
	//////////////////////////////////////////////////////////////////////

	public void encode(BytePoolWriter writer, Object data, Integer timezone)
	{
		int timespace[] = new int[7];
		int dateOffset = parseDateInUTC((String) data, 0, timespace);
		// Time parsing starts one character past the position returned for the date, skipping the
		// separator between the two parts.
		parseTimeInUTC((String) data, dateOffset + 1, timespace);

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
		String dateTime;
		// Milliseconds print only when non-zero: 12:00:00.000 gives "...T12:00:00", while
		// 12:00:00.250 gives "...T12:00:00.250".
		if (calendar.get(Calendar.MILLISECOND) > 0)
			dateTime = longDateTimeFormatter.format(calendar.getTime());
		else
			dateTime = dateTimeFormatter.format(calendar.getTime());
		if (timezone != null)
			dateTime = appendTimeZone(dateTime, timezone);
		return dateTime;
	}

	protected String format(Calendar date)
	{
		// Always uses the millisecond pattern and adds no zone suffix.
		return longDateTimeFormatter.format(date.getTime());
	}
}
