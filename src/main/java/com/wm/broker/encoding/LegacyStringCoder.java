/*
 * Writes a String as one byte per character, with characters above 255 replaced by '_', between
 * the writer's startStringValue and endStringValue calls. decode expects an int whose value is 4
 * plus the character count, then those bytes, then padding up to a multiple of four, and rebuilds
 * the String from them.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

public class LegacyStringCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final String DEFAULT = new String();
	private static final int WIRE_SIZE = 4;

	public int getBrokerType()
	{
		return 65;
	}
	
	public int getCoderType()
	{
		return CODER_SIMPLE;
	}
	
	public LegacyStringCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}
	
	public void encode(BytePoolWriter output, Object objValue)
	{
		String value = (String) objValue;
		output.startStringValue();
		
		char[] c = value.toCharArray();
		byte[] bytes = new byte[c.length];
		
		int i = 0;
		while (i < c.length)
		{
			if (c[i] > (char) 255)
			{
				c[i] = '_';
			}
			bytes[i] = (byte) c[i];
			i++;
		}
		output.write(bytes);
		
		// write fill bytes to 4-byte boundary index
		output.endStringValue();
	}
	
	public Object decode(BytePoolReader input)
	{
		int size = input.readInt();
		if (size < 4)
		{
			throw new IllegalArgumentException("Invalid string length on the wire: " + size);
		}
		int length = size - 4;

		StringBuffer characters = new StringBuffer();
		for (int i = 0; i < length; i++)
		{
			characters.append((char) input.readByte()); // lo byte
		}

		// Skips the fill bytes. For "abcde", size 9 gives length 5 and 5 % 4 = 1, so 3 bytes are
		// skipped; a length divisible by 4 has no padding.
		int transitPosition = length % 4;
		if (transitPosition != 0) input.skip(4 - transitPosition);

		return characters.toString();
	}

	/**
	  * @return the Java class type that this type code implements
	  */
	public Class getJavaClass()
	{
		return String.class;
	}
}
