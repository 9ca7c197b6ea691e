package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Broker coder of <code>java.math.BigDecimal</code> values, carried as a unicode string (broker type 66).
 */
public class BigDecimalCoder extends UnicodeValueCoder
{
	public void encode(BytePoolWriter writer, Object data)
	{
		// BigDecimal.toString may use exponent form, such as "1E+3", which the decoder's
		// constructor parses back to the same value.
		super.encode(writer, data.toString());
	}

	public Object decode(BytePoolReader reader)
	{
		String s = (String) super.decode(reader);
		// An empty string decodes to null; other text is trimmed first, and text that is not a
		// number throws NumberFormatException.
		return (s.length() == 0) ? null : new java.math.BigDecimal(s.trim());
	}

	public Class getJavaClass()
	{
		return java.math.BigDecimal.class;
	}
}
