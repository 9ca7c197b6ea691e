/*
 * Maps Integer values to and from four bytes, reporting itself as a simple coder whose default is
 * 0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Integer</code> values: broker type 4, 4 byte(s) big-endian on the wire.
 */
public class IntegerCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Integer DEFAULT = Integer.valueOf(0);
	private static final int WIRE_SIZE = 4;

	public IntegerCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 4;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is narrowed with intValue, keeping the low 32 bits of integral types: a Long
		// 4294967297 is written as 1, and a Double 2.9 as 2.
		writer.writeInt(((Number) data).intValue());
	}

	public Object decode(BytePoolReader reader)
	{
		return Integer.valueOf(reader.readInt());
	}

	public Class getJavaClass()
	{
		return Integer.class;
	}
}
