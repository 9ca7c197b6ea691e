/*
 * Maps Short values to and from two bytes, reporting itself as a simple coder whose default is 0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Short</code> values: broker type 2, 2 byte(s) big-endian on the wire.
 */
public class ShortCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Short DEFAULT = Short.valueOf((short) 0);
	private static final int WIRE_SIZE = 2;

	public ShortCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 2;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is narrowed with shortValue, keeping the low 16 bits: an Integer 40000 is
		// written as -25536.
		writer.writeShort(((Number) data).shortValue());
	}

	public Object decode(BytePoolReader reader)
	{
		// The cast keeps the low 16 bits as a signed value, so what is read back lies between
		// -32768 and 32767.
		return Short.valueOf((short) reader.readShort());
	}

	public Class getJavaClass()
	{
		return Short.class;
	}
}
