/*
 * Maps Double values to and from their 64-bit IEEE 754 bit pattern, reporting itself as a simple
 * coder whose default is 0.0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Double</code> values: broker type 24, 8 byte(s) big-endian on the wire.
 */
public class DoubleCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Double DEFAULT = Double.valueOf(0);
	private static final int WIRE_SIZE = 8;

	public DoubleCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 24;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is widened with doubleValue; doubleToLongBits collapses every NaN to one
		// canonical pattern, so NaN payloads are not kept.
		writer.writeLong(Double.doubleToLongBits(((Number) data).doubleValue()));
	}

	public Object decode(BytePoolReader reader)
	{
		// longBitsToDouble restores the exact value, including signed zero and the infinities.
		return Double.valueOf(Double.longBitsToDouble(reader.readLong()));
	}

	public Class getJavaClass()
	{
		return Double.class;
	}
}
