package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.math.BigInteger;

/**
 * Simple type coder for <code>BigInteger</code> values.
 *
 * BigIntegerCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * BigIntegerCoder's <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * BigIntegerCoder's <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.math.BigInteger</code> Java class.
 *
 */
public class BigIntegerCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
	 * Gets the String value of the BigInteger object.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {

		return data.toString();
	}

	/**
	 * Decodes the <code>BigInteger</code> object.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		// Whitespace is trimmed first; a decimal point or empty text throws NumberFormatException,
		// so "1.0" is rejected.
		return new BigInteger(data.trim());
	}

	/**
	 * Gets the class of <code>BigInteger</code>.
	 *
	 * @return The <code>Class</code> of <code>BigInteger</code>.
	 */
	public Class getJavaClass() {

		return BigInteger.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		BigIntegerCoder coder = new BigIntegerCoder();

		String [] tests = { "123", "234", "987654", "-56565", "1234567890", "12345678901234567890", "123456789012345678901234567890"};

		for(int i = 0; i < tests.length; i++) {

			try {
				BigInteger f = (BigInteger) coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
