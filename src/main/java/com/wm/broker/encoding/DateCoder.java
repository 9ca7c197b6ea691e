/*
 * Converts a java.util.Date to and from an 8-byte Broker date value of type 40. encode breaks the
 * instant into calendar fields in GMT and writes, in order, the year (2 bytes), the month, the
 * day, the flagged hour and the minute (1 byte each), then a 2-byte word that packs seconds and
 * milliseconds. decode reads the same sequence in the same order and rebuilds a Date from GMT
 * fields, so the wire value does not depend on the JVM's default time zone.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * Captured once when the class loads, so it holds that moment rather than the time of each
	 * use.
	 */
	private static final Date DEFAULT = new Date();
	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	private static final int WIRE_SIZE = 8;
	
	public DateCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 40;
	}
	
	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter output, Object objValue )
	{
		Date value = (Date) objValue;

		GregorianCalendar c = new GregorianCalendar(UTC);
		c.setTime(value);
		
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
	 	seconds = (short)(((int)seconds << 10) & 0x0000FC00);	
	 	milliSeconds = (short)((int)milliSeconds & 0x000003FF);
	 	// Example: 45 s and 123 ms give 45 << 10 = 0xB400, OR 0x7B, which is the word 0xB47B;
	 	// seconds 0..59 fit in the 6 bits and milliseconds 0..999 in the 10 bits.
	 	seconds = (short)((int)seconds | (int)milliSeconds);

		output.writeShort(year);
		output.writeByte(month);
		output.writeByte(days);
		output.writeByte(hours);
		output.writeByte(minutes);
		output.writeShort(seconds);
	}

	public Object decode(BytePoolReader input)
	{
		int year = input.readShort();
		// The wire format is one based; Calendar.MONTH is zero based.
		int month = input.readByte() - 1;
		int days = input.readByte();
		int hours = input.readByte();
		
		// Strip the flag bit set by encode.
		hours = hours & 0x1F;
 		
		int minutes = input.readByte();
		int seconds = input.readShort();
		// The packed word is copied so both fields can be split out of it. Masking with 0x3FF
		// keeps the milliseconds, and the shift followed by the 0x3F mask keeps the 6 seconds
		// bits, which also drops any sign bits the shift brings in.
		int milliSeconds = seconds;

		milliSeconds = (milliSeconds & 0x000003FF);
		seconds = (short)(seconds >> 10);
		seconds = (short)(seconds & 0x00003F);

		if (_verbose) {
			StringBuffer buf = new StringBuffer();
			buf.append("{year, month, days, hours, minutes, seconds, milliSeconds} = {");
			buf.append(year); buf.append(", ");
			buf.append(month); buf.append(", ");
			buf.append(days); buf.append(", ");
			buf.append(hours); buf.append(", ");
			buf.append(minutes); buf.append(", ");
			buf.append(seconds); buf.append(", ");
			buf.append(milliSeconds); buf.append('}');
			log(buf.toString());
		}

		GregorianCalendar c = new GregorianCalendar(UTC);
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, milliSeconds);

		return c.getTime();
	}

	public Class getJavaClass()
	{
		return Date.class;
	}
}
