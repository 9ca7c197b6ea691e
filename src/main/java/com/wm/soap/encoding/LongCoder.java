/*
 * Converts Long values to and from decimal text. Decode trims whitespace, so " -5 " gives -5.
 * Long.valueOf throws NumberFormatException for text that is not a long in range.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Simple type coder for <code>Long</code> values.
 */
public class LongCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	public boolean isSimpleTypeCoder() {
		return true;
	}

	public boolean isComplexTypeCoder() {
		return false;
	}

	public String encode(Object data) {
		return data.toString();
	}

	public Object decode(String data) {
		return Long.valueOf(data.trim());
	}

	public Class getJavaClass() {
		return Long.class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {
		// Round-trips each command-line argument; a failure prints its stack trace and the loop
		// continues.
		LongCoder coder = new LongCoder();
		for(int i = 0; i < args.length; i++) {
			try {
				Object o = coder.decode(args[i]);
				System.out.println(args[i] + "\t decodes to: " + o + " encodes to " + coder.encode(o));
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
