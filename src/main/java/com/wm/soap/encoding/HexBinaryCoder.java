/*
 * Converts byte arrays to and from hexadecimal text, two uppercase digits per byte, high nibble
 * first.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Simple type coder for <code>byte[]</code> values.
 */
public class HexBinaryCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	static final String HEX = "0123456789ABCDEF";

	public boolean isSimpleTypeCoder() {
		return true;
	}

	public boolean isComplexTypeCoder() {
		return false;
	}

	public String encode(Object data) {
		byte[] b = (byte[]) data;
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xF after the shift drops the sign bits, so byte -1 gives digits 15 and
			// 15 ("FF"), and byte 10 gives "0A".
			sb.append(HEX.charAt((b[i] >> 4) & 0xF)).append(HEX.charAt(b[i] & 0xF));
		}
		return sb.toString();
	}

	public Object decode(String data) {
		data = data.trim();
		// Digit pairs are read from the trimmed text. With an odd count the last digit is left
		// out, so "ABC" decodes to one byte.
		byte[] b = new byte[data.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// parseInt yields 0..255, also from lowercase digits, and the cast wraps, so "FF"
			// becomes -1.
			b[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public Class getJavaClass() {
		return byte[].class;
	}

	/**
	 * A simple test main.
	 */
	public static void main(String [] args) {
		HexBinaryCoder coder = new HexBinaryCoder();
		for(int i = 0; i < args.length; i++) {
			try {
				Object o = coder.decode(args[i]);
				System.out.println(args[i] + "\t decodes to: " + o + " encodes to " + coder.encode(o));
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
