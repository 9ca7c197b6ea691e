/*
 * Maps Long values to and from eight bytes, reporting itself as a simple coder whose default is 0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Long</code> values: broker type 8, 8 byte(s) big-endian on the wire.
 */
public class LongCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Long DEFAULT = Long.valueOf(0);
	private static final int WIRE_SIZE = 8;

	public LongCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 8;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is converted with longValue, which truncates fractions toward zero, so a
		// Double -2.7 is written as -2; a BigInteger beyond the long range keeps only its low 64
		// bits.
		writer.writeLong(((Number) data).longValue());
	}

	public Object decode(BytePoolReader reader)
	{
		return Long.valueOf(reader.readLong());
	}

	public Class getJavaClass()
	{
		return Long.class;
	}
}
