package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

public class UnicodeValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	// Coder information
	public int getBrokerType()
	{
		return 66;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	// Translation table constants for en/de coding extended unicode characters with a byte array
	private static final byte ascii0 = 0x30; // 48 = 0 char
	private static final byte asciia = 0x61; // 97 = a char
	private static final byte asciib = 0x5c; // 92 = \ char
	private static final byte asciiu = 0x75; // 117 = u char

	private static final byte[] escesc =
	{ asciib, asciiu, asciib, asciiu };
	private static final byte[] hex =
	{ ascii0, ascii0 + 1, ascii0 + 2, ascii0 + 3, ascii0 + 4, ascii0 + 5, ascii0 + 6, ascii0 + 7, ascii0 + 8,
			ascii0 + 9, asciia, asciia + 1, asciia + 2, asciia + 3, asciia + 4, asciia + 5 };

	// Coder parameter
	private static final String DEFAULT = new String();
	private static final int WIRE_SIZE = 4;

	// Constructors

	public UnicodeValueCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	// Coder implementation
	public void encode(BytePoolWriter writer, Object data)
	{
		// data should be instance of String
		String str = data.toString();
		int strlen = str.length();
		char ch[] = new char[strlen];
		// Two bytes are written per UTF-16 unit, high byte first. Example: 'é' (U+00E9) becomes 00
		// E9. Surrogate pairs pass through as two units.
		byte b[] = new byte[ch.length * 2];
		int boffs = 0;
		str.getChars(0, strlen, ch, 0);
		for (int i = 0; i < ch.length; i++)
		{
			b[boffs++] = (byte) ((ch[i] >> 8) & 0xff);
			b[boffs++] = (byte) (ch[i] & 0xff);
		}

		writer.startStringValue();
		writer.write(b);
		writer.endStringValue();

	} // encode()

	/**
	 * Decodes a String
	 */
	public Object decode(BytePoolReader reader)
	{
		// The length prefix counts its own 4 bytes.
		int len = reader.readInt() - 4;
		byte b[] = new byte[len];
		StringBuffer buffer;
		//the Strings size has to be divided by 2
        //because  a unicode char consists of 2 bytes   
		buffer = new StringBuffer(len / 2);

		reader.read(b);
		
		synchronized (buffer)
		{
			for( int i =0; i < len ; i++) {
				// Each pass consumes two bytes: the high byte at b[i], then i advances to the low
				// byte. The char cast keeps only 16 bits, so sign extension of the high byte drops
				// out.
				buffer.append((char) (b[i++] << 8 | (b[i] & 0xff)));
			}
		}
		
		// The payload is padded to a 4-byte boundary. Example: len 6 leaves remainder 2, so 2
		// bytes are skipped before the next value.
		int transitPosition = len % 4;
		if(transitPosition != 0) {
		     if (_verbose)
		        log("Adjusting transit position by skipping " + (4  - transitPosition) + " byte(s)");
		      reader.skip(4 - transitPosition);
		      if (_verbose)
		        log("@ position (" + reader.getPosition() + ")");
		}

		return buffer.toString();
	}

	// class objects

	/**
	 * Returns lang.String
	 */
	public Class getJavaClass()
	{
		return String.class;
	}
}
