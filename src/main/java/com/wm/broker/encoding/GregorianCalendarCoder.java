/*
 * Uses the same 8-byte Broker type 40 layout as DateCoder, but for GregorianCalendar values.
 * encode copies only the calendar's instant into a new GMT calendar before splitting it into
 * fields, so the source calendar's own time zone is not written. decode sets the read fields on a
 * fresh GMT calendar and returns it, so a round trip keeps the instant but yields a calendar in
 * GMT.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GregorianCalendarCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * Created once at class load with the default zone and the current time.
	 */
	private static final GregorianCalendar DEFAULT = new GregorianCalendar();
	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	private static final int WIRE_SIZE = 8;
	
	public GregorianCalendarCoder()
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
		GregorianCalendar value = (GregorianCalendar) objValue;

		GregorianCalendar c = new GregorianCalendar(UTC);
		// Copying only the instant leaves the caller's calendar untouched while the fields are
		// read in GMT.
		c.setTime(value.getTime());
		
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
		hours = (byte)((int)hours & 0x7F | 0x80);		
	 	
		// Seconds take the top 6 bits, milliseconds the low 10 bits.
	 	seconds = (short)(((int)seconds << 10) & 0x0000FC00);	
	 	milliSeconds = (short)((int)milliSeconds & 0x000003FF);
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
		hours = hours & 0x7F;
 		
		int minutes = input.readByte();
		int seconds = input.readShort();
		// Splits the packed word as DateCoder does: for 0xB47B, the low 10 bits give 123 ms and
		// the top 6 bits give 45 s.
		int milliSeconds = seconds;

		milliSeconds = (milliSeconds & 0x000003FF);
		seconds = (short) (seconds >> 10);
		seconds = (short)(seconds & 0x00003F);

		GregorianCalendar c = new GregorianCalendar(UTC);
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, milliSeconds);

		return c;
	}

	public Class getJavaClass()
	{
		return GregorianCalendar.class;
	}

}
