package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.Base64;

/**
 * Simple type coder for base64 binary data.
 *
 * Base64Coder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * When encoding, the encoded text is wrapped in a leading and a trailing
 * <code>\n</code>. A <code>byte[]</code> is base64 encoded first; any other
 * object is written as is.
 *
 * When decoding, any leading and/or trailing white space is trimmed before
 * the text is base64 decoded.
 *
 * <code>getJavaClass()</code> returns the <code>byte[]</code> class.
 */
public class Base64Coder extends BaseTypeCoder implements ISimpleTypeCoder {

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
	 * Gets the encoded String value of the data, wrapped in newlines.
	 *
	 * @param data	The value to encode.  Should never be null.
	 */
	public String encode(Object data) {

		// A String is taken as already encoded and is only wrapped, not base64 encoded a second
		// time.
		if (data instanceof String) {
			return "\n" + ((String) data) + "\n";
		}
		else if (data instanceof byte[]) {
			// The encoded bytes become a String through the platform default charset.
			byte[] enc = Base64.encode((byte[]) data);
			String s = new String(enc);
			return "\n" + s + "\n";
		}
		else {
			// A null data reaches this branch and throws NullPointerException.
			return "\n" + data.toString() + "\n";
		}
	}

	/**
	 * Decodes the data into a <code>byte</code> array.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		// Trimming drops the newlines added by encode, so encode's output decodes back again; the
		// result is returned as the decoded bytes themselves.
		return java.util.Base64.getMimeDecoder().decode(data.trim());
	}

	/**
	 * Gets the class of <code>byte[]</code>.
	 *
	 * @return The <code>Class</code> of <code>byte[]</code>.
	 */
	public Class getJavaClass() {

		return byte[].class;
	}
}
