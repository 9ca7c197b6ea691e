/*
 * Maps Character values to and from two bytes, reporting itself as a simple coder whose default is
 * char 0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Character</code> values: broker type 50, 2 byte(s) big-endian on the wire.
 */
public class CharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Character DEFAULT = Character.valueOf((char) 0);
	private static final int WIRE_SIZE = 2;

	public CharacterCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 50;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Only a Character passes the cast; its 16-bit code unit is handed to writeShort.
		writer.writeShort(((Character) data).charValue());
	}

	public Object decode(BytePoolReader reader)
	{
		return Character.valueOf((char) reader.readShort());
	}

	public Class getJavaClass()
	{
		return Character.class;
	}
}
