/*
 * Maps Float values to and from their 32-bit IEEE 754 bit pattern, reporting itself as a simple
 * coder whose default is 0.0.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Broker coder of <code>Float</code> values: broker type 20, 4 byte(s) big-endian on the wire.
 */
public class FloatCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private static final Float DEFAULT = Float.valueOf(0);
	private static final int WIRE_SIZE = 4;

	public FloatCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 20;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Any Number is narrowed with floatValue, so a Double 0.1 loses precision, and
		// floatToIntBits turns every NaN into one canonical pattern.
		writer.writeInt(Float.floatToIntBits(((Number) data).floatValue()));
	}

	public Object decode(BytePoolReader reader)
	{
		return Float.valueOf(Float.intBitsToFloat(reader.readInt()));
	}

	public Class getJavaClass()
	{
		return Float.class;
	}
}
