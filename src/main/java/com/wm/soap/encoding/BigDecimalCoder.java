package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.math.BigDecimal;

/**
 * Simple type coder for <code>BigDecimal</code> values.
 *
 * BigDecimalCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * BigDecimalCoder's <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * BigDecimalCoder's <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.math.BigDecimal</code> Java class.
 *
 */
public class BigDecimalCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	/**
	 * Returns <code>true</code> because we're a simple type coder.
	 *
	 * @return True.
	 */
	public boolean isSimpleTypeCoder() {

		return true;
	}

	/**
	 * Returns <code>false</code> because we're not a complex type coder.
	 *
	 * @return False.
	 */
	public boolean isComplexTypeCoder() {

		return false;
	}

	/**
	 * Gets the String value of the BigDecimal object.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {

		return data.toString();
	}

	/**
	 * Decodes the <code>BigDecimal</code> object.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		// Whitespace is trimmed first; empty or non-numeric text throws NumberFormatException.
		// Scale is kept, so "1.50" decodes and encodes as "1.50".
		return new BigDecimal(data.trim());
	}

	/**
	 * Gets the class of <code>BigDecimal</code>.
	 *
	 * @return The <code>Class</code> of <code>BigDecimal</code>.
	 */
	public Class getJavaClass() {

		return BigDecimal.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		BigDecimalCoder coder = new BigDecimalCoder();

		String [] tests = { "123", "234.456", "987654", "-56565", "0", "-0", "7856767634.873487348734", "1111111111111111111111111111111111111111111111", "1.99999999999999999999999999999999999999999999991", "123456789012345678901234567890", "123456789012345678901234567890.123456789012345678901234567890" };

		for(int i = 0; i < tests.length; i++) {
			
			try {
				// A failure on one test value is printed and the loop goes on to the next value.
				BigDecimal f = (BigDecimal) coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
