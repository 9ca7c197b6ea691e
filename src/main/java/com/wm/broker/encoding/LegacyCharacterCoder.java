/*
 * Encodes a one-character String as a single byte for Broker type 49, and decodes that byte back
 * into a one-character String.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

public class LegacyCharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final String DEFAULT = new String(new char[] { (char) 0 });
	private static final int WIRE_SIZE = 1;

	public int getBrokerType()
	{
		return 49;
	}
	
	public int getCoderType()
	{
		return CODER_SIMPLE;
	}
	
	public LegacyCharacterCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}
	
	public void encode(BytePoolWriter output, Object objValue)
	{
		String value = (String) objValue;
		// Only the first character is written, so the value must be non-empty, and any further
		// characters are dropped.
		char c = value.charAt(0);
		// Characters above 255 do not fit in a byte and are written as '_'.
		if (c > (char) 255)
		{
			c = '_';
		}
		output.writeByte((byte) c);
	}
	
	public Object decode(BytePoolReader input)
	{
		char[] chars = new char[1];
		chars[0] = (char) input.readByte();
		return new String(chars);
	}

	public Class getJavaClass()
	{
		return String.class;
	}
}
