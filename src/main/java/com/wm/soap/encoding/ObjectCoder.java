/*
 * Treats any value as text. Encode passes toString through StringDT.HTMLEncode, while decode
 * returns the incoming string itself, untrimmed. A decoded value is therefore always a String,
 * whatever class was encoded.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
 * Simple type coder for <code>Object</code> values.
 */
public class ObjectCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	public boolean isSimpleTypeCoder() {
		return true;
	}

	public boolean isComplexTypeCoder() {
		return false;
	}

	/**
	 * A null data throws NullPointerException at toString.
	 */
	public String encode(Object data) {
		return StringDT.HTMLEncode(data.toString());
	}

	public Object decode(String data) {
		return data;
	}

	public Class getJavaClass() {
		return Object.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {
		// Decodes then re-encodes each command-line argument, printing both results.
		ObjectCoder coder = new ObjectCoder();
		for(int i = 0; i < args.length; i++) {
			try {
				Object o = coder.decode(args[i]);
				System.out.println(args[i] + "\t decodes to: " + o + " encodes to " + coder.encode(o));
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
