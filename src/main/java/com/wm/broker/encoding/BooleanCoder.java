/*
 * Maps Boolean values to and from one byte for the broker, reporting itself as a simple coder
 * whose default is false.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Boolean</code> values: broker type 33, 1 byte(s) big-endian on the wire.
 */
public class BooleanCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Boolean DEFAULT = Boolean.FALSE;
	private static final int WIRE_SIZE = 1;

	public BooleanCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 33;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// True is written as 1 and false as 0; a non-Boolean argument fails the cast, and null
		// throws NullPointerException.
		writer.writeByte(((Boolean) data).booleanValue() ? 1 : 0);
	}

	public Object decode(BytePoolReader reader)
	{
		// Any nonzero byte reads back as true, not just 1.
		return Boolean.valueOf(reader.readByte() != 0);
	}

	public Class getJavaClass()
	{
		return Boolean.class;
	}
}
