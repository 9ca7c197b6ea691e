/*
 * Builds ID strings from 64 random bits plus the current time XORed with a host value taken from
 * the local IP address.
 */
package eng.util;

import java.net.InetAddress;
import java.util.Random;

public class UUID {
	static long hwid;
	static Random rand;

	static {
		hwid = 0;
		rand = new Random();
		try {
			byte[] b = InetAddress.getLocalHost().getAddress();
			// Packs the address bytes little-endian, with the first byte lowest; on any exception
			// hwid stays 0.
			for (int i = 0; i < b.length; i++)
				hwid |= (((long)(b[i] & 0xFF)) << (i*8));
		} catch (Exception e) {}
	}

	public static String generate() {
		long l1 = System.currentTimeMillis() ^ hwid;
		byte[] b = new byte[8];
		rand.nextBytes(b);
		long l2 = 0;
		for (int i = 0; i < 8; i++)
			l2 |= (((long)(b[i] & 0xFF)) << (i*8));
		// The hex is unpadded, so the string length varies.
		return Long.toHexString(l2) + Long.toHexString(l1);
	}

	public static void main(String[] args) {
		System.out.println("sample1: " + generate());
		System.out.println("sample2: " + generate());
		System.out.println("sample3: " + generate());
		long time = System.currentTimeMillis();
		for (int i = 0; i < 10000; i++) generate();
		time = System.currentTimeMillis() - time;
		System.out.println("generated 10000 uuid's in " + time + " ms");
	}
}
