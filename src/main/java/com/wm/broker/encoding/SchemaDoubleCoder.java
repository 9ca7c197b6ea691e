package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Broker coder of the schema type's string value, carried as the broker primitive of DoubleCoder.
 */
public class SchemaDoubleCoder extends DoubleCoder
{
	public void encode(BytePoolWriter writer, Object data)
	{
		String s = data.toString().trim();
		// Double.valueOf accepts forms like "1e3" and "NaN"; decoding gives Double.toString, so
		// "1e3" comes back "1000.0".
		super.encode(writer, Double.valueOf(s));
	}

	public Object decode(BytePoolReader reader)
	{
		return super.decode(reader).toString();
	}

	public Class getJavaClass()
	{
		return String.class;
	}
}
