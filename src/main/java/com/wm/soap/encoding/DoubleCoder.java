package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Simple type coder for <code>Double</code> values, including INF, -INF and NaN.
 *
 * DoubleCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * DoubleCoder's <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * DoubleCoder's <code>getJavaClass()</code>
 * returns the <code>Class</code> of the Java object it encodes, the
 * <code>java.lang.Double</code> Java class.
 *
 */
public class DoubleCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
	 * Gets the String value of the Double object.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {

		if(data instanceof Double) {

			double f = ((Double) data).doubleValue();

			// Infinities become the schema literals INF and -INF; NaN needs no special case since
			// Double.toString already gives "NaN".
			if(f == Double.POSITIVE_INFINITY) {
				return "INF";
			}
			else if(f == Double.NEGATIVE_INFINITY) {
				return "-INF";
			}
		}

		return data.toString();
	}

	/**
	 * Decodes the <code>Double</code>.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		data = data.trim();

		// -INF is tested before INF, and the checks ignore case, so "inf" and "nan" are also
		// accepted.
		if(data.equalsIgnoreCase("-INF")) {
			return new Double(Double.NEGATIVE_INFINITY);
		}
		else if(data.equalsIgnoreCase("INF")) {
			return new Double(Double.POSITIVE_INFINITY);
		}
		else if(data.equalsIgnoreCase("NaN")) {
			return new Double(Double.NaN);
		}

		// Any other text goes to the Double parser, which throws NumberFormatException on empty or
		// non-numeric input.
		return new Double(data);
	}

	/**
	 * Gets the class of <code>Double</code>.
	 *
	 * @return The <code>Class</code> of <code>Double</code>.
	 */
	public Class getJavaClass() {

		return Double.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {

		DoubleCoder coder = new DoubleCoder();

		String [] tests = { "123", "234.456", "987654", "-56565", "8.765E12", "6.543e-4", "-2.11111E-8", "0", "-0", "0.000e0", "-0E-0", "INF", "-INF", "NaN", "    123.456   ", "\n789\t\n" };

		for(int i = 0; i < tests.length; i++) {

			try {
				Double f = (Double) coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
