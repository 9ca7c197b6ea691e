/*
 * Maps Byte values to and from a single byte, reporting itself as a simple coder whose default is
 * 0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Byte</code> values: broker type 1, 1 byte(s) big-endian on the wire.
 */
public class ByteCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Byte DEFAULT = Byte.valueOf((byte) 0);
	private static final int WIRE_SIZE = 1;

	public ByteCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 1;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is accepted and narrowed with byteValue, so high bits are dropped: an Integer
		// 300 is written as 44.
		writer.writeByte(((Number) data).byteValue());
	}

	public Object decode(BytePoolReader reader)
	{
		// The cast keeps only the low eight bits of what readByte returns.
		return Byte.valueOf((byte) reader.readByte());
	}

	public Class getJavaClass()
	{
		return Byte.class;
	}
}
