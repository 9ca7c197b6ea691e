package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Simple type coder for <code>Boolean</code> values.
 *
 * BooleanCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * <code>BooleanCoder</code>'s <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * <code>BooleanCoder</code>'s <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.lang.Boolean</code> Java class.
 *
 */
public class BooleanCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
	 * Gets the String value of the Boolean object.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {

		return data.toString();
	}

	/**
	 * Decodes the <code>Boolean</code> object. "1" decodes to true.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		// Trimming makes "  true \n" decode as true.
		data = data.trim();

		// Only the exact text "1" maps to true; any other text besides a case-insensitive "true",
		// including "0", "", and "123", decodes to false without an error.
		if(data.equals("1")) {
			return new Boolean(true);
		}

		return new Boolean(data);
	}

	/**
	 * Gets the class of <code>Boolean</code>.
	 *
	 * @return The <code>Class</code> of <code>Boolean</code>.
	 */
	public Class getJavaClass() {

		return Boolean.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		BooleanCoder coder = new BooleanCoder();

		String [] tests = { "true", "false", "1", "0", "", "crap", "TRUE", "FALSE", "tRuE", "fAlSe", "123", "00000", "   true  ", "  \t  \n true \t \n" };

		for(int i = 0; i < tests.length; i++) {

			try {
				Object o = coder.decode(tests[i]);
				String en = coder.encode(o);
				System.out.println(tests[i] + "  decodes to " + o.toString() + "  encodes to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
